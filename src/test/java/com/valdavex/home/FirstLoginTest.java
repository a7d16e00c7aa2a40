/*
 * Robolectric tests of the screen that follows a first login. Sharing from it to Weibo or WeChat
 * earns points from the backend server only once, skipping opens MainActivity, and every WeChat
 * share carries a thumbnail. logIn() drives LoginActivity with student1's credentials and returns
 * the intent it started, and that intent decides whether FirstLoginActivity or MainActivity comes
 * next. Shares are counted through the SENT lists of WeiboShareSDK and WXAPIFactory, taken before
 * and after each tap.
 */
package com.valdavex.home;

import android.content.Intent;
import android.os.Looper;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.main.TestValdaVexApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.home.Screens.assertStarted;
import static com.valdavex.home.Screens.click;
import static com.valdavex.home.Screens.clickForToast;
import static com.valdavex.home.Screens.type;
import static com.valdavex.home.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first login offers a share for points (once); skip leads to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FirstLoginTest {

    @Test
    public void firstLoginShareGainsPointsOnceAndSkipOpensMain() {
        BackendServer.User student = TestValdaVexApplication.server.user("student1");
        // The starting points are read first, so the checks below work from the difference rather
        // than a fixed number.
        int points = student.points;
        Intent toFirst = logIn(); // student1 has not shared yet (first_share 1)
        assertStarted(FirstLoginActivity.class, toFirst);
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class, toFirst).setup().get();

        int weiboShares = WeiboShareSDK.SENT.size();
        click(first, R.id.iv_share_to_sina);
        assertEquals(weiboShares + 1, WeiboShareSDK.SENT.size());
        // The app's total and the server's record must both rise by exactly 20.
        waitUntil(() -> Global.getInstance(first).getToatalScore() == points + 20);
        assertEquals(points + 20, student.points);
        assertFalse(student.firstShare);
        ShadowToast.reset();
        // The success toast only shows after time passes, so the clock is moved on 3 seconds after
        // a reset.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(first.getString(R.string.share_success_gain_score_args, 20), ShadowToast.getTextOfLatestToast());

        // the first-share points come once: a second share is sent, the server refuses the points
        int wechatShares = WXAPIFactory.SENT.size();
        clickForToast(first, R.id.iv_share_to_wechat, first.getString(R.string.operation_error));
        assertEquals(wechatShares + 1, WXAPIFactory.SENT.size());
        // The second share is still sent, but the server refuses the points, so the total stays 20
        // above the start.
        assertEquals(points + 20, student.points);

        // The skip text leads to MainActivity and finishes the first-login screen.
        click(first, R.id.tv_right);
        Intent next = shadowOf(first).getNextStartedActivity();
        assertStarted(MainActivity.class, next);
        assertTrue(first.isFinishing());

        // having shared, the next login goes to the main screen
        assertStarted(MainActivity.class, logIn());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // a device's bitmaps: a recycled one cannot be compressed
    public void everyShareFromTheFirstLoginCarriesTheLogoThumbnail() {
        FirstLoginActivity first = Robolectric.buildActivity(FirstLoginActivity.class, logIn()).setup().get();
        int wechatShares = WXAPIFactory.SENT.size();
        click(first, R.id.iv_share_to_wechat);
        click(first, R.id.iv_share_to_wechat);
        assertEquals(wechatShares + 2, WXAPIFactory.SENT.size());
        // Only the second message is checked; it must still carry thumbnail bytes after the first
        // share used the same logo.
        assertTrue(WXAPIFactory.SENT.get(wechatShares + 1).message.thumbData.length > 0);
    }

    private static Intent logIn() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.et_user_name, "student1");
        type(login, R.id.et_user_pass, "123456");
        click(login, R.id.tv_login);
        // Returns the intent the login screen started once it exists, without starting that
        // screen.
        return waitForStart(login);
    }
}
