/*
 * Checks the teacher's "mine" tab against the stub's seeded data. mineTab() logs in and waits
 * until the user name and the account line have loaded. The test then derives each expected value
 * from the server's records instead of fixed strings and compares it with the view. Finally it
 * checks that a tap on the account line starts MineTeacherAccountActivity.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.module.mine.teacher.MineTeacherAccountActivity;

import backendstub.BackendServer;
import backendstub.BackendServer.User;
import backendstub.WorksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valdavex.mine.teacher.TeacherScreens.mineTab;
import static com.valdavex.mine.teacher.TeacherScreens.part;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** A teacher's "mine" tab shows a/detail and the centre counts and income (a/expert-nav). */
@RunWith(RobolectricTestRunner.class)
public class TeacherCentreTest {

    @Test
    public void mineTabShowsTheTeachersInfoCountsAndIncome() {
        Activity main = mineTab("teacher2");
        TextView account = main.findViewById(R.id.tv_my_account);

        // seed: teacher2 earned 80 * 80% for one evaluation, has one evaluation and one score to do
        BackendServer server = server();
        User teacher = server.user("teacher2");
        // Holds the name of the work whose review for this teacher still has status 0; if several
        // reviews match, the last one in the list wins.
        String pending = "";
        for (WorksApi.Review r : server.works.reviews)
            if (r.teacherId.equals(teacher.id) && r.status == 0) pending = server.works.works.get(r.workId).name;
        // 64.00 is the seeded 80 at the 80% share, and nothing has been paid yet.
        assertEquals("Due: 64.00¥, paid: 0.00¥", account.getText().toString());
        assertEquals(teacher.realName, text(main, R.id.tv_user_name));
        assertEquals(server.cityName(teacher.cityId), text(main, R.id.tv_user_city));
        // The evaluate and score items are both expected to show the same pending work name, taken
        // from the review list.
        assertEquals(pending, part(main, R.id.tv_evaluate, R.id.tv_content));
        assertEquals("1", part(main, R.id.tv_evaluate, R.id.tv_msg_count));
        assertEquals(pending, part(main, R.id.tv_score, R.id.tv_content));
        assertEquals("1", part(main, R.id.tv_score, R.id.tv_msg_count));
        assertEquals("1", part(main, R.id.tv_announce, R.id.tv_msg_count));

        // Robolectric only records the started activity without building it, so the check reads
        // the class name from the recorded intent's component.
        account.performClick();
        assertEquals(MineTeacherAccountActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
