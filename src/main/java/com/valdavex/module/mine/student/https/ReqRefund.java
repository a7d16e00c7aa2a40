/*
 * Asks the server to refund an order, sending the order number and the reason text, and reports
 * the outcome as a refund success or fail event. The constructor keeps both strings and always
 * enables loading. doWork posts them with the common parameters, and the loopj handler shows a
 * refunding indicator on start and hides it on finish. Parse errors, non-zero error codes, non-200
 * statuses and transport failures all lead to the same fail event.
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

public class ReqRefund extends Request<Object> {

	private String action_url = BASE_URL + "s/refund";
	/**
	 * Sent under the keys order_num and reason respectively.
	 */
	private String order_num, refund_reason;

	public ReqRefund(Context mContext, String order_num, String refund_reason) {
		super(mContext, true);
		this.order_num = order_num;
		this.refund_reason = refund_reason;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("order_num", order_num);
		params.put("reason", refund_reason);
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoading(R.string.refund_ing, -1);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							int code = -1;
							try {
								JSONObject json = new JSONObject(content);
								// Only the error code is read, so the JSON object is scoped to the
								// try block; no other field of the reply is used.
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_REFOUND_FAIL,
										ReqRefund.this);
								return;
							}

							switch (code) {
							case 0:
								notifyListener(Event.EVENT_REFOUND_SUCCESS,
										ReqRefund.this);
								break;
							default:
								// Non-zero codes, including the -1 fallback for a missing or
								// non-numeric error_code, go to the base class's requestError
								// before listeners get the fail event.
								requestError(code);
								notifyListener(Event.EVENT_REFOUND_FAIL,
										ReqRefund.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_REFOUND_FAIL,
									ReqRefund.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Transport-level failures go through setOnFailure rather than the status
						// or code paths, yet produce the same fail event.
						setOnFailure(error, content);
						notifyListener(Event.EVENT_REFOUND_FAIL,
								ReqRefund.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

				});
	}

}
