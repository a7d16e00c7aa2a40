/*
 * Robolectric tests of the teacher search flow: a keyword typed on the main screen or on the
 * teacher-picker screen, and filtering from the category screen by a school's department or by a
 * domain, all ending on the results screen. Robolectric only records the intents that clicks and
 * editor actions start and does not launch them. So each step takes the recorded intent with
 * next(...) and builds the following activity from it. The results list fills after the activity
 * is set up, so every check of its rows first waits through results(...) or waitUntil. The names,
 * counts and order asserted here are the data these screens receive.
 */
package com.valdavex.teacher;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.teacher.ArtistCategoryAcitivity;
import com.valdavex.module.teacher.CategoryActivity;
import com.valdavex.module.teacher.SelectTeacherActivity;
import com.valdavex.module.teacher.TeacherSearchResultActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.teacher.TeacherScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/** Search teachers by keyword and filter them by school department or by domain. */
@RunWith(RobolectricTestRunner.class)
public class TeacherSearchTest {

    /** Opens the results screen and waits for its list to hold that many teachers. */
    private static TeacherSearchResultActivity results(Intent intent, int rows) {
        // setup() runs the activity through create, start, resume and visible. The intent is the
        // one the previous screen started, carrying the keyword or the filter.
        TeacherSearchResultActivity result = Robolectric.buildActivity(TeacherSearchResultActivity.class, intent).setup().get();
        // The adapter is null until the list is first filled, so it is checked before the count.
        // The wait ends only when the count equals rows, so the assertions that follow see the
        // complete list rather than a partly loaded one.
        waitUntil(() -> list(result).getAdapter() != null && adapter(list(result)).getCount() == rows);
        return result;
    }

    private static ListView list(TeacherSearchResultActivity result) {
        // The pull-to-refresh wrapper holds the real ListView. The adapter and the row views
        // belong to that inner list, not to the wrapper.
        return ((PullToRefreshListView) result.findViewById(R.id.teacher_search_list)).getRefreshableView();
    }

    /**
     * A keyword search from the main screen should give two teachers, the evaluate-search title
     * and a count line formatted with 2.
     */
    @Test
    public void keywordFromTheTeacherTabListsMatchingTeachersAndTheirCount() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ((EditText) main.findViewById(R.id.et_search_condition)).setText("Northern");
        click(main.findViewById(R.id.iv_search));
        // The click only records an intent. The test takes it and builds the results screen
        // itself, so the keyword reaches that screen only through this intent.
        Intent search = next(main, TeacherSearchResultActivity.class);

        TeacherSearchResultActivity result = results(search, 2);
        assertEquals(main.getString(R.string.evaluate_search_title), text(result, R.id.tv_title));
        assertEquals(main.getString(R.string.search_result_args, 2), text(result, R.id.tv_search_count));
        // The expected text puts a ";" after each row's name, in adapter order, so "teacher1" must
        // come before "teacher3".
        assertEquals(name("teacher1") + ";" + name("teacher3") + ";", rows(list(result), R.id.tv_teacher_name));
    }

    /**
     * The steps share one main screen, and their order matters: recorded toasts and intents are
     * cleared or taken before each new check.
     */
    @Test
    public void emptyKeywordIsRefusedAKeyboardSearchStartsOnceAndAnUnknownOneFindsNobody() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        EditText keyword = main.findViewById(R.id.et_search_condition);
        // With the field still empty, the search icon must only show the "empty" toast and start
        // nothing.
        click(main.findViewById(R.id.iv_search));
        assertEquals(main.getString(R.string.search_text_is_empty), ShadowToast.getTextOfLatestToast());
        // This clears the recorded toast, so the keyboard check below cannot pass because of the
        // toast the click left.
        ShadowToast.reset();
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(main.getString(R.string.search_text_is_empty), ShadowToast.getTextOfLatestToast());
        // getNextStartedActivity removes the intent it returns, and null here shows that neither
        // the click nor the keyboard action recorded one.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the keyboard's search key starts one search; a second press before coming back starts none
        keyword.setText("Li");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        next(main, TeacherSearchResultActivity.class);
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // A null here means the second press recorded no intent after the one next(...) took
        // above.
        assertNull(shadowOf(main).getNextStartedActivity());

        // the picker screen checks the same way; a keyword nobody matches shows no rows and no count
        SelectTeacherActivity select = Robolectric.buildActivity(SelectTeacherActivity.class).setup().get();
        // The latest toast still comes from the main screen, so it is cleared before the picker
        // screen's check.
        ShadowToast.reset();
        click(select.findViewById(R.id.iv_search));
        // The expected text comes from the main activity's resources, so both screens must use the
        // same string resource.
        assertEquals(main.getString(R.string.search_text_is_empty), ShadowToast.getTextOfLatestToast());
        ((EditText) select.findViewById(R.id.et_search_condition)).setText("Nobody");
        ((EditText) select.findViewById(R.id.et_search_condition)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Intent search = next(select, TeacherSearchResultActivity.class);
        TeacherSearchResultActivity result = Robolectric.buildActivity(TeacherSearchResultActivity.class, search).setup().get();
        // results(...) is not used here: the wait is for an adapter that exists but is empty, not
        // for a row count.
        waitUntil(() -> list(result).getAdapter() != null && adapter(list(result)).isEmpty());
        // When nothing matches, the count label is hidden (GONE) instead of showing a count of
        // zero.
        assertEquals(View.GONE, result.findViewById(R.id.tv_search_count).getVisibility());
    }

    /**
     * The test goes main screen, then category screen, then either department screen or domain
     * grid, then results. The category activity is kept and reused for the domain half.
     */
    @Test
    public void filterByDepartmentAndByDomainListsTheirTeachers() {
        Global global = Global.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // Global's lists load asynchronously. The test waits for 6 domains and 3 categories before
        // opening the main screen, because the schools and domain cells asserted below come from
        // them.
        waitUntil(() -> global.getDomains().size() == 6 && global.getCategories().size() == 3);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.findViewById(R.id.tv_filter));
        CategoryActivity category = Robolectric.buildActivity(CategoryActivity.class,
                next(main, CategoryActivity.class)).setup().visible().get();

        // by school: the school's academes and departments, each with its teachers' count
        ListView schools = category.findViewById(R.id.list_school);
        assertEquals("Northern Academy of Fine Arts;Jiangnan Academy of Art;Western Institute of Design;",
                rows(schools, R.id.tv_school_name));
        // Only the first school's count is checked: the joined row texts are split on ";" and item
        // 0 must be the count string formatted with 2.
        assertEquals(category.getString(R.string.count_of_professor_args, 2), rows(schools, R.id.tv_professor_count).split(";")[0]);
        // Position 0 and id 0 select the first school, "Northern Academy of Fine Arts", whose name
        // becomes the next screen's title.
        schools.performItemClick(row(schools, 0), 0, 0);
        ArtistCategoryAcitivity departs = Robolectric.buildActivity(ArtistCategoryAcitivity.class,
                next(category, ArtistCategoryAcitivity.class)).setup().get();
        assertEquals("Northern Academy of Fine Arts", text(departs, R.id.tv_title));
        ViewGroup academes = departs.findViewById(R.id.linear_school);
        // The first school should list two academes, each a child view of linear_school. Only the
        // first cell of the first academe is opened.
        assertEquals(2, academes.getChildCount());
        View oil = academes.getChildAt(0).findViewById(R.id.linear_first);
        // The name and the count are separate views, and their texts are joined here. The count
        // view's text must therefore begin with "(1", as in "Oil Painting Department" + "(1…".
        assertEquals("Oil Painting Department (1", text(oil, R.id.tv_category_name_first) + text(oil, R.id.tv_category_count_first));
        click(oil);
        Intent byDepartment = next(departs, TeacherSearchResultActivity.class);
        TeacherSearchResultActivity result = results(byDepartment, 1);
        // A filtered search shows filter_result_title, not the keyword search's
        // evaluate_search_title.
        assertEquals(category.getString(R.string.filter_result_title), text(result, R.id.tv_title));
        assertEquals(category.getString(R.string.search_result_args, 1), text(result, R.id.tv_search_count));
        assertEquals(name("teacher1") + ";", rows(list(result), R.id.tv_teacher_name));
        // Pulling up asks for the next page. Since the single teacher is already shown, the screen
        // is expected to toast no_more_data.
        pullUp((PullToRefreshListView) result.findViewById(R.id.teacher_search_list));
        assertEquals(category.getString(R.string.no_more_data), ShadowToast.getTextOfLatestToast());

        // by domain: "Sketching" (teacher2 and teacher4)
        click(category.findViewById(R.id.tv_menu_domain));
        // Tapping the domain menu moves the pager to its second page, index 1, where the domain
        // grid is.
        assertEquals(1, ((ViewPager) category.findViewById(R.id.pager)).getCurrentItem());
        AbsListView domains = category.findViewById(R.id.grid_domain);
        domains.performItemClick(row(domains, 0), 0, 0);
        Intent byDomain = next(category, TeacherSearchResultActivity.class);
        // The domain id reaches the results screen as the string extra "area_id", here "1" for the
        // first grid cell.
        assertEquals("1", byDomain.getStringExtra("area_id"));
        result = results(byDomain, 2);
        // The expected order is teacher4 then teacher2, as the list holds them. It is not
        // ascending by name.
        assertEquals(name("teacher4") + ";" + name("teacher2") + ";", rows(list(result), R.id.tv_teacher_name));
    }
}
