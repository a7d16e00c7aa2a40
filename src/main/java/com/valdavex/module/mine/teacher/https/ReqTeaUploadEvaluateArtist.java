/*
 * Submits a teacher's comment on a review as a multipart post. The post carries the review id and
 * the comment text, an optional audio file and, when changed is true, the photos from the artists
 * list under keys file1, file2 and so on. The constructor only stores these inputs. doWork builds
 * the params, attaches whichever files exist on disk, and posts. The anonymous handler maps the
 * reply to a success or fail event, with a progress dialog shown for the whole request.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;
import android.text.TextUtils;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqTeaUploadEvaluateArtist extends Request<Object> {

	private String action_url = BASE_URL + "a/upload-comment";
	/**
	 * Local photo paths; the element at index i is sent under the key "file"+(i+1).
	 */
	private List<String> artists = new ArrayList<String>();
	private String audioPath;
	private String evaluate_text;
	private String reviewId;
	private boolean changed;

	/**
	 * 
	 * @param changed 标记是否更换图片  false:没更换照片  true:更换了图片
	 */
	public ReqTeaUploadEvaluateArtist(Context mContext, List<String> artists, String audioPath, String evaluate_text,String reviewId,boolean changed) {
		// Passes true for showLoading, so the dialog is always used for this request.
		super(mContext, true);
		this.artists = artists;
		this.audioPath = audioPath;
		this.evaluate_text = evaluate_text;
		this.reviewId = reviewId;
		this.changed = changed;
	}

	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The header is added on the shared client before the multipart body is built.
		client.addHeader("Content-Type", "multipart/form-data");

		params.put("reviewid", reviewId);
		params.put("comment", evaluate_text);

		RequestParams requestParams = Utils.addCommonParams(params, action_url);
		try {
			// Audio is attached only when the path is non-empty and the file exists; otherwise the
			// comment posts without audio.
			if (!TextUtils.isEmpty(audioPath)) {
				File audio = new File(audioPath);
				if (audio.exists()) {
					requestParams.put("audioPath", new FileInputStream(audioPath), getName(audioPath), "multipart/form-data");
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// When changed is false, no photo parts are sent at all, whatever artists holds.
		if(changed){//有更换照片的情况
			try {
				for (int i = 0; i < artists.size(); i++) {
					String path = artists.get(i);
					if (!TextUtils.isEmpty(path)) {
						File photo = new File(path);
						if (photo.exists()) {
							// Keys follow list positions, not the count of attached files. For
							// example, artists ["", "/sdcard/b.jpg"] sends only file2.
							requestParams.put("file"+(i+1), new FileInputStream(path), getName(path), "multipart/form-data");
						}
					}
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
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
					try {
						// A missing error_code reads as -1 and is handled by the default branch.
						error_code = new JSONObject(content).optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_TEA_UPLOAD_EVALUATE_ARTIST_FAIL, ReqTeaUploadEvaluateArtist.this);
						return;
					}
					switch (error_code) {
					case 0:
						notifyListener(Event.EVENT_TEA_UPLOAD_EVALUATE_ARTIST_SUCCESS, ReqTeaUploadEvaluateArtist.this);
						break;
					default:
						requestError(error_code);
						notifyListener(Event.EVENT_TEA_UPLOAD_EVALUATE_ARTIST_FAIL, ReqTeaUploadEvaluateArtist.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_TEA_UPLOAD_EVALUATE_ARTIST_FAIL, ReqTeaUploadEvaluateArtist.this);
					break;
				}
			}

			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_TEA_UPLOAD_EVALUATE_ARTIST_FAIL, ReqTeaUploadEvaluateArtist.this);
			}

			public void onFinish() {
				hideLoading();// 销毁进度条
				super.onFinish();
			}
		});
	}
	
	/**
	 * Returns the text after the last '/', so "/sdcard/a.jpg" gives "a.jpg". A path with no slash
	 * gives lastIndexOf -1 + 1 = 0, which is the whole path, and an empty or null path gives "".
	 */
	private String getName(String path){
		return !TextUtils.isEmpty(path) ? path.substring(path.lastIndexOf("/")+1, path.length()) : "";
	}


}
