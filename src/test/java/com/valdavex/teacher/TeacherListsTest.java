/*
 * Robolectric tests for the main screen's teacher tab: the recommended grid on the first page and
 * the all-teachers list on the second. Each test sets the backend stub's state (extra teachers,
 * follows, points, login) before building MainActivity, because the lists load from the stub when
 * the screen opens. allTeachers builds a fresh main screen, switches to the all-teachers page and
 * waits for an exact row count. Row buttons are checked for a visitor, for students with enough
 * and too few points, and for a teacher.
 */
package com.valdavex.teacher;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.MainActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepOneActivity;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshGridView;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.teacher.TeacherScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/** Recommended teachers (teacher tab page 0) and all teachers (page 1: letters, paging, row buttons). */
@RunWith(RobolectricTestRunner.class)
public class TeacherListsTest {

    private static GridView grid(MainActivity main) {
        // The grid is absent until the tab's view exists, so this returns null and callers check
        // for that first.
        PullToRefreshGridView view = main.findViewById(R.id.gridview);
        return view == null ? null : view.getRefreshableView();
    }

    private static ListView all(MainActivity main) {
        // No null check: it is only called once tv_all_teacher has been tapped and the list
        // exists.
        return ((PullToRefreshListView) main.findViewById(R.id.teacher_list)).getRefreshableView();
    }

    /** The main screen on the teacher tab's "all teachers" page, once its first page has loaded. */
    private static MainActivity allTeachers(int rows) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        click(main.findViewById(R.id.tv_all_teacher));
        // The count comes from the unwrapped adapter, so header and footer views do not count
        // towards rows.
        waitUntil(() -> adapter(all(main)).getCount() == rows);
        return main;
    }

    @Test
    public void recommendedGridShowsMostFollowedFirstAndOpensTheTappedTeacher() {
        // The added follow makes teacher3 the most followed, which puts it first in the grid.
        server().user("student1").follows.add(server().user("teacher3").id);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        waitUntil(() -> grid(main) != null && grid(main).getCount() == 4);
        assertEquals(name("teacher3") + ";" + name("teacher1") + ";" + name("teacher2") + ";" + name("teacher4") + ";",
                rows(grid(main), R.id.tv_teacher_name));
        // A lecturer's line shows the school and the title joined by two spaces.
        assertEquals("Northern Academy of Fine Arts  Lecturer",
                ((TextView) row(grid(main), 0).findViewById(R.id.tv_teacher_school)).getText().toString());

        click(row(grid(main), 0));
        TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class,
                next(main, TeacherDetailActivity.class)).setup().get();
        assertEquals(name("teacher3"), text(detail, R.id.tv_teacher_name));
        // Opening a row also stores that teacher in Global's teacher model.
        assertEquals(server().user("teacher3").id, Global.getInstance(main).getTeacherModel().teacherId);
    }

    @Test
    public void allTeachersAreGroupedByLetterAndPagedUntilNoMoreData() {
        // Adds 22 teachers: i from 0 to 10 gives "Ma Extra a" to "Ma Extra k" and i from 11 to 21
        // gives "Xu Extra l" to "Xu Extra v". That puts 11 names under M and 11 under X.
        for (int i = 0; i < 22; i++) {
            addTeacher("extra" + i, (i < 11 ? "Ma Extra " : "Xu Extra ") + (char) ('a' + i));
        }
        // The first page holds 20 rows.
        MainActivity main = allTeachers(20);
        ListView list = all(main);
        // C, L, M (11), W, X (first 5 of 11): each letter's first row shows it
        assertEquals("C;L;M;-;-;-;-;-;-;-;-;-;-;W;X;-;-;-;-;-;", rows(list, R.id.tv_letter));
        // The first row, under C, is teacher4.
        assertEquals(name("teacher4"), ((TextView) row(list, 0).findViewById(R.id.tv_teacher_name)).getText().toString());

        pullUp((PullToRefreshListView) main.findViewById(R.id.teacher_list));
        // The pull-up loads the remaining six rows: 4 seeded teachers plus 22 added make 26.
        waitUntil(() -> adapter(list).getCount() == 26);
        assertEquals(name("teacher3"), ((TextView) row(list, 25).findViewById(R.id.tv_teacher_name)).getText().toString());
        // The 21st shown row continues the X group and shows no letter.
        assertEquals("-", rows(list, R.id.tv_letter).split(";")[20]);

        ShadowToast.reset();
        pullUp((PullToRefreshListView) main.findViewById(R.id.teacher_list));
        waitUntil(() -> main.getString(R.string.no_more_data).equals(ShadowToast.getTextOfLatestToast()));
        // A pull-up with no further data leaves the count at 26.
        assertEquals(26, adapter(list).getCount());

        // a follow elsewhere re-fetches every row shown, not just the last page's count
        server().user("teacher3").realName = name("teacher3") + " Jr";
        // The refresh is triggered by broadcasting this action directly, as a follow elsewhere
        // would.
        main.sendBroadcast(new Intent("com.valdavex.common.REFRESH_TEACHER_LIST_INFO"));
        waitUntil(() -> adapter(list).getCount() == 26
                && name("teacher3").equals(((TextView) row(list, 25).findViewById(R.id.tv_teacher_name)).getText().toString()));
    }

    @Test
    public void rowButtonsAskAStudentToLogInCheckPointsForScoresAndAreHiddenForTeachers() {
        // visitor: both buttons lead to the login screen
        MainActivity main = allTeachers(4);
        click(row(all(main), 0).findViewById(R.id.tv_to_evaluate));
        // next() consumes the login intent, so the second check sees only what the second tap
        // started.
        next(main, LoginActivity.class);
        click(row(all(main), 0).findViewById(R.id.tv_to_score));
        next(main, LoginActivity.class);

        // student with 200 points: evaluation and score asks go to step one with the row's teacher
        login("student1", "123456");
        // A new main screen is built after logging in so it loads in the logged-in state.
        main = allTeachers(4);
        Global global = Global.getInstance(main);
        click(row(all(main), 1).findViewById(R.id.tv_to_evaluate));
        Intent ask = next(main, AskForEvaluateStepOneActivity.class);
        // Row 1 is teacher2, whose id travels in the model passed to step one.
        assertEquals(server().user("teacher2").id, ((SimpleTeacherModel) ask.getSerializableExtra("data")).teacherId);
        assertEquals(EvaluateListType.FOR_EVALUATE, global.getEvaluateListType());
        click(row(all(main), 1).findViewById(R.id.tv_to_score));
        next(main, AskForEvaluateStepOneActivity.class);
        // The score ask switches the global list type to FOR_SCORE.
        assertEquals(EvaluateListType.FOR_SCORE, global.getEvaluateListType());

        // under 100 points a score ask only shows the points tip
        server().user("student1").points = 99;
        // The login is repeated after lowering the points on the stub, before the screen is built.
        login("student1", "123456");
        MainActivity poor = allTeachers(4);
        click(row(all(poor), 1).findViewById(R.id.tv_to_score));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ConfirmDialog);
        // The tip is formatted with the 100-point threshold.
        assertEquals(poor.getString(R.string.socre_not_enough_for_scoring_args, 100),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_content)).getText().toString());
        // The tip is the only result: no screen is started.
        assertNull(shadowOf(poor).getNextStartedActivity());

        // a teacher sees no buttons; a tap on the row opens the detail
        login("teacher1", "123456");
        MainActivity teacher = allTeachers(4);
        assertEquals(View.GONE, row(all(teacher), 0).findViewById(R.id.tv_to_evaluate).getVisibility());
        // isShown is false when the view or any ancestor is hidden.
        assertFalse(row(all(teacher), 0).findViewById(R.id.tv_to_score).isShown());
        click(row(all(teacher), 0));
        next(teacher, TeacherDetailActivity.class);
    }
}
