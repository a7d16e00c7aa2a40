/*
 * Sends a teacher's edited profile to a/modify-detail as a multipart POST and reports the outcome
 * to listeners as a save success or a save failure event. The constructor only stores the
 * TeaPersonalInfo, and doWork builds the text parameters from it. It then wraps them with the
 * common parameters, attaches a local avatar file when one exists, and posts. An HTTP error, a
 * body that is not JSON, a nonzero error_code and a transport failure all end in the same fail
 * event. onStart and onFinish show and hide a loading indicator around the request.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.teacher.models.TeaPersonalInfo;
import com.valdavex.utils.PinYinUtils;
import com.valdavex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 *	老师端-修改个人信息(同学员端 s/modify-detail, 另加学校、院系、职务、擅长领域)
 */
public class ReqModifyTeaPersonalInfo extends Request<Object> {

	/**
	 * The same url is passed to addCommonParams and to client.post, so changing it here changes
	 * both.
	 */
	private String 					action_url = BASE_URL + "a/modify-detail";
	/**
	 * Read when doWork runs, so edits made to it before then are sent.
	 */
	private TeaPersonalInfo info;

	public ReqModifyTeaPersonalInfo(Context mContext, TeaPersonalInfo info) {
		// The second Request argument is true here, but onStart and onFinish below show and hide
		// the indicator without testing any flag.
		super(mContext, true);
		this.info = info;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The header is set every time doWork runs, including when no image part ends up attached.
		client.addHeader("Content-Type", "multipart/form-data");

		params.put("nick", info.nick_name);
		params.put("name", info.real_name);
		// initials is computed from the real name and sent only when that name is non-empty;
		// "name" itself is put even when it is empty or null.
		if (!TextUtils.isEmpty(info.real_name))
			params.put("initials", PinYinUtils.theFristLetter(info.real_name));
		params.put("birthday", Utils.getDateStr(info.birthday));
		// gender is left out when genderType is null; otherwise its numeric getValue() is sent as
		// text.
		if (info.genderType != null) {
			params.put("gender", String.valueOf(info.genderType.getValue()));
		}

		// 省 市 区
		params.put("prev", info.province_id);
		params.put("city", info.city_id);
		params.put("area", info.area_id);

		params.put("mobile", info.mobile_phone);
		params.put("qq", info.qq_num);
		params.put("weixin", info.weixin);

		// 学校 院系 职务 擅长领域: the same keys a/detail answers with (area_id holds the domain ids)
		params.put("firm_id", info.school_id);
		params.put("department_id", info.department_id);
		// duty_id goes through String.valueOf, so this key always carries text even when the
		// String ids beside it are null.
		params.put("duty_id", String.valueOf(info.duty_id));
		params.put("area_id", info.domain_ids);

		// The image is added after the sign is made from the text fields.
		RequestParams requestParams = Utils.addCommonParams(params, action_url);
		try {
			// Only a local file is uploaded; an http url from a/detail does not exist as a file.
			if (!TextUtils.isEmpty(info.exp_avatar_200)) {
				File photo = new File(info.exp_avatar_200);
				if (photo.exists()) {
					// The stream is handed to RequestParams and read when the post is sent; the
					// part is named after the file, not the whole path.
					requestParams.put("image", new FileInputStream(photo), getName(info.exp_avatar_200), "multipart/form-data");
				}
			}
		} catch (FileNotFoundException e) {
			// A file that disappears between exists() and opening lands here: the trace is printed
			// and the post still goes out without an image.
			e.printStackTrace();
		}
		client.post(mContext, action_url, requestParams, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// Shows a submit message with the indicator instead of the bare showLoading() the
				// other requests use.
				showLoading(R.string.subimt_ing, -1);
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
				case HttpStatus.SC_OK:
					JSONObject json = null;
					// -1 stays the code when error_code is missing, so a JSON body without that
					// key takes the fail branch.
					int code = -1;
					try {
						json = new JSONObject(content);
						code = json.optInt("error_code", -1);				 
					} catch (Exception e) {
						e.printStackTrace();
						// A body that is not JSON is reported with the exception message; return
						// skips the code switch, so only one fail event is sent.
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_TEA_SAVE_PERSONAL_INFO_FAIL, ReqModifyTeaPersonalInfo.this);
						return;
					}
					
					switch (code) {
					case 0:
						notifyListener(Event.EVENT_TEA_SAVE_PERSONAL_INFO_SUCCESS, ReqModifyTeaPersonalInfo.this);
						break;

					default:
						// The server code goes to requestError before the fail event, so whatever
						// it records is in place when listeners react.
						requestError(code);
						notifyListener(Event.EVENT_TEA_SAVE_PERSONAL_INFO_FAIL, ReqModifyTeaPersonalInfo.this);
						break;
					}
					break;

				default:
					// Any status other than 200 that reaches onSuccess is reported as an HTTP
					// error with that status.
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_TEA_SAVE_PERSONAL_INFO_FAIL, ReqModifyTeaPersonalInfo.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_TEA_SAVE_PERSONAL_INFO_FAIL, ReqModifyTeaPersonalInfo.this);
			}

			@Override
			public void onFinish() {
				// onFinish follows both onSuccess and onFailure, so the indicator is hidden on
				// every path.
				hideLoading();
				super.onFinish();
			}

		});
		
	}

	/**
	 * The last path segment: "/sdcard/a/p.jpg" gives "p.jpg".
	 */
	private String getName(String path) {
		// A path with no '/' gives lastIndexOf -1, so the whole string is returned; a path ending
		// in '/' gives an empty name.
		return TextUtils.isEmpty(path) ? "" : path.substring(path.lastIndexOf("/") + 1, path.length());
	}
	
}
