/*
 * Uploads a new work as a multipart post to s/upload-work. The post carries its name, description,
 * area label and an optional cover image. On success, the work id returned by the server is
 * written into the PayIdsModel taken from global. The constructor captures that PayIdsModel,
 * doWork builds and posts the params, and the handler writes wid before firing the success event
 * so listeners can read it straight away.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqUploadArtist extends Request<Object> {

	private String action_url = BASE_URL + "s/upload-work";

	private TeacherArtistModel artistModel;
	/**
	 * Fetched once in the constructor from global; on success this same object receives the new
	 * work id.
	 */
	private PayIdsModel payIdsModel;//支付model

	public ReqUploadArtist(Context mContext, TeacherArtistModel artistModel) {
		super(mContext, true);
		this.artistModel = artistModel;
		payIdsModel = global.getPayIdsModel();
	}

	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		client.addHeader("Content-Type", "multipart/form-data");

		params.put("name", artistModel.artist_name);
		params.put("desc", artistModel.artist_desc);
		params.put("area", artistModel.artist_label_str);
		params.put("setCover", "0");

		RequestParams requestParams = Utils.addCommonParams(params, action_url);
		try {
			// The image is attached as file0 only when pic_small is a non-empty path to an
			// existing file.
			if (!TextUtils.isEmpty(artistModel.pic_small)) {
				File photo = new File(artistModel.pic_small);
				if (photo.exists()) {
					requestParams.put("file0", new FileInputStream(artistModel.pic_small), getName(artistModel.pic_small), "multipart/form-data");
				}
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		client.post(mContext, action_url, requestParams, new AsyncHttpResponseHandler() {
			public void onStart() {
				showLoading(R.string.subimt_ing, -1);// 显示总进度条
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
						notifyListener(Event.EVENT_STU_UPLOAD_ARTIST_FAIL, ReqUploadArtist.this);
						return;
					}
					switch (error_code) {
					case 0:
						// optString gives "" when "data" is missing, and that empty string is then
						// stored as wid.
						String workId = json.optString("data");
						// Set before notifying, so listeners that read the shared PayIdsModel on
						// the success event see the new id.
						payIdsModel.wid = workId;
						notifyListener(Event.EVENT_STU_UPLOAD_ARTIST_SUCCESS, ReqUploadArtist.this);
						break;
					default:
						requestError(error_code);
						notifyListener(Event.EVENT_STU_UPLOAD_ARTIST_FAIL, ReqUploadArtist.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_STU_UPLOAD_ARTIST_FAIL, ReqUploadArtist.this);
					break;
				}
			}

			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_STU_UPLOAD_ARTIST_FAIL, ReqUploadArtist.this);
			}

			public void onFinish() {
				hideLoading();// 销毁进度条
				super.onFinish();
			}
		});
	}
	
	/**
	 * Takes the text after the last '/', so "/a/b/c.png" gives "c.png". A path without a slash is
	 * returned whole.
	 */
	private String getName(String path){
		return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf("/")+1, path.length()) : "";
	}

}
