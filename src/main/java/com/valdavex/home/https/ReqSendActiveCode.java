/*
 * Asks the server to send a verification code to a phone number, tagged with the numeric value of
 * an ActiveCodeOperationType, and reports the outcome as an identify-code event. doWork posts the
 * form with the common parameters through the inherited client. The anonymous handler shows a
 * loading message on start and hides it on finish. Success requires HTTP 200 and error_code 0. A
 * parse failure, a known or unknown error code, a non-200 status and a transport failure each
 * notify EVENT_IDENTIFY_CODE_FAIL exactly once.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.ActiveCodeOperationType;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 发送验证事件
 * 
 */
public class ReqSendActiveCode extends Request<Object> {
	private String action_url = BASE_URL + "w/auth-mobile";
	private String phone_num;
	private ActiveCodeOperationType operationType;

	public ReqSendActiveCode(Context mContext, String phone_num,
			ActiveCodeOperationType operationType) {
		super(mContext, false);
		this.phone_num = phone_num;
		this.operationType = operationType;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("cell_phone", phone_num);
		// getValue() is concatenated with an empty string, so the type is sent as a decimal
		// string.
		params.put("type", operationType.getValue() + "");

		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoading(R.string.send_active_code_ing, -1L);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							// The value stays -1 when error_code is missing or not an integer, and
							// the default branch then reports it as requestError(-1).
							int code = -1;
							try {
								JSONObject json = new JSONObject(content);
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
										ReqSendActiveCode.this);
								return;
							}
							switch (code) {
							case 0: {
								notifyListener(
										Event.EVENT_IDENTIFY_CODE_SUCCESS,
										ReqSendActiveCode.this);
								break;
							}
							// -104 maps to phone_has_registed and -106 to phone_has_not_registed.
							// -108 maps to active_code_sent_frequency, the same mapping
							// ReqRetrievePassword uses.
							case -104: {
								setFailInfo(mContext
										.getString(R.string.phone_has_registed));
								notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
										ReqSendActiveCode.this);
								break;
							}
							case -106: {
								setFailInfo(mContext
										.getString(R.string.phone_has_not_registed));
								notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
										ReqSendActiveCode.this);
								break;
							}
							case -108: {
								setFailInfo(mContext
										.getString(R.string.active_code_sent_frequency));
								notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
										ReqSendActiveCode.this);
								break;
							}
							default:
								requestError(code);
								notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
										ReqSendActiveCode.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
									ReqSendActiveCode.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Transport-level failures skip the status and code checks entirely and go
						// through setOnFailure.
						setOnFailure(error, content);
						notifyListener(Event.EVENT_IDENTIFY_CODE_FAIL,
								ReqSendActiveCode.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

				});
	}

}
