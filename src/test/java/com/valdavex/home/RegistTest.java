/*
 * Covers registration and password retrieval. Both are started from LoginActivity for a result,
 * and both hand the phone and password back into the login fields. Verification codes are read
 * from BackendServer with lastCode, so submissions pass the server's check. Screens.stopCounter
 * ends the 60-second countdown thread before the test moves on. The field-check tests walk the
 * client checks in the order the screens apply them, then trigger the server's refusal codes.
 */
package com.valdavex.home;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.main.TestValdaVexApplication;
import com.valdavex.utils.SharePreManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import backendstub.BackendServer;

import static com.valdavex.AppTestSupport.waitUntil;
import static com.valdavex.home.Screens.assertStarted;
import static com.valdavex.home.Screens.click;
import static com.valdavex.home.Screens.clickForToast;
import static com.valdavex.home.Screens.confirm;
import static com.valdavex.home.Screens.stopCounter;
import static com.valdavex.home.Screens.text;
import static com.valdavex.home.Screens.type;
import static com.valdavex.home.Screens.waitForStart;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Register (code with countdown, protocol) and retrieve password, both handing the account back to Login. */
@RunWith(RobolectricTestRunner.class)
public class RegistTest {

    /**
     * Read to fetch sent codes and to check which accounts and passwords the server holds.
     */
    private final BackendServer server = TestValdaVexApplication.server;

    @Test
    public void registerWithACodeFillsLoginsFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_regist_account);
        // The for-result record carries the request code; registration and retrieval both use
        // REGIST_SUCCESS_RETURN_DATA.
        ShadowActivity.IntentForResult toRegist = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the same start, as the plain list holds it
        assertEquals(Constant.RequestCode.REGIST_SUCCESS_RETURN_DATA, toRegist.requestCode);
        // Built from the started intent so its extras reach RegistActivity as at runtime.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, toRegist.intent).setup().get();

        // The protocol screen opens with the protocol text as its title, and its left icon
        // finishes it.
        click(regist, R.id.tv_protocol);
        Intent toProtocol = shadowOf(regist).getNextStartedActivity();
        assertStarted(RegistProtocolActivity.class, toProtocol);
        Activity protocol = Robolectric.buildActivity(RegistProtocolActivity.class, toProtocol).setup().get();
        assertEquals(protocol.getString(R.string.regist_protocol_text), text(protocol, R.id.tv_title));
        click(protocol, R.id.iv_left);
        assertTrue(protocol.isFinishing());

        // submit is usable only with the protocol ticked
        assertFalse(regist.findViewById(R.id.tv_submit_phone).isEnabled());
        // Ticking the protocol enables submit; before that the button is disabled, not merely
        // refused by a toast.
        click(regist, R.id.tv_has_read_protocol_phone);
        assertTrue(regist.findViewById(R.id.tv_submit_phone).isEnabled());

        String phone = "13800000099";
        // An 11-digit number, which passes the length check that rejects the 10-digit number in
        // the next test.
        type(regist, R.id.et_phone_number, phone);
        clickForToast(regist, R.id.tv_get_identifying_code, regist.getString(R.string.sent_inactive_code));
        TextView codeButton = regist.findViewById(R.id.tv_get_identifying_code);
        assertFalse(codeButton.isEnabled());
        // The first countdown tick shows 59 through counter_args. Waiting for it proves the
        // counter thread runs before it is stopped.
        waitUntil(() -> regist.getString(R.string.counter_args, 59).equals(codeButton.getText().toString()));
        stopCounter(regist);

        type(regist, R.id.et_nickname_phone, "Xiao Ming");
        // lastCode returns the code the server sent to this phone, so the server accepts the
        // registration.
        type(regist, R.id.et_activation_code, server.lastCode(phone));
        type(regist, R.id.et_password_phone, "abcdef");
        click(regist, R.id.tv_submit_phone);
        // The screen finishes with RESULT_OK only after the success dialog is confirmed.
        confirm(regist.getString(R.string.regist_success));
        assertTrue(regist.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(regist).getResultCode());
        // The server indexes the new account by its phone number, with the nickname and password
        // as typed.
        BackendServer.User user = server.user(phone);
        assertEquals("Xiao Ming", user.nickname);
        assertEquals("abcdef", user.password);

        // Delivers the register screen's result intent to LoginActivity as the system would.
        // Robolectric finds the request code from the intent that was started.
        shadowOf(login).receiveResult(toRegist.intent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
        assertEquals(phone, text(login, R.id.et_user_name));
        assertEquals("abcdef", text(login, R.id.et_user_pass));
        click(login, R.id.tv_login);
        // A freshly registered account goes to FirstLoginActivity after its first login, and its
        // id is the one saved.
        assertStarted(FirstLoginActivity.class, waitForStart(login));
        assertEquals(user.id, SharePreManager.getString("user_id", "", true));
    }

    @Test
    public void registerChecksItsFieldsAndTheServersCodes() throws Exception {
        // RegistActivity is built on its own here; its checks do not depend on being started from
        // login.
        RegistActivity regist = Robolectric.buildActivity(RegistActivity.class).setup().get();
        TextView codeButton = regist.findViewById(R.id.tv_get_identifying_code);
        clickForToast(regist, R.id.tv_get_identifying_code, regist.getString(R.string.phone_num_is_empty));
        // Ten digits are refused for length before any request is made.
        type(regist, R.id.et_phone_number, "1380000008");
        clickForToast(regist, R.id.tv_get_identifying_code, regist.getString(R.string.phone_num_is_11_count));
        type(regist, R.id.et_phone_number, "13900000001"); // teacher1's phone: -104
        clickForToast(regist, R.id.tv_get_identifying_code, regist.getString(R.string.phone_has_registed));
        // After the server refuses, the button stays enabled with its original label, so no
        // countdown began.
        assertTrue(codeButton.isEnabled());
        assertEquals(regist.getString(R.string.send_verify_code), codeButton.getText().toString());

        click(regist, R.id.tv_has_read_protocol_phone);
        // With the protocol ticked, submit checks the fields in order: nickname, phone, code,
        // password, then password length.
        clickForToast(regist, R.id.tv_submit_phone, regist.getString(R.string.nickname_is_empty));
        type(regist, R.id.et_nickname_phone, "Xiao Hong");
        // Clearing the phone after filling the nickname shows that the phone is checked second.
        type(regist, R.id.et_phone_number, "");
        clickForToast(regist, R.id.tv_submit_phone, regist.getString(R.string.phone_num_is_empty));
        String phone = "13800000088";
        type(regist, R.id.et_phone_number, phone);
        clickForToast(regist, R.id.tv_submit_phone, regist.getString(R.string.phone_identity_code_is_empty));
        type(regist, R.id.et_activation_code, "000000");
        clickForToast(regist, R.id.tv_submit_phone, regist.getString(R.string.regist_password_is_empty));
        // Five characters are refused and six pass the client check, so the next toast comes from
        // the server.
        type(regist, R.id.et_password_phone, "12345");
        clickForToast(regist, R.id.tv_submit_phone, regist.getString(R.string.invalid_password_length));
        type(regist, R.id.et_password_phone, "123456");
        clickForToast(regist, R.id.tv_submit_phone, regist.getString(R.string.invalid_active_code)); // -107
        // The rejected code created no account.
        assertNull(server.user(phone));

        // a second code within 60 s, asked from a new register screen: -108
        clickForToast(regist, R.id.tv_get_identifying_code, regist.getString(R.string.sent_inactive_code));
        // The first send succeeded here, so its countdown thread is stopped before a second screen
        // is built.
        stopCounter(regist);
        // A new screen has no countdown of its own, so only the server's rate limit refuses the
        // second request, and the button stays enabled afterwards.
        RegistActivity again = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(again, R.id.et_phone_number, phone);
        clickForToast(again, R.id.tv_get_identifying_code, again.getString(R.string.active_code_sent_frequency));
        assertTrue(again.findViewById(R.id.tv_get_identifying_code).isEnabled());
    }

    @Test
    public void retrievePasswordSetsANewOneAndFillsLoginsFields() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tv_forget_password);
        // Retrieval uses the same request code as registration, so login handles both results in
        // the same way.
        ShadowActivity.IntentForResult toRetrieve = shadowOf(login).getNextStartedActivityForResult();
        shadowOf(login).getNextStartedActivity(); // the same start, as the plain list holds it
        assertEquals(Constant.RequestCode.REGIST_SUCCESS_RETURN_DATA, toRetrieve.requestCode);
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class, toRetrieve.intent).setup().get();

        String phone = "13700000011"; // student1's phone
        type(retrieve, R.id.et_phone_number, phone);
        clickForToast(retrieve, R.id.tv_get_identifying_code, retrieve.getString(R.string.sent_inactive_code));
        assertFalse(retrieve.findViewById(R.id.tv_get_identifying_code).isEnabled()); // no second code while it counts
        stopCounter(retrieve);
        // The code the server just sent to student1's phone.
        type(retrieve, R.id.et_activation_code, server.lastCode(phone));
        type(retrieve, R.id.et_password_phone, "654321");
        click(retrieve, R.id.tv_submit_phone);
        // RESULT_OK is set only after the success dialog is confirmed, and the server already
        // holds the new password.
        confirm(retrieve.getString(R.string.retrieve_password_success));
        assertEquals(Activity.RESULT_OK, shadowOf(retrieve).getResultCode());
        assertEquals("654321", server.user("student1").password);

        // Delivers the retrieve result to LoginActivity, which fills the phone and the new
        // password.
        shadowOf(login).receiveResult(toRetrieve.intent, Activity.RESULT_OK, shadowOf(retrieve).getResultIntent());
        assertEquals(phone, text(login, R.id.et_user_name));
        assertEquals("654321", text(login, R.id.et_user_pass));
        // A successful login with the new password saves student1's id.
        click(login, R.id.tv_login);
        waitForStart(login);
        assertEquals(server.user("student1").id, SharePreManager.getString("user_id", "", true));
    }

    @Test
    public void retrievePasswordChecksItsFieldsAndTheServersCodes() {
        // Requesting a code checks emptiness, then length (9 digits is refused), and then asks the
        // server whether the phone is registered.
        RetrievePasswordActivity retrieve = Robolectric.buildActivity(RetrievePasswordActivity.class).setup().get();
        clickForToast(retrieve, R.id.tv_get_identifying_code, retrieve.getString(R.string.phone_num_is_empty));
        type(retrieve, R.id.et_phone_number, "137000000");
        clickForToast(retrieve, R.id.tv_get_identifying_code, retrieve.getString(R.string.phone_num_is_11_count));
        type(retrieve, R.id.et_phone_number, "13800000077");
        clickForToast(retrieve, R.id.tv_get_identifying_code, retrieve.getString(R.string.phone_has_not_registed)); // -106
        // After the refusal no countdown runs, so the button stays enabled.
        assertTrue(retrieve.findViewById(R.id.tv_get_identifying_code).isEnabled());

        type(retrieve, R.id.et_phone_number, "");
        // Submit checks the phone, the code and the password in that order before the server
        // rejects the code.
        clickForToast(retrieve, R.id.tv_submit_phone, retrieve.getString(R.string.phone_num_is_empty));
        type(retrieve, R.id.et_phone_number, "13700000011");
        clickForToast(retrieve, R.id.tv_submit_phone, retrieve.getString(R.string.phone_identity_code_is_empty));
        type(retrieve, R.id.et_activation_code, "000000");
        clickForToast(retrieve, R.id.tv_submit_phone, retrieve.getString(R.string.regist_password_is_empty));
        type(retrieve, R.id.et_password_phone, "654321");
        clickForToast(retrieve, R.id.tv_submit_phone, retrieve.getString(R.string.invalid_active_code)); // -107
        // The rejected code left student1's password unchanged.
        assertEquals("123456", server.user("student1").password);
    }
}
