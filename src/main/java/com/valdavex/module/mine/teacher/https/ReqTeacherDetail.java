/*
 * Loads a teacher's detail by id from the w/expert endpoint and parses the reply's data object
 * into a TeacherModel. doWork posts the expertid parameter. The anonymous handler parses the reply
 * and fires a success or fail event, and listeners then read the result through getTeacherModel. A
 * loading dialog is shown for the whole request.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqTeacherDetail extends Request<Object> {

	private String action_url = BASE_URL + "w/expert";
	/**
	 * Starts as an empty model, so the getter returns a non-null object even if the reply lacks
	 * data.
	 */
	private TeacherModel teacherModel = new TeacherModel();
	private String teacherId;

	public ReqTeacherDetail(Context mContext, String teacherId) {
		super(mContext, true);
		this.teacherId = teacherId;
	}

	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// teacherId is sent as given, with no check for empty.
		params.put("expertid", teacherId);

		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			public void onStart() {
				// 开始请求 显示提示框
				showLoading();
				super.onStart();
			}

			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
				case HttpStatus.SC_OK:
					int error_code = -1;
					JSONObject json = null;
					try {
						json = new JSONObject(content);
						error_code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_TEACHER_DETAIL_FAIL, ReqTeacherDetail.this);
						return;
					}
					switch (error_code) {
					case 0:
						// If "data" is absent or is not an object, teacherModel keeps its previous
						// value, yet the success event is still fired.
						JSONObject jData = json.optJSONObject("data");
						if(jData!=null){
							teacherModel = TeacherModel.parse(jData);
						}
						notifyListener(Event.EVENT_TEACHER_DETAIL_SUCCESS, ReqTeacherDetail.this);
						break;
					default:
						// A non-zero error_code, including -1 for a missing key, is turned into
						// fail info before the fail event.
						requestError(error_code);
						notifyListener(Event.EVENT_TEACHER_DETAIL_FAIL, ReqTeacherDetail.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_TEACHER_DETAIL_FAIL, ReqTeacherDetail.this);
					break;
				}
			}

			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_TEACHER_DETAIL_FAIL, ReqTeacherDetail.this);
			}

			public void onFinish() {
				//销毁提示框
				hideLoading();
				super.onFinish();
			}

		});
	}

	/**
	 * Holds the parsed result once EVENT_TEACHER_DETAIL_SUCCESS has fired.
	 */
	public TeacherModel getTeacherModel() {
		return teacherModel;
	}

}
