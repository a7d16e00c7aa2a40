/*
 * Tells the server at a/deny-review that the teacher declines a review, identified by its review
 * id, and turns the response into a refuse-evaluate success or fail event for listeners. doWork
 * posts the id plus the common parameters, and only error_code 0 counts as success. A non-200
 * status, an unparsable body, any other code or a transport failure all give the fail event, and a
 * loading indicator stays up while the request runs.
 */
package com.valdavex.module.mine.teacher.https;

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
 *	老师端-拒绝点评
 */
public class ReqRefuseEvaluating extends Request<Object> {

	private String 					action_url = BASE_URL + "a/deny-review";
	private String reviewId;

	public ReqRefuseEvaluating(Context mContext, String reviewId) {
		super(mContext, true);
		this.reviewId = reviewId;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The review id goes out under the key "reviewid".
		params.put("reviewid", reviewId);
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoading();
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
						// A missing error_code defaults to -1 and so takes the fail branch.
						code = json.optInt("error_code", -1);				 
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_REFUSE_EVALUATE_FAIL, ReqRefuseEvaluating.this);
						return;
					}
					
					switch (code) {
					case 0:
						notifyListener(Event.EVENT_REFUSE_EVALUATE_SUCCESS, ReqRefuseEvaluating.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_REFUSE_EVALUATE_FAIL, ReqRefuseEvaluating.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_REFUSE_EVALUATE_FAIL, ReqRefuseEvaluating.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Transport failures with no usable response arrive here instead of onSuccess;
				// setOnFailure records the error before the fail event goes out.
				setOnFailure(error, content);
				notifyListener(Event.EVENT_REFUSE_EVALUATE_FAIL, ReqRefuseEvaluating.this);
			}

			@Override
			public void onFinish() {
				// Runs after success and failure alike, closing the indicator opened in onStart.
				hideLoading();
				super.onFinish();
			}

		});
		
	}
	
}
