/*
 * Tests the teacher's scores screen with orders added to the stub: 21 scored works one hour apart
 * and one unscored work. The unscored page lists only the work without a score. The scored page
 * loads 20 rows, a pull-up loads the rest, and the sort menu reloads from the first page in the
 * new order. Rows are read from the pager's fragments through the TeacherScreens helpers, and the
 * tapped row's intent is built into ScoreDetailActivity.
 */
package com.valdavex.mine.teacher;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;

import com.valdavex.education.R;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.module.mine.teacher.MineTeaScoreActivity;
import com.valdavex.module.score.ScoreDetailActivity;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import backendstub.BackendServer.User;
import backendstub.WorksApi;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.teacher.TeacherScreens.count;
import static com.valdavex.mine.teacher.TeacherScreens.page;
import static com.valdavex.mine.teacher.TeacherScreens.pullUp;
import static com.valdavex.mine.teacher.TeacherScreens.row;
import static com.valdavex.mine.teacher.TeacherScreens.rows;
import static com.valdavex.mine.teacher.TeacherScreens.server;
import static com.valdavex.mine.teacher.TeacherScreens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The teacher's scores, unscored (a/expert-noscore) and scored (a/score-work, 20 a page) with the sort menu
 * (ordertype, orderdir); a tap opens the score detail.
 */
@RunWith(RobolectricTestRunner.class)
public class TeacherScoresTest {

    @Test
    public void scoredListPagesSortsAndOpensTheDetail() {
        User teacher = server().user("teacher1");   // seed: scored 78 and 86, nothing to score
        long now = System.currentTimeMillis();
        // Work i gets score 10 + i and a time i hours ago, so Work 01 is both the newest (one hour
        // ago) and the lowest (11) of these, and Work 21 is the oldest with 31.
        for (int i = 1; i <= 21; i++) {
            addScore(teacher, String.format("Work %02d", i), 10 + i, now - i * 3600000L);
        }
        // A negative score leaves the order unscored, and its time is then not used.
        addScore(teacher, "To Score", -1, 0);
        login("teacher1", "123456");

        Activity screen = Robolectric.buildActivity(MineTeaScoreActivity.class).setup().get();
        ViewPager pager = screen.findViewById(R.id.pager);
        PullToRefreshListView unscored = page(pager, 0);
        waitUntil(() -> count(unscored) > 0);
        // Only the added unscored order appears, since the seed has nothing to score.
        assertEquals("To Score;", rows(unscored, R.id.tv_artist_name));

        // newest first, 20 a page; a pull-up adds the last 3 (the seed's two and Work 21)
        screen.findViewById(R.id.tv_has_score).performClick();
        PullToRefreshListView scored = page(pager, 1);
        waitUntil(() -> count(scored) == 20);
        // Newest first puts Work 01, scored an hour ago, at the top.
        assertEquals("Work 01", rows(scored, R.id.tv_artist_name).split(";")[0]);
        pullUp(scored);
        waitUntil(() -> count(scored) > 20);
        // The 21 added works plus the seed's two scored ones make 23, so the second page adds 3.
        assertEquals(23, count(scored));

        // the sort menu: lowest score first, from page 1 again
        screen.findViewById(R.id.iv_right).performClick();
        screen.findViewById(R.id.tv_score_sort_asc).performClick();
        waitUntil(() -> count(scored) == 20);
        // Ascending by score, Work 01 (11) and Work 02 (12) lead; the seed's 78 and 86 come after
        // all the added scores (11 to 31), so index 20 is Work 21.
        assertTrue(rows(scored, R.id.tv_artist_name).startsWith("Work 01;Work 02;"));
        pullUp(scored);
        waitUntil(() -> count(scored) > 20);
        String[] names = rows(scored, R.id.tv_artist_name).split(";");
        assertEquals(23, names.length);
        assertEquals("Work 21", names[20]);

        // After the sort the first row is Work 01, so the detail must show that work.
        row(scored, 0).performClick();
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(ScoreSourceType.TEA_HAS_SCORE.getValue(), open.getIntExtra("sourceType", 0));
        Activity detail = Robolectric.buildActivity(ScoreDetailActivity.class, open).setup().get();
        assertEquals("Work 01", text(detail, R.id.tv_artist_name));
    }

    /** A work of student1 the teacher was asked to score; score < 0: not scored yet. */
    private static void addScore(User teacher, String name, int score, long time) {
        WorksApi works = server().works;
        WorksApi.Work work = new WorksApi.Work();
        // Ids are derived from the name, so adding the same name twice replaces the work in the
        // map but still adds a second order.
        work.id = "t6-" + name;
        work.studentId = server().user("student1").id;
        work.name = name;
        // The work is dated 30 days back and the order 2 days back, both earlier than any scored
        // time used by the tests.
        work.created = System.currentTimeMillis() - 30L * 24 * 3600000;
        works.works.put(work.id, work);
        WorksApi.ScoreOrder order = new WorksApi.ScoreOrder();
        order.id = "t6-s-" + name;
        order.workId = work.id;
        order.studentId = work.studentId;
        order.teacherId = teacher.id;
        order.created = System.currentTimeMillis() - 2L * 24 * 3600000;
        // Status 1 together with a score and scoredTime marks the order as scored; otherwise it
        // keeps its default status.
        if (score >= 0) {
            order.status = 1;
            order.score = score;
            order.scoredTime = time;
        }
        works.scores.add(order);
    }
}
