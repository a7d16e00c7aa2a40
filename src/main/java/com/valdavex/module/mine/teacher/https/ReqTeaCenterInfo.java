/*
 * Fetches the teacher's personal-center summary from a/expert-nav and keeps the parsed
 * TeacherCenterInfo for listeners to read. doWork posts only the common parameters. On error_code
 * 0 the "data" object is parsed into simpleInfo before the success event, so a listener handling
 * EVENT_TEA_PERSONAL_SIMPLE_INFO_SUCCESS can call getTeacherSimpleInfo. Whether a loading
 * indicator is shown is chosen at construction.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.teacher.models.TeacherCenterInfo;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 老师个人中心模块(收益、各菜单的文字和新消息数)
 * 
 */
public class ReqTeaCenterInfo extends Request<Object> {

	/**
	 * Overwritten only by a successful response that has data; a later failed call leaves the
	 * previous value in place.
	 */
	private TeacherCenterInfo simpleInfo;
	private String action_url = BASE_URL + "a/expert-nav";

	/**
	 * showLoading controls the indicator; onStart and onFinish test the same flag.
	 */
	public ReqTeaCenterInfo(Context mContext, boolean showLoading) {
		super(mContext, showLoading);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Only the common parameters are sent.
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
							JSONObject json = null;
							int code = -1;
							try {
								json = new JSONObject(content);
								// A missing error_code gives -1, which falls to the fail branch.
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(
										Event.EVENT_TEA_PERSONAL_SIMPLE_INFO_FAIL,
										ReqTeaCenterInfo.this);
								return;
							}

							switch (code) {
							case 0:
								JSONObject jData = json.optJSONObject("data");
								// With code 0 but no "data" object, success is still reported
								// while simpleInfo keeps its previous value, which is null on the
								// first call.
								if (jData != null)
									simpleInfo = TeacherCenterInfo.parse(jData);

								notifyListener(
										Event.EVENT_TEA_PERSONAL_SIMPLE_INFO_SUCCESS,
										ReqTeaCenterInfo.this);
								break;
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_TEA_PERSONAL_SIMPLE_INFO_FAIL,
										ReqTeaCenterInfo.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(
									Event.EVENT_TEA_PERSONAL_SIMPLE_INFO_FAIL,
									ReqTeaCenterInfo.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						// Transport failures skip onSuccess entirely, so simpleInfo is not
						// touched.
						setOnFailure(error, content);
						notifyListener(Event.EVENT_TEA_PERSONAL_SIMPLE_INFO_FAIL,
								ReqTeaCenterInfo.this);
					}

					@Override
					public void onFinish() {
						if (showLoading) {
							hideLoading();
						}
						super.onFinish();
					}

				});
	}

	/**
	 * Null until a response containing "data" has been parsed.
	 */
	public TeacherCenterInfo getTeacherSimpleInfo() {
		return simpleInfo;
	}

}
