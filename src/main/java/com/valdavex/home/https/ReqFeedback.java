/*
 * Submits the user's feedback text to the advice endpoint as the content field. A submitting
 * message is shown in onStart and hidden in onFinish whatever the outcome. A success event fires
 * only for HTTP 200 with error_code 0. Otherwise the base request stores the reason and a failure
 * event fires.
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

public class ReqFeedback extends Request<Object>{
	
	private String action_url = BASE_URL + "w/advice";
	private String text;

	public ReqFeedback(Context mContext, String text) {
		super(mContext, true);
		this.text = text;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", text);
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// Shows the submitting message unconditionally. The true passed to super is not
				// checked here.
				showLoading(R.string.feed_badk_submit_ing, -1);
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				int code=-1;
				switch (statusCode) {
				case HttpStatus.SC_OK:
					JSONObject json = null;
					try {
						json = new JSONObject(content);
						code = json.optInt("error_code",-1);
					}  catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_FEED_BACK_FAIL, ReqFeedback.this);
						// The return skips the code switch, but onFinish still follows from the
						// library and hides the indicator.
						return;
					}
					switch (code) {
					case 0:
						notifyListener(Event.EVENT_FEED_BACK_SUCCESS, ReqFeedback.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_FEED_BACK_FAIL, ReqFeedback.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_FEED_BACK_FAIL, ReqFeedback.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_FEED_BACK_FAIL, ReqFeedback.this);
			}
			
			@Override
			public void onFinish() {
				// Unconditional, to match the unconditional showLoading in onStart.
				hideLoading();
				super.onFinish();
			}
		});
	}

}
