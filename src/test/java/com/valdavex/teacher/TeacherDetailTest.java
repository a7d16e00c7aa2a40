/*
 * Robolectric tests for the teacher detail screen, opened by id through detail(account), which
 * waits until the fetched name shows. The first test, as student1, walks through the info dialog,
 * the image browser launches, the more-works list, follow and unfollow, the evaluation ask and a
 * share. It checks the backend stub's user objects after each server call. The second runs without
 * a login and checks the login prompts, the empty intro and no-works cases, and the error toast
 * for an unknown id. Actions go through TeacherScreens.click, which idles the main looper, so
 * dialogs and started intents are ready to inspect.
 */
package com.valdavex.teacher;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import com.tencent.tauth.Tencent;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ShareDialog;
import com.valdavex.dialogs.TeacherInfoDialog;
import com.valdavex.education.R;
import com.valdavex.enums.ArtistSourceType;
import com.valdavex.enums.EvaluateListType;
import com.valdavex.home.LoginActivity;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.module.evaluate.AskForEvaluateStepOneActivity;
import com.valdavex.module.teacher.ArtistActivity;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.teacher.TeacherScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Teacher detail: info dialogs, pictures, more works, follow/unfollow, ask for an evaluation, share. */
@RunWith(RobolectricTestRunner.class)
public class TeacherDetailTest {

    /** The detail of a teacher fetched by id (w/expert), as the evaluation and score pages open it. */
    private static TeacherDetailActivity detail(String account) {
        // The teacherId extra is the stub's id for that account, so the screen fetches that user.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class)
                .putExtra("data", true).putExtra("teacherId", server().user(account).id);
        TeacherDetailActivity detail = Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup().get();
        // The teacher's name appearing marks the end of the fetch; callers read the page only
        // after it.
        waitUntil(() -> name(account).equals(text(detail, R.id.tv_teacher_name)));
        return detail;
    }

    @Test
    public void studentReadsTheTeacherFollowsAndUnfollowsAndAsksForAnEvaluation() {
        login("student1", "123456");
        BackendServer.User student = server().user("student1");
        BackendServer.User teacher = server().user("teacher1");
        TeacherDetailActivity detail = detail("teacher1");
        // The belong-school line joins school, academe and department with two spaces between
        // them.
        assertEquals("Northern Academy of Fine Arts  School of Plastic Arts  Oil Painting Department",
                text(detail, R.id.tv_belong_school));

        click(detail.findViewById(R.id.tv_teacher_honour));
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof TeacherInfoDialog && info.isShowing());
        // The dialog's views live in its window's decor view, so the View overload of text is
        // used.
        assertEquals(detail.getString(R.string.teacher_achievement), text(info.getWindow().getDecorView(), R.id.tv_title));
        assertEquals(teacher.experience, text(info.getWindow().getDecorView(), R.id.tv_text));
        click(info.findViewById(R.id.tv_close));
        assertFalse(info.isShowing());

        // the works and the avatar open in the image browser; "more" lists every work
        click(detail.findViewById(R.id.iv_two));
        Intent picture = next(detail, ImageBrowserActivity.class);
        // iv_two opens the second showcase entry (index 1), passed on as a URL ending in its
        // pic_big file.
        assertTrue(picture.getStringExtra("data").endsWith("/files/" + teacher.showcase.get(1).optString("pic_big")));
        click(detail.findViewById(R.id.tv_gender_border));
        // Tapping tv_gender_border opens the teacher's avatar in the same browser.
        assertTrue(next(detail, ImageBrowserActivity.class).getStringExtra("data").endsWith("/files/" + teacher.avatar));
        click(detail.findViewById(R.id.tv_more));
        Intent more = next(detail, ArtistActivity.class);
        // The -1 default makes a missing sourceType extra fail the comparison.
        assertEquals(ArtistSourceType.TEACHER_DETAIL.getValue(), more.getIntExtra("sourceType", -1));
        ArtistActivity works = Robolectric.buildActivity(ArtistActivity.class, more).setup().get();
        GridView grid = ((PullToRefreshGridView) works.findViewById(R.id.gridview)).getRefreshableView();
        // teacher1's works fill the grid with two items.
        assertEquals(2, grid.getCount());

        // follow, then unfollow: the server's list and the button follow
        assertEquals(detail.getString(R.string.follow_him), text(detail, R.id.tv_followed_count));
        click(detail.findViewById(R.id.tv_followed_count));
        // The button text changing is the sign the follow call returned; only then is the stub's
        // follows list checked.
        waitUntil(() -> detail.getString(R.string.cancel_follow).equals(text(detail, R.id.tv_followed_count)));
        assertTrue(student.follows.contains(teacher.id));
        click(detail.findViewById(R.id.tv_followed_count));
        waitUntil(() -> detail.getString(R.string.follow_him).equals(text(detail, R.id.tv_followed_count)));
        assertFalse(student.follows.contains(teacher.id));
        // a teacher followed earlier shows "unfollow" when the page opens
        student.follows.add(server().user("teacher2").id);
        // This builds a second activity for teacher2; detail still refers to teacher1's page for
        // the steps below.
        assertEquals(detail.getString(R.string.cancel_follow), text(detail("teacher2"), R.id.tv_followed_count));

        click(detail.findViewById(R.id.tv_ask_for_evaluate));
        Intent ask = next(detail, AskForEvaluateStepOneActivity.class);
        assertEquals(teacher.id, ((SimpleTeacherModel) ask.getSerializableExtra("data")).teacherId);
        // Asking from the detail sets the global list type to FOR_EVALUATE before step one.
        assertEquals(EvaluateListType.FOR_EVALUATE, Global.getInstance(detail).getEvaluateListType());

        // share to QQ (stand-in): the teacher's name and page
        Tencent.SHARES.clear();
        // Points read before the share so the wait below can expect exactly two more.
        int points = student.points;
        click(detail.findViewById(R.id.iv_share));
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog && share.isShowing());
        click(share.findViewById(R.id.tv_to_qq));
        waitUntil(() -> Tencent.SHARES.size() == 1);
        Bundle qq = Tencent.SHARES.get(0);
        assertEquals(name("teacher1"), qq.getString("title"));
        // The target URL is teacher_info_page formatted with the teacher's id.
        assertEquals(detail.getString(R.string.teacher_info_page, teacher.id), qq.getString("targetUrl"));
        // the share's points have come back, so no answer is left for the next test
        waitUntil(() -> Global.getInstance(detail).getToatalScore() == points + 2);
    }

    @Test
    public void visitorIsAskedToLogInEmptyInfoAndMissingWorksShowNothingAndAnUnknownTeacherFails() {
        BackendServer.User teacher = server().user("teacher3");
        // teacher3's intro is emptied on the stub before the page is opened, so the page loads
        // with no intro.
        teacher.intro = "";
        TeacherDetailActivity detail = detail("teacher3");
        click(detail.findViewById(R.id.tv_followed_count));
        // Without a login, following only shows this toast.
        assertEquals(detail.getString(R.string.un_login_for_follow), ShadowToast.getTextOfLatestToast());
        click(detail.findViewById(R.id.iv_share));
        assertEquals(detail.getString(R.string.un_login_for_share), ShadowToast.getTextOfLatestToast());
        // The share tap shows its toast and opens no share dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);
        click(detail.findViewById(R.id.tv_ask_for_evaluate));
        // next() checks that the started screen is the login screen and consumes its intent.
        next(detail, LoginActivity.class);

        // no intro: a tip instead of the dialog; no works: neither a picture nor "more" opens
        click(detail.findViewById(R.id.tv_teacher_info));
        // With the intro empty, the info tap gives the no-data toast instead of a dialog.
        assertEquals(detail.getString(R.string.current_no_data), ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog() instanceof TeacherInfoDialog);
        click(detail.findViewById(R.id.iv_one));
        click(detail.findViewById(R.id.tv_more));
        // The login intent was consumed by next() above, so null here means neither tap on a work
        // or on "more" started anything.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // a teacher id the server does not know
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TeacherDetailActivity.class)
                .putExtra("data", true).putExtra("teacherId", "999");
        // Cleared so a toast left from the earlier page cannot satisfy the wait.
        ShadowToast.reset();
        // The built activity is not kept; only the toast its failed fetch shows is checked.
        Robolectric.buildActivity(TeacherDetailActivity.class, intent).setup();
        waitUntil(() -> detail.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
    }
}
