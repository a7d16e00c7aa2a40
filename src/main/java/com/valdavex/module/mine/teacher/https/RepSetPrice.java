/*
 * Sends a new price to the modify-setting endpoint and reports the result to listeners. The
 * constructor keeps the price string, and doWork posts it with the common parameters. The handler
 * shows a loading message while the call runs and parses the JSON reply. It fires
 * EVENT_SET_PRICE_SUCCESS only for a 200 reply whose error_code is 0; every other path fires
 * EVENT_SET_PRICE_FAIL.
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

public class RepSetPrice extends Request<Object> {

	private String 					price;
	private String 					action_url = BASE_URL + "a/modify-setting";
	
	
	public RepSetPrice(Context mContext,String price) {
		super(mContext, true);
		this.price=price;
		
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("price", price);
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoading(R.string.subimt_ing, -1L);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
				case HttpStatus.SC_OK:
					JSONObject json = null;
					// Both this default and the optInt default are -1, so a reply without
					// error_code goes to the failure branch instead of counting as success.
					int code = -1;
					try {
						json = new JSONObject(content);
						code = json.optInt("error_code", -1);				 
					} catch (Exception e) {
						e.printStackTrace();
						// An unparsable body ends here with the exception text as fail info; the
						// return keeps the code switch from running on a null json.
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_SET_PRICE_FAIL, RepSetPrice.this);
						return;
					}

					switch (code) {
					case 0:
						json.optJSONObject("data"); 
						notifyListener(Event.EVENT_SET_PRICE_SUCCESS, RepSetPrice.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_SET_PRICE_FAIL, RepSetPrice.this);
						break;
					}
					break;

				default:
					// A status other than 200 that still reaches onSuccess is reported as an HTTP
					// failure.
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_SET_PRICE_FAIL, RepSetPrice.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_SET_PRICE_FAIL, RepSetPrice.this);
			}

			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}

		});
		
	}

}
