/*
 * Fetches one page of works as TeacherArtistModel items and keeps them for listeners to read after
 * the success event. doWork posts the page number and size; on error_code 0 each element of the
 * data array is parsed with the request's Context and appended to list. Any parse error, non-zero
 * code, non-200 status or transport failure ends in the fail event, and the loading indicator
 * follows the showLoading flag.
 */
package com.valdavex.module.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReqMyAlbum extends Request<TeacherArtistModel> {

	private String action_url = BASE_URL + "s/works";
	/**
	 * Grows with each parsed element and is not cleared between calls.
	 */
	private List<TeacherArtistModel> list = new ArrayList<TeacherArtistModel>();

	private int records_of_page;
	private int current_page;

	public ReqMyAlbum(Context mContext, int current_page, int records_of_page, boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", current_page + "");
		// Example: page 1 with 10 per page sends page="1" and pagesize="10" plus the common
		// parameters.
		params.put("pagesize", records_of_page + "");

		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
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
						// Without error_code the code stays -1 and is reported through
						// requestError.
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_STU_ALBUM_FAIL, ReqMyAlbum.this);
						return;
					}

					switch (code) {
					case 0:
						JSONArray jArray = json.optJSONArray("data");
						Utils.JSonArray(jArray, new JsonInterface() {
							@Override
							public void parse(JSONObject jData, int index) {
								// parse receives mContext as well as the element, unlike
								// TeacherModel.parse in the other requests.
								list.add(TeacherArtistModel.parse(jData, mContext));
							}
						});

						// Gets the whole page at once, after parsing and before listeners run.
						ReqMyAlbum.this.generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_STU_ALBUM_SUCCESS, ReqMyAlbum.this);
						break;
					default:
						ReqMyAlbum.this.requestError(code);
						notifyListener(Event.EVENT_STU_ALBUM_FAIL, ReqMyAlbum.this);
						break;
					}
					break;
				default:
					ReqMyAlbum.this.requestHttpError(statusCode);
					notifyListener(Event.EVENT_STU_ALBUM_FAIL, ReqMyAlbum.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ReqMyAlbum.this.setOnFailure(error, content);
				notifyListener(Event.EVENT_STU_ALBUM_FAIL, ReqMyAlbum.this);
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

	public List<TeacherArtistModel> getList() {
		return list;
	}

}
