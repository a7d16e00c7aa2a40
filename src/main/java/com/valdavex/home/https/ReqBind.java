/*
 * Sends the device token, a fixed type field and the stored user id to the device-token endpoint.
 * doWork posts the form asynchronously, and the handler turns the outcome into a success or
 * failure event. Success requires HTTP 200 and a JSON error_code of 0. Before each failure event
 * the base Request records the cause: setFailInfo for an unparsable body, requestError for a
 * nonzero code, requestHttpError for other statuses, and setOnFailure for transport errors.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqBind extends Request<Object>{
	
	private String action_url = BASE_URL + "w/device-token";
	private String deviceToken;

	public ReqBind(Context mContext, String deviceToken) {
		// false is passed for the loading flag, and this handler also has no onStart or onFinish
		// that would show an indicator.
		super(mContext, false);
		this.deviceToken = deviceToken;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("device_token", deviceToken);
		params.put("type", "1");
		// USER_ID falls back to null when nothing is stored, so the map can carry a null user_id
		// value.
		params.put("user_id", SharePreManager.getString(SharePreManager.PublicProperty.USER_ID, null, true));
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				// Starts at -1, the same default optInt uses, so a body without error_code takes
				// the failure branch.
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
						notifyListener(Event.EVENT_UMENG_DEVICE_TOKEN_FAIL, ReqBind.this);
						// The early return keeps the code switch below from running after a parse
						// failure, which would otherwise fire a second event.
						return;
					}
					switch (code) {
					case 0:
						notifyListener(Event.EVENT_UMENG_DEVICE_TOKEN_SUCCESS, ReqBind.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_UMENG_DEVICE_TOKEN_FAIL, ReqBind.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_UMENG_DEVICE_TOKEN_FAIL, ReqBind.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_UMENG_DEVICE_TOKEN_FAIL, ReqBind.this);
			}
		});
	}

}
