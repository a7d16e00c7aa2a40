/*
 * Sends one POST asking the server to delete a work by its id, then reports the outcome to
 * listeners as a success or failure event. Only the reply's error_code is checked and no data is
 * read back, so listeners learn the result from the event alone. The loading indicator is shown
 * when the request starts and hidden when it finishes, whatever the outcome.
 */
package com.valdavex.module.teacher.https;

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

public class ReqDeleteAlbum extends Request<TeacherArtistModel> {

	private String work_id;
	private String action_url = BASE_URL + "s/delete-work";

	public ReqDeleteAlbum(Context mContext, String work_id) {
		super(mContext, true);
		this.work_id = work_id;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workid", work_id);

		// The id goes out under the key workid, and Utils.addCommonParams, which is also given the
		// URL, merges in the common parameters.
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
				case HttpStatus.SC_OK:
					int code = -1;
					try {
						// A body without error_code yields -1, which is handled like any other
						// server error code below; only an explicit 0 counts as success.
						code = new JSONObject(content).optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_STU_DEL_ALBUM_FAIL, ReqDeleteAlbum.this);
						return;
					}

					switch (code) {
					case 0:
						notifyListener(Event.EVENT_STU_DEL_ALBUM_SUCCESS, ReqDeleteAlbum.this);
						break;
					default:
						ReqDeleteAlbum.this.requestError(code);
						notifyListener(Event.EVENT_STU_DEL_ALBUM_FAIL, ReqDeleteAlbum.this);
						break;
					}
					break;
				default:
					ReqDeleteAlbum.this.requestHttpError(statusCode);
					notifyListener(Event.EVENT_STU_DEL_ALBUM_FAIL, ReqDeleteAlbum.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ReqDeleteAlbum.this.setOnFailure(error, content);
				notifyListener(Event.EVENT_STU_DEL_ALBUM_FAIL, ReqDeleteAlbum.this);
			}

			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}
		});
	}

}
