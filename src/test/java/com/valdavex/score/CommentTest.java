/*
 * Checks the comment screen opened from a work's score detail, against the shared server. The
 * first test seeds 25 comments, loads them page by page and sends one, which must appear on top
 * without a reload. The second checks, in order, the local empty-text check, the login prompt for
 * visitors and the server's refusal of blank text. openComments reaches the screen the way the
 * score tab does, through ScoreDetailActivity's comment button.
 */
package com.valdavex.score;

import android.app.Application;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.valdavex.education.R;
import com.valdavex.enums.ScoreSourceType;
import com.valdavex.home.LoginActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.score.CommentActivity;
import com.valdavex.module.score.ScoreDetailActivity;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.pullToRefresh.PullToRefreshListView;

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
import static com.valdavex.score.ScoreDetailTest.work;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static com.valdavex.AppTestSupport.row;

/** Comments on a scored work: the list page by page, sending one; visitors and empty text. */
@RunWith(RobolectricTestRunner.class)
public class CommentTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final BackendServer server = TestValdaVexApplication.server;

    @Test
    public void commentsLoadPageByPageAndASentCommentJoinsThemAll() {
        WorksApi.Work work = work("Still Life Sketch");
        // Times run from 29 minutes ago for comment 1 to 5 minutes ago for comment 25, so comment
        // 25 is the newest and is listed first.
        for (int i = 1; i <= 25; i++) {
            WorksApi.Comment m = new WorksApi.Comment();
            m.id = "c" + i;
            m.workId = work.id;
            m.userId = "3";
            m.content = "comment " + i;
            m.time = System.currentTimeMillis() - 60000L * (30 - i);
            server.works.comments.add(m);
        }
        login("student1", "123456");
        CommentActivity comments = openComments(work);
        ListView list = ((PullToRefreshListView) comments.findViewById(R.id.comment_list)).getRefreshableView();
        // the work's row, then 20 comments, newest first
        waitUntil(() -> list.getCount() == 21);
        assertEquals("comment 25", comment(list, 1));
        // Called directly instead of with a gesture to load the next page.
        comments.onPullUpToRefresh((PullToRefreshListView) comments.findViewById(R.id.comment_list));
        // 27 = 1 + 26: the other 5 seeded comments join the one that was already on the server,
        // which is the oldest and comes last.
        waitUntil(() -> list.getCount() == 27);
        assertEquals("Thank you, teachers, for the scores!", comment(list, 26));

        ((EditText) comments.findViewById(R.id.et_input)).setText("Lovely shading");
        comments.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> app.getString(R.string.comment_send_success).equals(ShadowToast.getTextOfLatestToast()));
        // The sent comment is inserted at the top: 27 + 1 rows, the work's row still first and the
        // oldest comment now at 27.
        assertEquals(28, list.getCount());
        assertEquals("Lovely shading", comment(list, 1));
        assertEquals("Thank you, teachers, for the scores!", comment(list, 27));
        assertEquals("", ((EditText) comments.findViewById(R.id.et_input)).getText().toString());
        WorksApi.Comment sent = server.works.comments.get(server.works.comments.size() - 1);
        // User 11 is student1; type 0 matches the "type" extra the comment button passes.
        assertEquals("Lovely shading/11/0", sent.content + "/" + sent.userId + "/" + sent.type);
    }

    @Test
    public void emptyTextIsCheckedVisitorsAreAskedToLogInAndBlankTextIsRefused() {
        int before = server.works.comments.size();
        CommentActivity comments = openComments(work("Still Life Sketch"));
        EditText input = comments.findViewById(R.id.et_input);
        // Empty text is refused locally before the login check, since no one is logged in yet.
        comments.findViewById(R.id.tv_send).performClick();
        assertEquals(app.getString(R.string.comment_text_is_emtpy), ShadowToast.getTextOfLatestToast());

        input.setText("Nice");
        comments.findViewById(R.id.tv_send).performClick();
        // Only with text does the visitor get the login prompt; confirming it starts
        // LoginActivity.
        assertEquals(app.getString(R.string.login_tip), ScoreScreens.dialogText());
        ScoreScreens.confirmDialog();
        assertEquals(LoginActivity.class.getName(),
                shadowOf(comments).getNextStartedActivity().getComponent().getClassName());

        // logged in, only blanks: the server refuses it
        login("student1", "123456");
        // Blanks pass the local empty check and reach the server, which answers with an error and
        // stores nothing.
        input.setText("   ");
        comments.findViewById(R.id.tv_send).performClick();
        waitUntil(() -> app.getString(R.string.operation_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(before, server.works.comments.size());
    }

    /** The comment button of the work's score detail (COMMON, as the score tab opens it). */
    private CommentActivity openComments(WorksApi.Work work) {
        // Only work_id is set; the detail screen loads everything else from the server.
        ScoreModel row = new ScoreModel();
        row.work_id = work.id;
        Intent intent = new Intent(app, ScoreDetailActivity.class)
                .putExtra("data", row).putExtra("sourceType", ScoreSourceType.COMMON_SCORE.getValue());
        ScoreDetailActivity detail = Robolectric.buildActivity(ScoreDetailActivity.class, intent).setup().get();
        // Waits for the detail's answer so the comment button acts on a loaded work.
        waitUntil(() -> work.name.equals(((TextView) detail.findViewById(R.id.tv_artist_name)).getText().toString()));
        detail.findViewById(R.id.tv_comment).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        // The comment button always passes type 0 in this flow.
        assertEquals(0, next.getIntExtra("type", -1));
        return Robolectric.buildActivity(CommentActivity.class, next).setup().visible().get();
    }

    private static String comment(ListView list, int position) {
        return ((TextView) row(list, position).findViewById(R.id.tv_comment_text)).getText().toString();
    }
}
