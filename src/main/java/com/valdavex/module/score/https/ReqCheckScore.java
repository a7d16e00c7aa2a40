/*
 * Posts to s/detail with only the common parameters and tells listeners whether the check passed,
 * showing a loading indicator while the call runs. Success is reported only when HTTP 200 carries
 * error_code 0. Unparseable JSON, any other error_code, a non-200 status and a transport failure
 * each report the fail event once. No response field other than error_code is read.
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
 * 检查能否评分
 */
public class ReqCheckScore extends Request<TeacherArtistModel> {
	private String action_url = BASE_URL + "s/detail";

	public ReqCheckScore(Context mContext) {
		super(mContext, true);
	}

	@Override
	public void doWork() {
		// Starts empty, so only what Utils.addCommonParams adds is sent.
		HashMap<String, String> params = new HashMap<String, String>();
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
								// A missing error_code yields -1, which falls to the default
								// branch and is reported as a failure.
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_CHECK_SCORE_FAIL,
										ReqCheckScore.this);
								// Returning skips the code switch, so listeners hear only the
								// parse failure.
								return;
							}
							switch (code) {
							case 0:
								notifyListener(
										Event.EVENT_CHECK_SCORE_SUCCESS,
										ReqCheckScore.this);
								break;
							default:
								requestError(code);
								notifyListener(Event.EVENT_CHECK_SCORE_FAIL,
										ReqCheckScore.this);
								break;
							}
							break;

						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_CHECK_SCORE_FAIL,
									ReqCheckScore.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_CHECK_SCORE_FAIL,
								ReqCheckScore.this);
					}

					@Override
					public void onFinish() {
						// onFinish runs after either outcome, so the indicator opened in onStart
						// is hidden on every path.
						hideLoading();
						super.onFinish();
					}
				});
	}
}
