/*
 * Submits a work to a teacher for scoring through s/uploadscore. If artistModel carries a work_id,
 * only that id is sent. Otherwise the work's name, description and area are sent, and in both
 * cases an existing image goes as file1. The handler separates three cases: on 0 it stores the
 * reply's "score" value in the shared PayIdsModel.wid and fires success; on -2 it fires fail with
 * a dedicated message; anything else fails through requestError.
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

public class ReqUploadScoreArtist extends Request<Object> {

	private String action_url = BASE_URL + "s/uploadscore";

	private TeacherArtistModel artistModel;
	/**
	 * Taken from global in the constructor; success writes into this shared object.
	 */
	private PayIdsModel payIdsModel;//支付model

	public ReqUploadScoreArtist(Context mContext, TeacherArtistModel artistModel) {
		super(mContext, true);
		this.artistModel = artistModel;
		payIdsModel = global.getPayIdsModel();
	}

	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		client.addHeader("Content-Type", "multipart/form-data");

		// The teacher id is sent in every case.
		params.put("expertid", artistModel.teacher_id);//教师id
		// A non-empty work_id means an existing work is referenced and its details are omitted. An
		// empty or null work_id sends the details instead.
		if(!TextUtils.isEmpty(artistModel.work_id)){
			params.put("workid", artistModel.work_id);
		}else{
			params.put("name", artistModel.artist_name);
			params.put("desc", artistModel.artist_desc);
			params.put("area", artistModel.artist_label_str);
		}

		RequestParams requestParams = Utils.addCommonParams(params, action_url);
		
		try {
			// The image is attached whether or not work_id is set, as long as the file exists.
			if (!TextUtils.isEmpty(artistModel.pic_small)) {
				File photo = new File(artistModel.pic_small);
				if (photo.exists()) {
					requestParams.put("file1", new FileInputStream(artistModel.pic_small), getName(artistModel.pic_small), "multipart/form-data");
				}
			}

		} catch (FileNotFoundException e) {
			// If the file cannot be opened, the trace is printed and the post continues without
			// the image.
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
						// A missing error_code reads as -1 and is handled by the default branch,
						// not by the -2 case.
						error_code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL, ReqUploadScoreArtist.this);
						return;
					}
					switch (error_code) {
					case 0:
						// The "score" key is read as a string, giving "" when absent, and stored
						// as wid before notifying.
						String workId = json.optString("score");
						payIdsModel.wid = workId;
						notifyListener(Event.EVENT_STU_UPLOAD_SCORE_ARTIST_SUCCESS, ReqUploadScoreArtist.this);
						break;
					case -2://该作品已评过分
						// This code gets its own message rather than the generic one from
						// requestError.
						setFailInfo(mContext.getString(R.string.has_socre_current_artist));
						notifyListener(Event.EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL, ReqUploadScoreArtist.this);
						break;
					default:
						requestError(error_code);
						notifyListener(Event.EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL, ReqUploadScoreArtist.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL, ReqUploadScoreArtist.this);
					break;
				}
			}

			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_STU_UPLOAD_SCORE_ARTIST_FAIL, ReqUploadScoreArtist.this);
			}

			public void onFinish() {
				hideLoading();// 销毁进度条
				super.onFinish();
			}
		});
	}
	
	/**
	 * Returns the part after the last '/', so "/x/y.jpg" gives "y.jpg", and "" for an empty or
	 * null path.
	 */
	private String getName(String path){
		return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf("/")+1, path.length()) : "";
	}

}
