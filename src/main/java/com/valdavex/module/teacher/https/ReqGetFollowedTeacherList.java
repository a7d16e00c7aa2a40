/*
 * Fetches one page of followed teachers and keeps them for listeners to read after the success
 * event. doWork posts the page number and size, parses the reply's data.data array into
 * TeacherModel items, marks each as followed, and stores them in the list that getList returns.
 * Every path through onSuccess and onFailure ends in a success or fail event, and the loading
 * indicator is tied to the showLoading flag given to the constructor.
 */
package com.valdavex.module.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.teacher.TeacherModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReqGetFollowedTeacherList extends Request<TeacherModel> {

	private String action_url = BASE_URL + "s/favorite-artist";
	/**
	 * Filled in place by the parse callback and never cleared, so running doWork twice on one
	 * instance appends the second page after the first.
	 */
	private List<TeacherModel> list = new ArrayList<TeacherModel>();

	/**
	 * Number of items parsed from this response, not a server-side total.
	 */
	private int teacherCount;
	private int records_of_page;
	private int current_page;

	public ReqGetFollowedTeacherList(Context mContext, int current_page, int records_of_page, boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Sent as decimal strings, e.g. page 2 with 20 per page becomes page="2" and
		// pagesize="20".
		params.put("page", current_page + "");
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
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_GET_FOLLOWED_TEACHER_LIST_FAIL, ReqGetFollowedTeacherList.this);
						return;
					}

					switch (code) {
					case 0:
						JSONObject jsonData = json.optJSONObject("data");
						// When data is absent the list stays empty and the request still reports
						// success.
						if (jsonData != null) {
							JSONArray jsonArray = jsonData.optJSONArray("data");
							Utils.JSonArray(jsonArray, new JsonInterface() {
								@Override
								public void parse(JSONObject jData, int index) {
									TeacherModel model = TeacherModel.parse(jData);
									// Each item from this reply is flagged as followed after
									// parsing, so the flag does not depend on the item's own
									// fields.
									model.hasFollowed = true;
									list.add(model);
								}
							});
						}

						teacherCount = list.size();
						// Runs after the list is complete and before listeners are notified, so
						// they see its result together with the list.
						ReqGetFollowedTeacherList.this.generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_GET_FOLLOWED_TEACHER_LIST_SUCCESS, ReqGetFollowedTeacherList.this);
						break;
					default:
						ReqGetFollowedTeacherList.this.requestError(code);
						notifyListener(Event.EVENT_GET_FOLLOWED_TEACHER_LIST_FAIL, ReqGetFollowedTeacherList.this);
						break;
					}
					break;
				default:
					ReqGetFollowedTeacherList.this.requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_FOLLOWED_TEACHER_LIST_FAIL, ReqGetFollowedTeacherList.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ReqGetFollowedTeacherList.this.setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_FOLLOWED_TEACHER_LIST_FAIL, ReqGetFollowedTeacherList.this);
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

	public List<TeacherModel> getList() {
		return list;
	}

	public int getTeacherCount() {
		return teacherCount;
	}

}
