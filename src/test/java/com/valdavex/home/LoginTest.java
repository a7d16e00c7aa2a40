/*
 * Drives the account screens through Robolectric against the BackendServer kept by
 * TestValdaVexApplication, and checks which screen each path starts and what it leaves in
 * SharePreManager and Global. Screens helpers press buttons and wait for answers from requests
 * that finish off the main thread. AppTestSupport.login sets up an earlier session without the
 * screen. Each test then reads the server's user records to confirm the stored token, third-party
 * openid and account count.
 */
package com.valdavex.home;

import android.app.Application;
import android.content.Intent;

import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.RoleType;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.mine.teacher.MineTeacherFrag;
import com.valdavex.utils.SharePreManager;
import com.valdavex.weibo.AccessTokenKeeper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.home.Screens.assertStarted;
import static com.valdavex.home.Screens.click;
import static com.valdavex.home.Screens.clickForToast;
import static com.valdavex.home.Screens.type;
import static com.valdavex.home.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log in with account and password, with QQ and Weibo, and "just look". */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * This is the server instance the app's requests reach, so the tests can read the user records
     * that logins create or change.
     */
    private final BackendServer server = TestValdaVexApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void accountLoginFromTheMineTabReturnsToMainOnTheMineTab() {
        login("student1", "123456"); // an earlier user, whose id Global has read
        assertEquals(server.user("student1").id, Global.getInstance(app).getUser_id());
        // The stored session now reads as logged out while Global still holds student1's id. The
        // mine tab must therefore open LoginActivity, and the later id check shows that the new
        // login replaced the old id.
        SharePreManager.setBoolean("user_is_login", false, true);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_item_five);
        // The login screen is built from the intent that the mine tab started, so any extras it
        // carries reach LoginActivity as they would at runtime.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        type(login, R.id.et_user_name, "teacher1");
        type(login, R.id.et_user_pass, "123456");
        click(login, R.id.tv_login);
        // The login answer arrives asynchronously, so the next start is polled for rather than
        // read at once.
        Intent next = waitForStart(login);
        assertStarted(MainActivity.class, next);
        // Clear-top with single-top brings back the existing MainActivity instead of stacking a
        // new one. That is why the same main instance then shows the teacher's mine tab.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP, next.getFlags());
        assertTrue(login.isFinishing());
        StartAndMainTest.assertTab(main, MineTeacherFrag.class, R.id.tv_item_five);

        BackendServer.User teacher = server.user("teacher1");
        // The server keeps the device token that was sent with the successful login.
        assertEquals("test-device-1", teacher.token);
        assertEquals(teacher.id, Global.getInstance(app).getUser_id());
        assertTrue(SharePreManager.getBoolean("user_is_login", false, true));
        // Account login stores role 1 and login type 1. The QQ and Weibo test expects login types
        // 2 and 3, and Global derives TEACHER from the stored role.
        assertEquals(1, SharePreManager.getInt("role_is_teacher", -1, true));
        assertEquals(RoleType.TEACHER, Global.getInstance(app).getRoleType());
        assertEquals(1, SharePreManager.getInt("login_type", 0, true));
    }

    @Test
    public void loginChecksItsFieldsAndShowsAWrongPassword() {
        // Only the first failing check shows: with both fields empty only the name toast appears.
        // The password is then checked, and only after that does the server judge the pair.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        clickForToast(login, R.id.tv_login, login.getString(R.string.user_name_is_emtpy));
        type(login, R.id.et_user_name, "student1");
        clickForToast(login, R.id.tv_login, login.getString(R.string.user_pass_is_emtpy));
        type(login, R.id.et_user_pass, "1234567");
        clickForToast(login, R.id.tv_login, login.getString(R.string.user_name_not_match_password)); // -109
        // An unknown account gets the same toast as a wrong password, so the screen does not
        // reveal which accounts exist.
        type(login, R.id.et_user_name, "nobody");
        type(login, R.id.et_user_pass, "123456");
        clickForToast(login, R.id.tv_login, login.getString(R.string.user_name_not_match_password));
        // After four refused attempts nothing was started, the screen is still open, no login flag
        // is set, and student1's server token is empty.
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(SharePreManager.getBoolean("user_is_login", false, true));
        assertEquals("", server.user("student1").token);
    }

    @Test
    public void qqAndWeiboSignInLogInThroughThirdLogin() {
        // Baseline count, so the test checks only the accounts it adds itself.
        int accounts = server.users.size();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_tencent_login);
        assertStarted(FirstLoginActivity.class, waitForStart(login)); // a new account has not shared yet
        // The new account is found through the user id the app saved. Its account name is "qq_"
        // plus the QQ openid, and its third type is 0, where Weibo gets 1 below.
        BackendServer.User qq = server.byId(SharePreManager.getString("user_id", "", true));
        assertEquals(0, qq.thirdType);
        assertEquals("qq_" + qq.thirdOpenid, qq.account);
        assertEquals("test-device-1", qq.token);
        assertEquals(2, SharePreManager.getInt("login_type", 0, true));
        assertEquals(RoleType.STUDENT, Global.getInstance(app).getRoleType());

        // the same QQ user again: the same account
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A second QQ sign-in must reuse the account: the same saved id, and still only one
        // account added.
        click(login, R.id.tv_tencent_login);
        waitForStart(login);
        assertEquals(qq.id, SharePreManager.getString("user_id", "", true));
        assertEquals(accounts + 1, server.users.size());

        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_sina_login);
        assertStarted(FirstLoginActivity.class, waitForStart(login));
        BackendServer.User weibo = server.byId(SharePreManager.getString("user_id", "", true));
        assertEquals(1, weibo.thirdType);
        // The openid stored on the server is the uid of the Weibo access token the app kept.
        assertEquals(AccessTokenKeeper.readAccessToken(app).getUid(), weibo.thirdOpenid);
        assertEquals(3, SharePreManager.getInt("login_type", 0, true));
        assertEquals(accounts + 2, server.users.size());
    }

    @Test
    public void justLookOpensMainAsAVisitor() {
        // Starts from a logged-in student, so the visitor role is seen to replace a real one.
        login("student1", "123456");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_just_see);
        // Read directly after the click because "just look" makes no request and starts
        // MainActivity at once.
        assertStarted(MainActivity.class, shadowOf(login).getNextStartedActivity());
        assertTrue(login.isFinishing());
        // A stored role of -1 is what makes Global report VISITOR.
        assertEquals(-1, SharePreManager.getInt("role_is_teacher", 0, true));
        assertEquals(RoleType.VISITOR, Global.getInstance(app).getRoleType());
    }
}
