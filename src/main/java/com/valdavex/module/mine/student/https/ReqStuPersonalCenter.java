/*
 * Fetches the student's personal-center data from the student-nav endpoint and keeps it for
 * listeners to read through getCenterInfo. doWork posts only the common parameters, adding none
 * specific to this request. On a 200 reply with error_code 0, the data object is parsed into a
 * StudentCenterInfo and the success event is sent; every other outcome sends the fail event. The
 * loading indicator is shown and hidden only when the caller passed showLoading as true.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.student.models.StudentCenterInfo;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 学生个人中心模块
 * 
 */

public class ReqStuPersonalCenter extends Request<Object> {

	/**
	 * Stays null until a successful reply carrying a data object is parsed, and it is not reset on
	 * a later failure, so an earlier result remains readable.
	 */
	private StudentCenterInfo centerInfo;
	private String action_url = BASE_URL + "s/student-nav";

	public ReqStuPersonalCenter(Context mContext, boolean showLoading) {
		super(mContext, showLoading);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						if (showLoading) {
							showLoading();
						}
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							// Declared outside the try so the success branch can read the data
							// object after parsing.
							JSONObject json = null;
							int code = -1;
							try {
								json = new JSONObject(content);
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(
										Event.EVENT_STU_PERSONAL_CENTER_FAIL,
										ReqStuPersonalCenter.this);
								return;
							}

							switch (code) {
							case 0:
								JSONObject jData = json.optJSONObject("data");
								// A missing or non-object data field is tolerated: the success
								// event is still sent and centerInfo keeps its previous value,
								// which is null on the first call.
								if (jData != null)
									centerInfo = StudentCenterInfo.parse(jData);

								notifyListener(
										Event.EVENT_STU_PERSONAL_CENTER_SUCCESS,
										ReqStuPersonalCenter.this);
								break;
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_STU_PERSONAL_CENTER_FAIL,
										ReqStuPersonalCenter.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(
									Event.EVENT_STU_PERSONAL_CENTER_FAIL,
									ReqStuPersonalCenter.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_STU_PERSONAL_CENTER_FAIL,
								ReqStuPersonalCenter.this);
					}

					@Override
					public void onFinish() {
						// Mirrors the condition in onStart, so hideLoading is called only when
						// showLoading was.
						if (showLoading) {
							hideLoading();
						}
						super.onFinish();
					}

				});
	}

	/**
	 * Meaningful after the success event; before that, or if the reply had no data, it returns
	 * null or an earlier result.
	 */
	public StudentCenterInfo getCenterInfo() {
		return centerInfo;
	}

}
