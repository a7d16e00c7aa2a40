/*
 * Searches teachers by keyword one page at a time and keeps the matches and the reported total for
 * listeners to read after the success event. doWork posts page, page size and keyword; on
 * error_code 0 it reads data.total into count and parses data.list into TeacherModel items. A
 * parse failure, non-zero error_code, non-200 status or transport failure ends in the fail event
 * instead, and the loading indicator follows the showLoading flag.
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

public class ReqGetTeacherByCondition extends Request<TeacherModel> {

	private int current_page;
	private int records_of_page;
	private String action_url = BASE_URL + "w/search";
	private String searchText;

	/**
	 * Total reported by the server under data.total, which can differ from list.size(); e.g. a
	 * reply with total 53 and 20 list items leaves count at 53 and list.size() at 20.
	 */
	private int count;
	private List<TeacherModel> list = new ArrayList<TeacherModel>();

	public ReqGetTeacherByCondition(Context mContext, int current_page, int records_of_page, String searchText, boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.searchText = searchText;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", current_page + "");
		params.put("pagesize", records_of_page + "");
		// The keyword is passed as given, without trimming or checks.
		params.put("keyword", searchText);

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
						// A reply with no error_code yields -1 and lands in the default branch, so
						// only an explicit 0 counts as success.
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_GET_TEACHER_BY_CONDITION_FAIL, ReqGetTeacherByCondition.this);
						return;
					}

					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						if (jData != null) {
							// optInt gives 0 when total is missing or not a number.
							count = jData.optInt("total");
							JSONArray jDataArray = jData.optJSONArray("list");
							Utils.JSonArray(jDataArray, new JsonInterface() {
								@Override
								public void parse(JSONObject jData, int index) {
									// This jData is the array element and hides the outer data
									// object of the same name.
									list.add(TeacherModel.parse(jData));
								}
							});
						}
						// Runs even when data was absent and the list is empty.
						ReqGetTeacherByCondition.this.generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_GET_TEACHER_BY_CONDITION_SUCCESS, ReqGetTeacherByCondition.this);
						break;
					default:
						ReqGetTeacherByCondition.this.requestError(code);
						notifyListener(Event.EVENT_GET_TEACHER_BY_CONDITION_FAIL, ReqGetTeacherByCondition.this);
						break;
					}
					break;
				default:
					ReqGetTeacherByCondition.this.requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_TEACHER_BY_CONDITION_FAIL, ReqGetTeacherByCondition.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ReqGetTeacherByCondition.this.setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_TEACHER_BY_CONDITION_FAIL, ReqGetTeacherByCondition.this);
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

	public int getCount() {
		return count;
	}

}
