/*
 * Posts one work id to a/deny-score to refuse scoring it and notifies listeners with the refuse
 * success or fail event, showing a loading indicator during the call. HTTP 200 with error_code 0
 * is the only success. A JSON parse error, any other code, a non-200 status or a transport failure
 * each lead to one fail notification after the matching error info has been stored.
 */
package com.valdavex.module.score.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 拒绝评分
 */
public class ReqRefuseScoring extends Request<TeacherArtistModel> {
	private String action_url = BASE_URL + "a/deny-score";

	/**
	 * Public and read only when doWork builds the parameters, so changing it after construction
	 * but before doWork changes which work is sent.
	 */
	public String work_id;

	public ReqRefuseScoring(Context mContext, String work_id) {
		super(mContext, true);
		this.work_id = work_id;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent under the key "workid"; a null work_id goes into the map as it is.
		params.put("workid", work_id);
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {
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
								// An absent error_code becomes -1 and is therefore treated as a
								// server error.
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_REFUSE_SCORE_FAIL,
										ReqRefuseScoring.this);
								// Stops here so the code switch below never runs on a null json.
								return;
							}
							switch (code) {
							case 0:
								notifyListener(
										Event.EVENT_REFUSE_SCORE_SUCCESS,
										ReqRefuseScoring.this);
								break;
							default:
								requestError(code);
								notifyListener(Event.EVENT_REFUSE_SCORE_FAIL,
										ReqRefuseScoring.this);
								break;
							}
							break;

						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_REFUSE_SCORE_FAIL,
									ReqRefuseScoring.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_REFUSE_SCORE_FAIL,
								ReqRefuseScoring.this);
					}

					@Override
					public void onFinish() {
						// Runs after success or failure alike, closing the indicator that onStart
						// opened.
						hideLoading();
						super.onFinish();
					}
				});
	}
}
