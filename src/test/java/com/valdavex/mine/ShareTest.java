/*
 * Checks sharing from an evaluation's detail screen: opening the share dialog, choosing a
 * platform, and the effects on the backend stub and on the platform SDK classes. Those classes
 * record what was sent in static lists. Each share must add one to the work's share count and 2
 * points to the user, both on the stub and in the app's Global total. A visitor is stopped before
 * the dialog, and cancel must change nothing. The evaluation is always reached through the main
 * screen's evaluate tab.
 */
package com.valdavex.mine;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ShareDialog;
import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.evaluate.EvaluateDetailActivity;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.pullToRefresh.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

import backendstub.BackendServer;
import backendstub.WorksApi;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.mine.MessageTest.waitLong;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sharing an evaluation to Weibo, QQ and WeChat (stand-ins), with the points and the share count on the server. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    @Before
    public void clearShares() {
        // These lists are static and survive across tests in the same JVM, so each test empties
        // them first.
        WeiboShareSDK.SENT.clear();
        Tencent.SHARES.clear();
        WXAPIFactory.SENT.clear();
    }

    @Test
    public void studentSharesAnEvaluationToEachPlatform() {
        BackendServer server = TestValdaVexApplication.server;
        login("student1", "123456");
        BackendServer.User me = server.user("student1");
        int points = me.points;
        EvaluateDetailActivity detail = openFirstEvaluation();
        // The detail screen's data extra carries the evaluation, and its work_id finds the same
        // work on the stub.
        EvaluateModel model = (EvaluateModel) detail.getIntent().getSerializableExtra("data");
        WorksApi.Work work = server.works.works.get(model.work_id);
        Global global = Global.getInstance(detail);

        share(detail, R.id.tv_to_sina);
        // After the first share: share count 1, and points up by 2 both on the stub and in the
        // app's total.
        waitUntil(() -> work.share == 1 && me.points == points + 2 && global.getToatalScore() == points + 2);
        assertEquals(1, WeiboShareSDK.SENT.size());
        assertEquals(detail.getString(R.string.h5_webiste), WeiboShareSDK.SENT.get(0).message.mediaObject.actionUrl);
        // The success toast is checked only after three seconds of main-looper time, so it comes
        // from delayed main-thread work.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(detail.getString(R.string.share_success_gain_score_args, 2), ShadowToast.getTextOfLatestToast());

        share(detail, R.id.tv_to_qq);
        // After the second share: count 2 and points up by 4 in all.
        waitUntil(() -> work.share == 2 && me.points == points + 4 && Tencent.SHARES.size() == 1);
        Bundle qq = Tencent.SHARES.get(0);
        // The QQ bundle carries the evaluation's small picture as its first image and the first
        // teacher's name in its summary.
        assertEquals(model.artistImgModel.pic_small, qq.getStringArrayList("imageUrl").get(0));
        assertTrue(qq.getString("summary").contains(model.teacherEvaluates.get(0).teacher_name));

        share(detail, R.id.tv_to_friends);
        waitUntil(() -> work.share == 3 && me.points == points + 6);
        assertEquals(1, WXAPIFactory.SENT.size());
        assertEquals(detail.getString(R.string.h5_webiste), WXAPIFactory.SENT.get(0).message.mediaObject.webpageUrl);
    }

    @Test
    public void visitorAndCancelShareNothing() {
        // a visitor is asked to log in and gets no share dialog
        EvaluateDetailActivity visitor = openFirstEvaluation();
        // No login has happened yet in this test, so the tap comes from a visitor.
        visitor.findViewById(R.id.iv_share).performClick();
        assertEquals(visitor.getString(R.string.un_login_for_share), ShadowToast.getTextOfLatestToast());
        // The latest dialog may be null or some other dialog; it only must not be a share dialog.
        assertFalse(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // cancel closes the dialog: nothing shared, no points
        BackendServer server = TestValdaVexApplication.server;
        login("student1", "123456");
        BackendServer.User me = server.user("student1");
        int points = me.points;
        // Rebuilt from the visitor's intent after login, so the same evaluation opens for a
        // logged-in user.
        EvaluateDetailActivity detail = Robolectric.buildActivity(EvaluateDetailActivity.class, visitor.getIntent()).setup().get();
        detail.findViewById(R.id.iv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertFalse(dialog.isShowing());
        // Runs any delayed work before the points are compared.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(points, me.points);
        assertTrue(WeiboShareSDK.SENT.isEmpty() && Tencent.SHARES.isEmpty() && WXAPIFactory.SENT.isEmpty());
    }

    /**
     * Opens the share dialog, taps one platform and requires that the dialog closed itself.
     */
    private static void share(Activity detail, int platform) {
        detail.findViewById(R.id.iv_share).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ShareDialog && dialog.isShowing());
        dialog.findViewById(platform).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The evaluate tab of the main screen lists the public evaluations; a tap on the first opens it. */
    private static EvaluateDetailActivity openFirstEvaluation() {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("tab_evaluate_action"));
        waitLong(() -> main.findViewById(R.id.evaluate_list) != null);
        ListView list = ((PullToRefreshListView) main.findViewById(R.id.evaluate_list)).getRefreshableView();
        View[] row = new View[1];
        waitLong(() -> {
            // Lays the list out at 480 by 4000 pixels on every poll so that rows get child views.
            list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 480, 4000);
            // Takes the first row whose artist name is filled in and skips the rest; the loop
            // stops at that match.
            for (int i = 0; i < list.getChildCount() && row[0] == null; i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tv_artist_name);
                if (name != null && name.getText().length() > 0) {
                    row[0] = list.getChildAt(i);
                }
            }
            return row[0] != null;
        });
        row[0].performClick();
        // The tap only records the start intent, so the detail screen is built from it.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(EvaluateDetailActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(EvaluateDetailActivity.class, next).setup().visible().get();
    }
}
