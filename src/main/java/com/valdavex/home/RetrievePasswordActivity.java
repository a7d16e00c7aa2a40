/*
 * Lets a user reset a password by phone. The user first requests a verification code, which starts
 * a 60-second countdown on the send button, and then submits the phone number, the code and a new
 * password. Each click goes through onClick to a ReqSendActiveCode or ReqRetrievePassword request,
 * and this activity is registered as the listener, so results come back through onUpdate. A failed
 * code request stops the countdown and restores the button. A successful reset opens
 * confirmDialog, whose confirm action sends the phone number and new password onward in an intent.
 */
package com.valdavex.home;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.ActiveCodeOperationType;
import com.valdavex.enums.Event;
import com.valdavex.home.https.ReqRetrievePassword;
import com.valdavex.home.https.ReqSendActiveCode;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.interfaces.TimeCounterCallback;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.TimeCounter;
import com.valdavex.utils.Utils;
import com.valdavex.view.NormalEditView;

/***
 * @Description: 忘记密码界面
 */
public class RetrievePasswordActivity extends BaseActivity<Object> implements
		View.OnClickListener, ReqListener {
	/**
	 * Countdown length in seconds; it is shared by the TimeCounter and the label arithmetic in
	 * counterCallback.
	 */
	private static final int MAXSECONDS = 60;
	private NormalEditView et_phone_number, et_activation_code, et_password_phone;
	private TextView tv_get_identifying_code,tv_submit_phone;
	private ReqSendActiveCode reqGetIdentifyCode;
	private ReqRetrievePassword reqRetrievePassword;
	private TimeCounter timeCounter;
	private ConfirmDialog confirmDialog;
	/**
	 * Keeps the send-code label in step with the TimeCounter started in onClick.
	 */
	private TimeCounterCallback counterCallback = new TimeCounterCallback() {
		@Override
		public void callback(int counter) {
			// Once the reported counter passes MAXSECONDS, the button is re-enabled and its
			// original text is restored.
			if (counter > MAXSECONDS) {
				tv_get_identifying_code.setEnabled(true);
				tv_get_identifying_code.setText(mContext
						.getString(R.string.send_verify_code));
			} else {
				// Shows the seconds left, for example a counter of 15 gives 60 - 15 = 45.
				tv_get_identifying_code.setText(mContext.getString(
						R.string.counter_args, MAXSECONDS - counter));
			}
		}
	};
	/**
	 * Receives the result of confirmDialog, which is created with this callback in
	 * initDataAfterOnCreate.
	 */
	private CallBackInterface callBackInterface = new CallBackInterface() {

		@Override
		public void operation(boolean isSure) {
			if (isSure) {
				Intent intent = new Intent();
				// These keys carry the phone number and the new password, so the next screen can
				// use the just-reset credentials.
				intent.putExtra("user_name", et_phone_number.getContentText());
				intent.putExtra("user_pass", et_password_phone.getContentText());
				Utils.toRightAnimForResult(mContext, intent);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set first because the findViewById lookups in initViewAfterOnCreate only
		// find these views once this layout is in place.
		setContentView(R.layout.retrieve_password_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		et_phone_number = (NormalEditView) findViewById(R.id.et_phone_number);
		tv_get_identifying_code = (TextView) findViewById(R.id.tv_get_identifying_code);
		et_activation_code = (NormalEditView) findViewById(R.id.et_activation_code);
		et_password_phone = (NormalEditView) findViewById(R.id.et_password_phone);
		tv_submit_phone = (TextView) findViewById(R.id.tv_submit_phone);
		tv_get_identifying_code.setOnClickListener(this);
		tv_submit_phone.setOnClickListener(this);
		// The back icon's click arrives in onClick as R.id.iv_left.
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		setTitleStrId(R.string.retrieve_password_title);
	}

	@Override
	public void initDataAfterOnCreate() {
		// Built here so that it already exists when EVENT_RETRIEVE_PASSWORD_SUCCESS calls
		// setButtonText and showDialog.
		confirmDialog = new ConfirmDialog(mContext, callBackInterface, false);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
                Utils.toRightAnim(mContext);
                break;
		case R.id.tv_get_identifying_code:
			String phone_num = et_phone_number.getContentText();
			if (TextUtils.isEmpty(phone_num)) {
				Toast.makeText(mContext, R.string.phone_num_is_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			// The number must be exactly 11 characters long; a 10-digit entry shows the 11-count
			// message and sends nothing.
			if (phone_num.length() != 11) {
				toShow(R.string.phone_num_is_11_count);
				return;
			}
			// Disabled before the request goes out, so repeated taps during the countdown cannot
			// send more codes.
			tv_get_identifying_code.setEnabled(false);
			// A new counter is made on each send, and the field holds it so that onUpdate can stop
			// it on failure.
			timeCounter = new TimeCounter(mContext, counterCallback, MAXSECONDS);
			// 倒计时开始
			timeCounter.start();
			// 网络接口获取验证码
			reqGetIdentifyCode = new ReqSendActiveCode(mContext, phone_num,ActiveCodeOperationType.RETRIVE_PASSWORD);
			reqGetIdentifyCode.addListener(this);
			reqGetIdentifyCode.doWork();
			break;
		case R.id.tv_submit_phone:
			// Only emptiness is checked here, in order: phone number, then code, then password.
			// Only the first empty field is reported.
			String submit_phone_num = et_phone_number.getContentText();
			if (TextUtils.isEmpty(submit_phone_num)) {
				Toast.makeText(mContext, R.string.phone_num_is_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String activation_code = et_activation_code.getContentText();
			if (TextUtils.isEmpty(activation_code)) {
				Toast.makeText(mContext, R.string.phone_identity_code_is_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			String submit_password_phone = et_password_phone.getContentText();
			if (TextUtils.isEmpty(submit_password_phone)) {
				Toast.makeText(mContext, R.string.regist_password_is_empty,
						Toast.LENGTH_SHORT).show();
				return;
			}
			reqRetrievePassword = new ReqRetrievePassword(mContext,submit_phone_num,submit_password_phone,activation_code);
			reqRetrievePassword.addListener(this);
			reqRetrievePassword.doWork();
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch (event) {
		case EVENT_IDENTIFY_CODE_SUCCESS:
			Toast.makeText(mContext, R.string.sent_inactive_code, Toast.LENGTH_SHORT).show();
			break;
		case EVENT_IDENTIFY_CODE_FAIL:
			// timeCounter was assigned before the code request was sent, so it is set by the time
			// this failure arrives.
			timeCounter.stopCounter();
			tv_get_identifying_code.setEnabled(true);
			tv_get_identifying_code.setText(mContext
					.getString(R.string.send_verify_code));
			Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT).show();
			break;
		case EVENT_RETRIEVE_PASSWORD_SUCCESS:
			// The cancel and re-login texts are set just before showing, so the dialog's confirm
			// choice leads to callBackInterface passing on the credentials.
			confirmDialog.setButtonText(mContext.getString(R.string.cancle_text), mContext.getString(R.string.re_login));
			confirmDialog.showDialog(R.string.tip_text, R.string.retrieve_password_success);
			break;
		case EVENT_RETRIEVE_PASSWORD_FAIL:
            // On failure the form is left unchanged, so the user can correct it and submit again.
            Toast.makeText(mContext, req.getFailInfo(), Toast.LENGTH_SHORT).show();
			break;
		}
	}

}
