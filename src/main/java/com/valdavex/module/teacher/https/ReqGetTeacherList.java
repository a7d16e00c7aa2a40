/*
 * Fetches one page of teachers filtered by department and area and keeps them for listeners to
 * read after the success event. doWork posts page, page size, departmentid and areaid; on
 * error_code 0 the reply's data array is parsed straight into TeacherModel items in list. Parse
 * errors, non-zero codes, non-200 statuses and transport failures each end in the fail event,
 * after the failure details are recorded on the request.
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

public class ReqGetTeacherList extends Request<TeacherModel> {

	private int current_page;
	private int records_of_page;
	private String departmentid;
	private String area_id;
	private String action_url = BASE_URL + "w/list-artist";
	/**
	 * Appended to by the parse callback and never cleared, so each doWork on the same instance
	 * adds to whatever an earlier one left.
	 */
	private List<TeacherModel> list = new ArrayList<TeacherModel>();

	public ReqGetTeacherList(Context mContext, String departmentid, String area_id, int current_page, int records_of_page, boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.departmentid = departmentid;
		this.area_id = area_id;
		this.showLoading = showLoading;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", current_page + "");
		params.put("pagesize", records_of_page + "");
		// Both filters are sent as passed; a null value is stored in the map as is.
		params.put("departmentid", departmentid);
		params.put("areaid", area_id);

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
						// Missing error_code defaults to -1, which goes to requestError like any
						// other non-zero code.
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_GET_TEACHER_LIST_FAIL, ReqGetTeacherList.this);
						return;
					}

					switch (code) {
					case 0:
						if (json != null) {
							// Unlike the search and followed-list replies, the items sit directly
							// under data, not in a nested object.
							JSONArray jsonArray = json.optJSONArray("data");
							Utils.JSonArray(jsonArray, new JsonInterface() {
								@Override
								public void parse(JSONObject jData, int index) {
									list.add(TeacherModel.parse(jData));
								}
							});
						}
						// Called only after every item is parsed, together with the requested page
						// size.
						ReqGetTeacherList.this.generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_GET_TEACHER_LIST_SUCCESS, ReqGetTeacherList.this);
						break;
					default:
						ReqGetTeacherList.this.requestError(code);
						notifyListener(Event.EVENT_GET_TEACHER_LIST_FAIL, ReqGetTeacherList.this);
						break;
					}
					break;
				default:
					ReqGetTeacherList.this.requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_TEACHER_LIST_FAIL, ReqGetTeacherList.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				ReqGetTeacherList.this.setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_TEACHER_LIST_FAIL, ReqGetTeacherList.this);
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

}
