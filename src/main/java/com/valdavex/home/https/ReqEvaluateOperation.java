/*
 * Asks the server to apply an operation, chosen by an OperationType, to the review identified by
 * reviewid. doWork sends both values as form fields, and the handler maps the response to a
 * success or failure event. Success requires HTTP 200 and an error_code of 0. A non-JSON body, a
 * nonzero code, another status or a transport failure each record a reason in the base request and
 * then fire the failure event. No loading indicator is shown.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.OperationType;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqEvaluateOperation extends Request<Object>{
	
	private String action_url = BASE_URL + "w/modify-review-info";
	private String reviewid;//点评对应的id
	private OperationType operationType;//类型, OperationType

	public ReqEvaluateOperation(Context mContext, String reviewid, OperationType operationType) {
		super(mContext, false);
		this.reviewid = reviewid;
		this.operationType = operationType;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("reviewid", reviewid);
		// The enum's numeric value is sent as text, so a value of 2 becomes the string 2. A null
		// operationType throws here.
		params.put("type", operationType.getValue()+"");
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// The -1 default also covers a JSON body with no error_code, which then takes the
				// failure branch.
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
						notifyListener(Event.EVENT_EVALUATE_OPERATION_FAIL, ReqEvaluateOperation.this);
						return;
					}
					switch (code) {
					case 0:
						notifyListener(Event.EVENT_EVALUATE_OPERATION_SUCCESS, ReqEvaluateOperation.this);
						break;
					default:
						// requestError stores the server code in the base request before listeners
						// hear of the failure.
						requestError(code);
						notifyListener(Event.EVENT_EVALUATE_OPERATION_FAIL, ReqEvaluateOperation.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_EVALUATE_OPERATION_FAIL, ReqEvaluateOperation.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_EVALUATE_OPERATION_FAIL, ReqEvaluateOperation.this);
			}
		});
	}

}
