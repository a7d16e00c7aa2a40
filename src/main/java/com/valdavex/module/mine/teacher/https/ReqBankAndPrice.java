/*
 * Loads the teacher's settings from the setting endpoint into a TeaBankInfo and tells listeners
 * when it is ready. doWork posts only the common parameters and shows a loading indicator from
 * onStart to onFinish. On a 200 reply with error_code 0 it parses the data object and fires
 * EVENT_GET_BANK_INFO_SUCCESS; every other outcome fires EVENT_GET_BANK_INFO_FAIL. Results are
 * read through getTeaBankInfo.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.teacher.models.TeaBankInfo;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 *	老师端-付款信息
 */
public class ReqBankAndPrice extends Request<Object> {
	
	private String 					action_url = BASE_URL + "a/setting";
	/**
	 * Holds an empty TeaBankInfo until a success reply with a data object replaces it, so the
	 * getter does not return null before then.
	 */
	private TeaBankInfo teaBankInfo;

	public ReqBankAndPrice(Context mContext) {
		super(mContext, true);
		teaBankInfo = new TeaBankInfo();
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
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
						code = json.optInt("error_code", -1);				 
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_GET_BANK_INFO_FAIL, ReqBankAndPrice.this);
						return;
					}
					
					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						// A success reply lacking data still fires the success event, leaving the
						// earlier model in place.
						if (jData != null) 
							teaBankInfo = TeaBankInfo.parse(jData);
						
						notifyListener(Event.EVENT_GET_BANK_INFO_SUCCESS, ReqBankAndPrice.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_GET_BANK_INFO_FAIL, ReqBankAndPrice.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_BANK_INFO_FAIL, ReqBankAndPrice.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_BANK_INFO_FAIL, ReqBankAndPrice.this);
			}

			@Override
			public void onFinish() {
				// onFinish runs after both success and failure, so the indicator shown in onStart
				// is removed in either case.
				hideLoading();
				super.onFinish();
			}

		});
		
	}

	public TeaBankInfo getTeaBankInfo() {
		return teaBankInfo;
	}
	
}
