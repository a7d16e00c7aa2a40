/*
 * Posts a mobile number, a verification code and a new password to the forgot endpoint, then turns
 * the server's reply into a retrieve-password success or fail event. doWork builds the form and
 * adds the common parameters. It then hands an anonymous AsyncHttpResponseHandler to the inherited
 * client, which shows a loading message on start and hides it on finish. Only HTTP 200 with
 * error_code 0 leads to EVENT_RETRIEVE_PASSWORD_SUCCESS. Every other branch records failure
 * details and then notifies EVENT_RETRIEVE_PASSWORD_FAIL once.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 提交验证码和手机号,得到新密码,用户操作
 * 
 */
public class ReqRetrievePassword extends Request<Object> {
	private String action_url = BASE_URL + "w/forgot";
	/**
	 * These public fields are read only when doWork builds the form, so changing them after
	 * construction changes what is sent.
	 */
	public String activation_code;
	public String account_password;
	public String account_name;

	public ReqRetrievePassword(Context mContext, String account_name,
			String account_password, String activation_code) {
		super(mContext, true);
		this.account_name = account_name;
		this.account_password = account_password;
		this.activation_code = activation_code;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		action_url = BASE_URL + "w/forgot";
		// account_name goes out under the key mobile, activation_code under code and
		// account_password under password.
		params.put("mobile", account_name);
		params.put("code", activation_code);
		params.put("password", account_password);
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoading(R.string.subimt_ing, 30000L);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							// The value stays -1 when the body has no integer error_code, so that
							// reply reaches the default branch as requestError(-1).
							int code = -1;
							try {
								JSONObject json = new JSONObject(content);
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(
										Event.EVENT_RETRIEVE_PASSWORD_FAIL,
										ReqRetrievePassword.this);
								return;
							}
							switch (code) {
							case 0: {
								notifyListener(
										Event.EVENT_RETRIEVE_PASSWORD_SUCCESS,
										ReqRetrievePassword.this);
								break;
							}
							// The codes -103, -107 and -108 each get their own string resource as
							// fail info; any other nonzero code falls through to default.
							case -103: {
								setFailInfo(mContext
										.getString(R.string.email_has_registed));
								notifyListener(
										Event.EVENT_RETRIEVE_PASSWORD_FAIL,
										ReqRetrievePassword.this);
								break;
							}
							case -107: {
								setFailInfo(mContext
										.getString(R.string.invalid_active_code));
								notifyListener(
										Event.EVENT_RETRIEVE_PASSWORD_FAIL,
										ReqRetrievePassword.this);
								break;
							}
							case -108: {
								setFailInfo(mContext
										.getString(R.string.active_code_sent_frequency));
								notifyListener(
										Event.EVENT_RETRIEVE_PASSWORD_FAIL,
										ReqRetrievePassword.this);
								break;
							}
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_RETRIEVE_PASSWORD_FAIL,
										ReqRetrievePassword.this);
								break;
							}
							break;
						default:
							// Any status other than 200 that still arrives in onSuccess is
							// reported through requestHttpError rather than being parsed.
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_RETRIEVE_PASSWORD_FAIL,
									ReqRetrievePassword.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_RETRIEVE_PASSWORD_FAIL,
								ReqRetrievePassword.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

				});
	}

}
