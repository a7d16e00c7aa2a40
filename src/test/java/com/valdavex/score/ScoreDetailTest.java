/*
 * Opens score details from the teacher's and the student's own score screens and checks what each
 * may see. A teacher pays 50 points to look over another teacher's score; the app refuses below 50
 * without a request, and the server refuses when its own balance is short. The student test adds a
 * refused order to the server, then reads the scored and unscored pages. The package-private
 * helpers open, text and work are also used by the other score tests.
 */
package com.valdavex.score;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.imagezoom.ImageBrowserActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.mine.student.MineStuScoreActivity;
import com.valdavex.module.mine.teacher.MineTeaScoreActivity;
import com.valdavex.module.score.ScoreDetailActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import backendstub.BackendServer;
import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/** The score detail of a student's and of a teacher's scored and unscored works. */
@RunWith(RobolectricTestRunner.class)
public class ScoreDetailTest {

    @Test
    public void teacherSeesOwnScoreAndLooksOverTheOthersFor50Points() {
        BackendServer server = TestValdaVexApplication.server;
        // 60 points covers the 50-point look-over and leaves 60 - 50 = 10.
        server.user("teacher1").points = 60;
        login("teacher1", "123456");
        ScoreDetailActivity detail = openTeacherScored(1);
        LinearLayout scores = detail.findViewById(R.id.linear_scores);
        // his own score; the other teacher's after the look-over button
        assertEquals("Chen Zimo -;Wang Mingyuan 78;", ScoreScreens.teachers(scores));
        scores.findViewById(R.id.tv_operation).performClick();
        // The confirm dialog names the cost, 50, and the current balance, 60.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.score_deducting_args, "50", "60"),
                ScoreScreens.dialogText());
        ScoreScreens.confirmDialog();
        // The button is removed once the score is unlocked, which is when the hidden score shows.
        waitUntil(() -> scores.findViewById(R.id.tv_operation) == null);
        assertEquals("Chen Zimo 82;Wang Mingyuan 78;", ScoreScreens.teachers(scores));
        assertEquals(10, server.user("teacher1").points);
        // The server records the unlock under a key that ends with the work's id.
        assertTrue(server.works.unlocked.contains("1:0:" + work("Still Life Sketch").id));

        // the image opens the browser, the comment button the comments of the work (score type)
        detail.findViewById(R.id.iv_img).performClick();
        Intent image = shadowOf(detail).getNextStartedActivity();
        assertEquals(ImageBrowserActivity.class.getName(), image.getComponent().getClassName());
        // The browser gets the picture's address, which ends with the stored picture path.
        assertTrue(image.getStringExtra("data").endsWith(work("Still Life Sketch").pic));
    }

    @Test
    public void lookOverNeeds50PointsOnTheAppAndOnTheServer() {
        BackendServer server = TestValdaVexApplication.server;
        // 40 is below the 50-point cost, so the app alerts and sends nothing.
        server.user("teacher1").points = 40;
        login("teacher1", "123456");
        ScoreDetailActivity detail = openTeacherScored(1);
        LinearLayout scores = detail.findViewById(R.id.linear_scores);
        // below 50: the alert, no request
        scores.findViewById(R.id.tv_operation).performClick();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.socre_not_enough_args, 50),
                ScoreScreens.dialogText());
        assertTrue(server.works.unlocked.isEmpty());

        // the app believes 60, the server holds 40: its -1 shows "score not enough"
        com.valdavex.common.Global.getInstance(detail).setTotalScore(60);
        scores.findViewById(R.id.tv_operation).performClick();
        ScoreScreens.confirmDialog();
        waitUntil(() -> RuntimeEnvironment.getApplication().getString(R.string.score_not_enough)
                .equals(ShadowToast.getTextOfLatestToast()));
        // Nothing changes on refusal: the score stays hidden and the server balance stays 40.
        assertEquals("Chen Zimo -;Wang Mingyuan 78;", ScoreScreens.teachers(scores));
        assertEquals(40, server.user("teacher1").points);
    }

    @Test
    public void studentSeesScoredWaitingAndRefusedWorks() {
        BackendServer server = TestValdaVexApplication.server;
        // teacher4 refused to score "Landscape in Colour"
        WorksApi.ScoreOrder refused = new WorksApi.ScoreOrder();
        // Status 2 marks the order as refused; created now makes it the newest order.
        refused.id = "9001";
        refused.workId = work("Landscape in Colour").id;
        refused.studentId = "11";
        refused.teacherId = "4";
        refused.status = 2;
        refused.created = System.currentTimeMillis();
        server.works.scores.add(refused);
        login("student1", "123456");
        MineStuScoreActivity mine = Robolectric.buildActivity(MineStuScoreActivity.class).setup().visible().get();
        ViewPager pager = mine.findViewById(R.id.pager);
        // Page 0 of the student's screen lists scored works; four rows must load before opening
        // the first.
        waitUntil(() -> ScoreScreens.pageList(pager, 0) != null && ScoreScreens.pageList(pager, 0).getCount() == 4);
        ScoreDetailActivity scored = open(mine, ScoreScreens.pageList(pager, 0), 0);
        assertEquals("Landscape Sketches", text(scored, R.id.tv_artist_name));
        assertEquals("Zhang Yutong 90;", ScoreScreens.teachers(scored.findViewById(R.id.linear_scores)));
        // Scored works keep their menu; the refused one below hides it.
        assertEquals(View.VISIBLE, scored.findViewById(R.id.linear_menu).getVisibility());

        // Switches the pager to page 1, the works still without a score.
        mine.findViewById(R.id.tv_no_score).performClick();
        waitUntil(() -> ScoreScreens.pageList(pager, 1) != null && ScoreScreens.pageList(pager, 1).getCount() == 2);
        // The refused order comes first, ahead of the older waiting one.
        ScoreDetailActivity refusedDetail = open(mine, ScoreScreens.pageList(pager, 1), 0);
        assertEquals("Chen Zimo -;", ScoreScreens.teachers(refusedDetail.findViewById(R.id.linear_scores)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.refuse_score_text),
                text(refusedDetail, R.id.tv_status_desc));
        assertEquals(View.GONE, refusedDetail.findViewById(R.id.linear_menu).getVisibility());
        ScoreDetailActivity waiting = open(mine, ScoreScreens.pageList(pager, 1), 1);
        assertEquals("Li Qinghua -;", ScoreScreens.teachers(waiting.findViewById(R.id.linear_scores)));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.un_score_text),
                text(waiting, R.id.tv_status_desc));
    }

    /** Mine > score (teacher), the scored page, the row at position. */
    private static ScoreDetailActivity openTeacherScored(int position) {
        MineTeaScoreActivity mine = Robolectric.buildActivity(MineTeaScoreActivity.class).setup().visible().get();
        mine.findViewById(R.id.tv_has_score).performClick();
        ViewPager pager = mine.findViewById(R.id.pager);
        // tv_has_score turns to page 1, the scored works, which has two rows for teacher1.
        waitUntil(() -> ScoreScreens.pageList(pager, 1) != null && ScoreScreens.pageList(pager, 1).getCount() == 2);
        ScoreDetailActivity detail = open(mine, ScoreScreens.pageList(pager, 1), position);
        assertEquals("Still Life Sketch", text(detail, R.id.tv_artist_name));
        return detail;
    }

    /**
     * Package-private so other score tests can open a detail from any list row; fails if the click
     * starts another screen.
     */
    static ScoreDetailActivity open(android.app.Activity from, ListView list, int position) {
        row(list, position).performClick();
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(ScoreDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ScoreDetailActivity.class, next).setup().get();
    }

    /**
     * Fails with ClassCastException if the view is not a TextView.
     */
    static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Linear search over the server's works by name; the first match wins, and an unknown name
     * fails the test at once.
     */
    static WorksApi.Work work(String name) {
        for (WorksApi.Work w : TestValdaVexApplication.server.works.works.values()) {
            if (w.name.equals(name)) {
                return w;
            }
        }
        throw new AssertionError("no work " + name);
    }
}
