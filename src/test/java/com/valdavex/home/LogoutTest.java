/*
 * Checks the two ways a session ends. A Settings logout clears the local login state, revokes the
 * server token and signs out of Weibo. A request answered with the logged-in-elsewhere code
 * instead offers a re-login dialog. Setup goes through the real login screen or
 * AppTestSupport.login. The tests then poll the shared BackendServer and SharePreManager, because
 * logout requests finish asynchronously. logInFromAnotherDevice posts a signed form straight to
 * the server, which replaces the account's token without going through the app.
 */
package com.valdavex.home;

import android.app.Application;
import android.content.Intent;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.RoleType;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.module.mine.SettingActivity;
import com.valdavex.utils.SharePreManager;
import com.valdavex.weibo.AccessTokenKeeper;
import com.valdavex.weibo.LogoutAPI;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.login;
import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.home.Screens.assertStarted;
import static com.valdavex.home.Screens.click;
import static com.valdavex.home.Screens.confirm;
import static com.valdavex.home.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Log out in Settings, and the re-login dialog after the account logged in on another device (-300). */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {

    /**
     * The same server the app talks to, read directly to see whether the user's token was cleared.
     */
    private final BackendServer server = TestValdaVexApplication.server;
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void logoutInSettingsClearsTheLoginAndOpensLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Weibo login is used so that logout must also revoke a Weibo token, which
        // SsoHandler.LIVE_TOKENS tracks while it is live.
        click(login, R.id.tv_sina_login);
        waitForStart(login);
        BackendServer.User user = server.byId(SharePreManager.getString("user_id", "", true));
        Oauth2AccessToken weibo = AccessTokenKeeper.readAccessToken(app);
        assertTrue(SsoHandler.LIVE_TOKENS.contains(weibo.getToken()));
        // Building MainActivity sends the device token. The wait ensures the sent flag is set, so
        // logout has a true value to clear.
        Robolectric.buildActivity(MainActivity.class).setup();
        waitUntil(() -> SharePreManager.getBoolean("sent_device_token", false, true));

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Nothing starts until the confirm dialog is answered, so the started intent is read only
        // after confirm.
        click(setting, R.id.tv_logout);
        confirm(setting.getString(R.string.logout_content));
        Intent next = shadowOf(setting).getNextStartedActivity();
        assertStarted(LoginActivity.class, next);
        // Clear-task with new-task empties the back stack, so back from the login screen cannot
        // return to a logged-in screen.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
        assertTrue(setting.isFinishing());
        // The server clears the token only when the logout request arrives, hence the poll.
        waitUntil(() -> user.token.isEmpty()); // w/logout
        // These reads default to true, so they pass only if logout stored false rather than just
        // removing the key.
        assertFalse(SharePreManager.getBoolean("user_is_login", true, true));
        assertFalse(SharePreManager.getBoolean("sent_device_token", true, true));
        assertEquals(-1, SharePreManager.getInt("role_is_teacher", 0, true));
        assertEquals(RoleType.VISITOR, Global.getInstance(app).getRoleType());
        waitUntil(() -> !AccessTokenKeeper.readAccessToken(app).isSessionValid()); // Weibo signed out too
        assertFalse(SsoHandler.LIVE_TOKENS.contains(weibo.getToken()));

        // Weibo refuses to revoke the same token again
        AtomicReference<Object> again = new AtomicReference<>();
        // Logs out again with the token that was already revoked. Both callbacks fill the
        // reference, so the wait ends whichever one runs, and the type then shows which one it
        // was.
        new LogoutAPI(app, "YOUR_SINA_APP_KEY", weibo).logout(new RequestListener() {
            @Override
            public void onComplete(String response) {
                again.set(response);
            }

            @Override
            public void onWeiboException(WeiboException e) {
                again.set(e);
            }
        });
        waitUntil(() -> again.get() != null);
        assertTrue(again.get() instanceof WeiboException);
    }

    @Test
    public void requestAnsweringLoggedInElsewhereOffersReLogin() throws Exception {
        // The first login gives this device's token to the server, and the helper then overwrites
        // it.
        login("student1", "123456");
        logInFromAnotherDevice("student1", "123456");
        // The server now holds the other device's token, so this device's next request is refused.
        assertEquals("other-device", server.user("student1").token);

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_item_five); // the student centre asks s/detail: -300
        // The dialog must be confirmed first; the login flag is already false when LoginActivity
        // is started.
        confirm(main.getString(R.string.relogin_text));
        assertFalse(SharePreManager.getBoolean("user_is_login", true, true));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertStarted(LoginActivity.class, next);
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags());
    }

    /** Another phone logs in to the same account (its own device token), as the app's w/login does. */
    private void logInFromAnotherDevice(String account, String password) throws Exception {
        // A LinkedHashMap keeps insertion order, so the form body lists the parameters in the
        // order they were given to sign.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("account", account);
        params.put("user_pass", password);
        params.put("uid", "");
        // The current time in milliseconds goes into the signed parameters.
        params.put("time", String.valueOf(System.currentTimeMillis()));
        params.put("token", "other-device");
        // The signature is computed over the map before "sign" is added, so it is never part of
        // its own input.
        params.put("sign", BackendServer.sign("/app/w/login", params));
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            // Puts "&" before every pair except the first and URL-encodes only the values, as
            // UTF-8. For example: account=student1&user_pass=123456&uid=&time=….
            body.append(body.length() == 0 ? "" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue(), "UTF-8"));
        }
        // Goes over HTTPS to the loopback address on the port the server reports.
        HttpURLConnection http = (HttpURLConnection) new URL("https://127.0.0.1:" + server.port() + "/app/w/login").openConnection();
        http.setRequestMethod("POST");
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // Try-with-resources closes the request body before the response is read, which completes
        // the POST.
        try (OutputStream out = http.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Success is recognised only by an error_code of 0 in the response text; any other code
        // fails the test here.
        assertTrue(new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8).contains("\"error_code\":0"));
    }
}
