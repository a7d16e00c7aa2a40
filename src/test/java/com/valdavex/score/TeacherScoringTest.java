/*
 * Robolectric tests that log in as teacher2 and open the one unscored order from the teacher's
 * score page. Each test then scores it, tries invalid scores and a closed order, or refuses it.
 * Every flow starts at openUnscored and moves on by building the next activity from the intent the
 * previous one started. Effects are checked in the backend stub's shared state through order() and
 * server.user. The tests also change that state directly, such as order status or points, to set
 * up cases the screens cannot reach.
 */
package com.valdavex.score;

import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.mine.teacher.MineTeaScoreActivity;
import com.valdavex.module.score.ScoreDetailActivity;
import com.valdavex.module.score.TeacherScoringActivity;
import com.valdavex.module.score.TeacherScoringSubmitActivity;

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
import static com.valdavex.score.ScoreDetailTest.text;
import static com.valdavex.score.ScoreDetailTest.work;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A teacher scores a work, or refuses to score it (the TEA_UN score detail). */
@RunWith(RobolectricTestRunner.class)
public class TeacherScoringTest {

    /**
     * Used only to format expected strings from resources.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The stub the test application holds, the same object the app's requests reach, so changes
     * made here are seen by the app and its changes are seen here.
     */
    private final BackendServer server = TestValdaVexApplication.server;

    @Test
    public void teacherScoresAWorkAndLooksOverTheOtherScores() {
        ScoreDetailActivity detail = openUnscored();
        // Before a score exists the comment view stays hidden.
        assertEquals(View.GONE, detail.findViewById(R.id.tv_comment).getVisibility());
        detail.findViewById(R.id.tv_go_score).performClick();
        // The tap only records the started intent; the scoring activity has to be built from it
        // explicitly.
        Intent next = shadowOf(detail).getNextStartedActivity();
        TeacherScoringActivity scoring = Robolectric.buildActivity(TeacherScoringActivity.class, next).setup().get();
        ((EditText) scoring.findViewById(R.id.et_edit_unit_text)).setText("85");
        scoring.findViewById(R.id.tv_right).performClick();
        // Submitting is asynchronous. The scoring screen starting its next activity is taken as
        // the sign the server answered, and only then is the order read.
        waitUntil(() -> shadowOf(scoring).peekNextStartedActivity() != null);
        // Status 1 with score 85 is the order's state after an accepted submit.
        assertEquals(1, order().status);
        assertEquals(85, order().score);

        next = shadowOf(scoring).getNextStartedActivity();
        TeacherScoringSubmitActivity result = Robolectric.buildActivity(TeacherScoringSubmitActivity.class, next)
                .setup().get();
        // the 100 points the student paid; the other teacher's score after the look-over (50 points)
        assertEquals(app.getString(R.string.socring_success_result_args, "100", "100"),
                text(result, R.id.tv_score_result));
        // Before the look-over the other teacher's score view is hidden, which teachers() renders
        // as "-".
        assertEquals("Zhang Yutong -;", ScoreScreens.teachers(result.findViewById(R.id.linear_teacher_score)));
        result.findViewById(R.id.tv_look_over_others).performClick();
        // The look-over button hides itself once the server has answered, so its GONE state is the
        // completion signal.
        waitUntil(() -> result.findViewById(R.id.tv_look_over_others).getVisibility() == View.GONE);
        assertEquals("Zhang Yutong 90;", ScoreScreens.teachers(result.findViewById(R.id.linear_teacher_score)));
        // teacher2's points are read from the stub after both the scoring and the look-over, so
        // this checks their combined effect on the account.
        assertEquals(50, server.user("teacher2").points);

        result.findViewById(R.id.tv_return_to_score).performClick();
        next = shadowOf(result).getNextStartedActivity();
        assertEquals(MineTeaScoreActivity.class.getName(), next.getComponent().getClassName());
        // CLEAR_TOP makes Android return to the existing score list activity and drop the
        // activities above it, rather than stack a new copy.
        assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void scoreMustBeANumberUpTo100AndTheOrderOpen() {
        ScoreDetailActivity detail = openUnscored();
        detail.findViewById(R.id.tv_go_score).performClick();
        TeacherScoringActivity scoring = Robolectric.buildActivity(TeacherScoringActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        EditText input = scoring.findViewById(R.id.et_edit_unit_text);
        // Both an empty input and 101 must give the same range toast.
        for (String wrong : new String[] {"", "101"}) {
            input.setText(wrong);
            scoring.findViewById(R.id.tv_right).performClick();
            assertEquals(app.getString(R.string.score_exceeding_range), ShadowToast.getTextOfLatestToast());
        }
        // the student's order was closed meanwhile: the server's error shows
        order().status = 2;
        input.setText("100");
        scoring.findViewById(R.id.tv_right).performClick();
        // The error toast arrives asynchronously, so it is polled for rather than read once.
        waitUntil(() -> app.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        // A rejected submit leaves the score at 0 and starts no further screen.
        assertEquals(0, order().score);
        assertEquals(null, shadowOf(scoring).getNextStartedActivity());
    }

    @Test
    public void teacherRefusesToScoreAndTheStudentGetsThePointsBack() {
        ScoreDetailActivity detail = openUnscored();
        // The original intent is kept so a fresh detail for the same order can be built after this
        // one finishes.
        Intent same = detail.getIntent();
        detail.findViewById(R.id.tv_refuse_score).performClick();
        // The detail finishing itself is the sign the refuse call returned.
        waitUntil(detail::isFinishing);
        assertEquals(2, order().status);
        assertEquals(300, server.user("student1").points);
        // The refuse also sets the global refresh flag that tells lists to reload.
        assertTrue(Global.getInstance(app).isNeedRefresh());

        // refused already: a second refuse shows the server's error
        ScoreDetailActivity again = Robolectric.buildActivity(ScoreDetailActivity.class, same).setup().get();
        again.findViewById(R.id.tv_refuse_score).performClick();
        waitUntil(() -> app.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        // The second refuse is rejected and refunds nothing: the points stay at 300.
        assertEquals(300, server.user("student1").points);
    }

    /** teacher2 (0 points), Mine > score, the unscored page: the open order on "Landscape Sketches". */
    private ScoreDetailActivity openUnscored() {
        login("teacher2", "123456");
        MineTeaScoreActivity mine = Robolectric.buildActivity(MineTeaScoreActivity.class).setup().visible().get();
        ViewPager pager = mine.findViewById(R.id.pager);
        // pageList is null-checked first because page 0's fragment has no view until the pager
        // creates it; the single row is the open order.
        waitUntil(() -> ScoreScreens.pageList(pager, 0) != null && ScoreScreens.pageList(pager, 0).getCount() == 1);
        ScoreDetailActivity detail = ScoreDetailTest.open(mine, ScoreScreens.pageList(pager, 0), 0);
        assertEquals("Landscape Sketches", text(detail, R.id.tv_artist_name));
        // A visible refuse button confirms the detail opened in its unscored state.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tv_refuse_score).getVisibility());
        return detail;
    }

    private WorksApi.ScoreOrder order() {
        // Scans the server's orders on every call, so callers always see the live object. An order
        // matches on teacher id "2" and the work's id, and a missing order fails the test with an
        // AssertionError.
        for (WorksApi.ScoreOrder s : server.works.scores) {
            if (s.teacherId.equals("2") && s.workId.equals(work("Landscape Sketches").id)) {
                return s;
            }
        }
        throw new AssertionError("no order");
    }
}
