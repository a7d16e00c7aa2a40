/*
 * Fetches the teacher's personal detail record from the detail endpoint without a loading
 * indicator. On a 200 reply whose error_code is 0, it parses the data object into a
 * TeaPersonalInfo. It also stores the data object's score through global.setTotalScore and fires
 * the success event. Other outcomes fire EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL, and listeners read
 * the model through getInfo.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.teacher.models.TeaPersonalInfo;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 *	老师端-个人信息详情
 */
public class ReqGetTeaPersonalInfo extends Request<Object> {
	
	private String 						action_url = BASE_URL + "a/detail";
	/**
	 * Stays null until a success reply with a data object arrives, unlike the other requests here
	 * that preset an empty model.
	 */
	private TeaPersonalInfo info;

	public ReqGetTeaPersonalInfo(Context mContext) {
		super(mContext, false);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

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
						notifyListener(Event.EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL, ReqGetTeaPersonalInfo.this);
						return;
					}
					
					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						if (jData != null) {
							info = TeaPersonalInfo.parse(jData);
							// optInt gives 0 when score is missing or not numeric, so such a reply
							// sets the total score to 0.
							global.setTotalScore(jData.optInt("score"));
						}
						
						notifyListener(Event.EVENT_TEA_PERSONAL_DETAIL_INFO_SUCCESS, ReqGetTeaPersonalInfo.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL, ReqGetTeaPersonalInfo.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL, ReqGetTeaPersonalInfo.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_TEA_PERSONAL_DETAIL_INFO_FAIL, ReqGetTeaPersonalInfo.this);
			}

		});
		
	}

	/**
	 * May return null even after the success event, when the reply had no data object.
	 */
	public TeaPersonalInfo getInfo() {
		return info;
	}
	
}
