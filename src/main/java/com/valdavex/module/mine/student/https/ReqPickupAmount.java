/*
 * Submits a money amount to the apply-money endpoint and reports the outcome to listeners as a
 * pick-up-money success or fail event. The constructor stores the amount and always asks the base
 * Request to show loading. doWork posts the amount with the parameters added by
 * Utils.addCommonParams, and the anonymous loopj handler wraps the call in a submitting indicator,
 * parses the JSON reply and chooses the event.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqPickupAmount extends Request<Object> {

	private String action_url = BASE_URL + "a/apply-money";
	private String money;

	public ReqPickupAmount(Context mContext, String money) {
		super(mContext, true);
		this.money = money;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("money", money);
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoading(R.string.subimt_ing, -1);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							JSONObject json = null;
							int code = -1;
							try {
								json = new JSONObject(content);
								// A body without an error_code, or with a non-numeric one, yields
								// -1, so it lands in the failure branch below rather than counting
								// as success.
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_PICK_UP_MONEY_FAIL,
										ReqPickupAmount.this);
								return;
							}

							switch (code) {
							case 0:
								notifyListener(
										Event.EVENT_PICK_UP_MONEY_SUCCESS,
										ReqPickupAmount.this);
								break;
							default:
								// Unlike the other requests in this package, the failure text is
								// taken straight from the server's error_msg, and optString gives
								// an empty string when that field is absent.
								setFailInfo(json.optString("error_msg"));
								notifyListener(Event.EVENT_PICK_UP_MONEY_FAIL,
										ReqPickupAmount.this);
								break;
							}
							break;
						default:
							// A response that reaches onSuccess with any status other than 200 is
							// still treated as a failure.
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_PICK_UP_MONEY_FAIL,
									ReqPickupAmount.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_PICK_UP_MONEY_FAIL,
								ReqPickupAmount.this);
					}

					@Override
					public void onFinish() {
						// loopj calls onFinish after both onSuccess and onFailure, so the
						// indicator shown in onStart is hidden on every path.
						hideLoading();
						super.onFinish();
					}

				});
	}

}
