/*
 * Drives the student's followed-teacher list through Robolectric against the backend stub.
 * Teachers are followed by writing straight into the stub's student record, the list screen is
 * opened, and its rows and summary are checked before and after an unfollow made on a teacher's
 * detail page. follow stamps each follow with the current time, so the order of the follow calls
 * sets the expected row order, newest first. unfollowFromRow pauses the list while the detail
 * screen works and resumes it afterwards. The assertions that follow it expect the unfollowed row
 * to be gone.
 */
package com.valdavex.mine.student;

import android.content.Intent;
import android.view.View;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.student.MineFollowedTeacherActivity;
import com.valdavex.module.teacher.TeacherDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import backendstub.BackendServer.User;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.student.StudentScreens.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The followed teachers (s/favorite-artist), newest first; one unfollowed on its page leaves the list. */
@RunWith(RobolectricTestRunner.class)
public class MineFollowedTeacherTest {

    /**
     * Records the follow and its time in the stub's student. Teachers followed later in a loop get
     * equal or later times, and the newest-first row checks rely on that.
     */
    private static void follow(User teacher) {
        student().follows.add(teacher.id);
        student().followTime.put(teacher.id, System.currentTimeMillis());
    }

    /** Taps the row, unfollows the teacher on his page and comes back to the list. */
    private static void unfollowFromRow(ActivityController<MineFollowedTeacherActivity> list, int i, User teacher) {
        MineFollowedTeacherActivity screen = list.get();
        row(screen.getWindow().getDecorView(), R.id.refresh_list, i).performClick();
        // The assertions after the resume expect the row to be gone, so the list is paused and
        // resumed around the detail visit instead of being left running.
        list.pause();
        TeacherDetailActivity detail = next(screen, TeacherDetailActivity.class);
        assertEquals(screen.getString(R.string.cancel_follow), text(detail, R.id.tv_followed_count));
        detail.findViewById(R.id.tv_followed_count).performClick();
        // The button label changes only after the server has answered. Waiting for it before
        // reading the stub's follow set keeps that check from racing the request.
        waitUntil(() -> detail.getString(R.string.follow_him).equals(text(detail, R.id.tv_followed_count)));
        assertEquals(false, student().follows.contains(teacher.id));
        list.resume();
    }

    @Test
    public void followedTeachersAndUnfollowingOne() {
        loginStudent();
        User[] teachers = {server().user("teacher1"), server().user("teacher2"), server().user("teacher3")};
        for (User t : teachers) follow(t);
        MainActivity main = centre();
        // Three follows were written to the stub, so the badge on the centre's follow entry must
        // read 3 before the list opens.
        assertEquals("3", text(main.findViewById(R.id.tv_follow), R.id.tv_msg_count));
        main.findViewById(R.id.tv_follow).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        // The list is built from the intent the centre actually started, so any extras the centre
        // attaches reach the screen as they would in the app.
        ActivityController<MineFollowedTeacherActivity> list = Robolectric.buildActivity(MineFollowedTeacherActivity.class, open).setup();
        View content = list.get().getWindow().getDecorView();
        waitRows(content, R.id.refresh_list, 3);
        assertEquals(list.get().getString(R.string.follwed_teacher_count, 3), text(content, R.id.tv_summary));
        for (int i = 0; i < 3; i++) {
            // Rows run newest first: row 0 is teachers[2], the last one followed, and row 2 is
            // teachers[0].
            assertEquals(teachers[2 - i].displayName(), text(row(content, R.id.refresh_list, i), R.id.tv_teacher_name));
        }

        // Unfollowing row 0 removes teachers[2], which leaves teachers[1] on top and the count at
        // 2.
        unfollowFromRow(list, 0, teachers[2]);
        assertEquals(2, count(content, R.id.refresh_list));
        assertEquals(teachers[1].displayName(), text(row(content, R.id.refresh_list, 0), R.id.tv_teacher_name));
        assertEquals(list.get().getString(R.string.follwed_teacher_count, 2), text(content, R.id.tv_summary));
    }

    @Test
    public void unfollowingAfterAPullUpKeepsTheOtherPages() {
        loginStudent();
        User first = null;
        // Twenty-two follows are more than the 20 rows the screen first shows, so pullUp must
        // fetch the last 2.
        for (int i = 0; i < 22; i++) {
            User t = server().newUser("extra" + i, "123456", "teacher");
            t.realName = "Extra Teacher " + i;
            follow(t);
            first = t;                                            // the newest, row 0
        }
        ActivityController<MineFollowedTeacherActivity> list = Robolectric.buildActivity(MineFollowedTeacherActivity.class).setup();
        View content = list.get().getWindow().getDecorView();
        waitRows(content, R.id.refresh_list, 20);
        pullUp((PullToRefreshListView) content.findViewById(R.id.refresh_list));
        waitRows(content, R.id.refresh_list, 22);

        // The unfollow must keep the second page. 21 rows remain, Extra Teacher 20 is now on top,
        // and Extra Teacher 0, the oldest, sits last at index 20.
        unfollowFromRow(list, 0, first);
        assertEquals(21, count(content, R.id.refresh_list));
        assertEquals("Extra Teacher 20", text(row(content, R.id.refresh_list, 0), R.id.tv_teacher_name));
        assertEquals("Extra Teacher 0", text(row(content, R.id.refresh_list, 20), R.id.tv_teacher_name));
    }
}
