/*
 * Checks the fans list and a fan's detail screen. The test makes two students follow teacher1 a
 * minute apart and expects the newer follower first. Tapping the second row opens
 * FansDetailActivity through next(), and its fields are compared with the stub's record for that
 * student. content() reads the text side of the NormalSelectView items on the detail screen.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;

import com.valdavex.education.R;
import com.valdavex.enums.GenderType;
import com.valdavex.module.mine.teacher.MineTeacherFansActivity;
import com.valdavex.module.teacher.FansDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;
import com.valdavex.view.NormalSelectView;

import backendstub.BackendServer;
import backendstub.BackendServer.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.count;
import static com.valdavex.mine.teacher.TeacherScreens.next;
import static com.valdavex.mine.teacher.TeacherScreens.row;
import static com.valdavex.mine.teacher.TeacherScreens.rows;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;

/** The teacher's fans (a/fans-list), newest first; a tap shows the fan's details. */
@RunWith(RobolectricTestRunner.class)
public class TeacherFansTest {

    @Test
    public void fansListAndAFansDetail() {
        BackendServer server = server();
        User teacher = server.user("teacher1");
        User first = server.user("student1");
        // A new student gives the list a second fan with a known nickname.
        User second = server.newUser("13700000012", "123456", "student");
        second.nickname = "Second Fan";
        // The follow times decide the order: second follows at now and first 60000 ms earlier, so
        // second is listed first.
        long now = System.currentTimeMillis();
        first.follows.add(teacher.id);
        first.followTime.put(teacher.id, now - 60000);
        second.follows.add(teacher.id);
        second.followTime.put(teacher.id, now);
        // Setting a QQ number gives the detail's tv_qq_num a known value to compare.
        first.qq = "20002";
        login("teacher1", "123456");

        Activity fans = Robolectric.buildActivity(MineTeacherFansActivity.class).setup().get();
        assertEquals(fans.getString(R.string.teacher_item_follow), text(fans, R.id.tv_title));
        PullToRefreshListView list = fans.findViewById(R.id.refresh_list);
        waitUntil(() -> count(list) > 0);
        // The first fan's nickname comes from the seed, and the newest follower leads.
        assertEquals("Second Fan;" + first.nickname + ";", rows(list, R.id.tv_student_name));

        // Row 1 is the older follower, first.
        row(list, 1).performClick();
        Activity detail = next(fans, FansDetailActivity.class);
        assertEquals(first.nickname, text(detail, R.id.tv_nickname));
        assertEquals(first.realName, content(detail, R.id.tv_real_name));
        assertEquals(GenderType.getType(first.gender).getText(), content(detail, R.id.tv_gender));
        assertEquals(first.birthday, content(detail, R.id.tv_birthday));
        // The province, city and area names are joined with two spaces between each.
        assertEquals(server.cityName(first.provinceId) + "  " + server.cityName(first.cityId) + "  "
                + server.cityName(first.areaId), content(detail, R.id.tv_zone));
        assertEquals("20002", content(detail, R.id.tv_qq_num));
    }

    /**
     * The cast is unchecked, so an id that is not a NormalSelectView throws ClassCastException.
     */
    private static String content(Activity a, int id) {
        return ((NormalSelectView) a.findViewById(id)).getContentText();
    }
}
