/*
 * Robolectric tests of the "mine" tab of the main screen for the seed student, run against the
 * in-process backend stub. The tab should draw the server's profile, album count and points, and
 * the daily sign-in should award points once and then stay disabled. Each test reads and changes
 * the stub's live User object (points, nickname, last sign-in day) to set up or observe server
 * state. Every network answer is asynchronous, so the tests poll UI state with waitUntil before
 * they assert.
 */
package com.valdavex.mine.student;

import android.app.Activity;
import android.content.Intent;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.student.StuPersonalInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The student centre shows the server's info and counts; the daily sign-in is offered once a day. */
@RunWith(RobolectricTestRunner.class)
public class StudentCentreTest {

    @Test
    public void centreShowsInfoAndSignsInOncePerDay() {
        MainActivity main = centre();
        BackendServer.User me = student();
        // The count lives inside the tv_my_artist container, so the lookup goes through that view,
        // and it must equal the number of works the server holds in the student's album.
        assertEquals(String.valueOf(server().works.albumOf(me).size()), text(main.findViewById(R.id.tv_my_artist), R.id.tv_msg_count));
        assertEquals(main.getString(R.string.remain_score_args, me.points), text(main, R.id.tv_my_score));
        assertEquals(main.getString(R.string.sign_in_text), text(main, R.id.tv_sign_in));
        // The points are read from the same User the server updates, so after the click a larger
        // value shows that the server awarded points, not just that the screen changed.
        int before = me.points;

        main.findViewById(R.id.tv_sign_in).performClick();
        // The request is asynchronous, and the button becomes disabled only once the sign-in
        // answer has been handled, so the wait ends on that state.
        waitUntil(() -> !main.findViewById(R.id.tv_sign_in).isEnabled());
        assertEquals(main.getString(R.string.sign_in_success), ShadowToast.getTextOfLatestToast());
        assertTrue(me.points > before);
        assertEquals(main.getString(R.string.remain_score_args, me.points), text(main, R.id.tv_my_score));
        assertEquals(main.getString(R.string.has_sign_in_text), text(main, R.id.tv_sign_in));

        // back from the personal info screen the same info is drawn again: still signed in today
        main.findViewById(R.id.iv_mine_portrait).performClick();
        Intent edit = shadowOf(main).getNextStartedActivity();
        assertEquals(StuPersonalInfoActivity.class.getName(), edit.getComponent().getClassName());
        // Returning RESULT_OK to the centre makes it redraw its info; the sign-in button must stay
        // disabled and not fall back to the unsigned state.
        shadowOf(main).receiveResult(edit, Activity.RESULT_OK, null);
        assertFalse(main.findViewById(R.id.tv_sign_in).isEnabled());
        // a reload from the server says the same
        me.nickname = "Signed Painter";
        // This is the broadcast the centre listens for to reload its info from the server.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.valdavex.common.REFRESH_STU_MINE_INFO"));
        waitUntil(() -> text(main, R.id.tv_user_name).equals("Signed Painter"));
        assertFalse(main.findViewById(R.id.tv_sign_in).isEnabled());
    }

    @Test
    public void signInWorksWhenTheInfoFailedToLoad() {
        loginStudent();
        // Every detail request now fails with an ApiError, so the tab shows the server_error toast
        // instead of the profile.
        server().route("s/detail", c -> {
            throw new BackendServer.ApiError(-500, "server error");
        });
        MainActivity main = open(MainActivity.class, null);
        // The fifth tab item opens the "mine" tab.
        main.findViewById(R.id.tv_item_five).performClick();
        waitUntil(() -> main.getString(R.string.server_error).equals(ShadowToast.getTextOfLatestToast()));
        int before = student().points;
        // Even with no profile loaded, the sign-in button still sends its request and gets points.
        main.findViewById(R.id.tv_sign_in).performClick();
        waitUntil(() -> !main.findViewById(R.id.tv_sign_in).isEnabled());
        assertEquals(main.getString(R.string.has_sign_in_text), text(main, R.id.tv_sign_in));
        assertTrue(student().points > before);
    }

    @Test
    public void signInAlreadyDoneElsewhereShowsTheServersRefusal() {
        MainActivity main = centre();
        int points = student().points;
        // The server now counts the student as signed in today while the screen, loaded earlier,
        // still offers the button, so the server's refusal is what gets tested.
        student().lastSignDay = BackendServer.date(System.currentTimeMillis()); // signed in on another device
        main.findViewById(R.id.tv_sign_in).performClick();
        waitUntil(() -> main.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        // The refused sign-in must leave the student's points untouched.
        assertEquals(points, student().points);
    }
}
