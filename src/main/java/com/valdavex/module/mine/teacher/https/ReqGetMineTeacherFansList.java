/*
 * Loads one page of the teacher's fans from the fans-list endpoint as StuPersonalInfo entries. The
 * constructor fixes the page number and page size, and doWork sends them with the common
 * parameters. For a 200 reply whose error_code is 0, it parses each element of the data array with
 * parseFans into the list. It then passes the list and page size to generateHasMore and fires
 * EVENT_GET_TEACHER_FANS_LIST_SUCCESS. Parse errors, other codes or statuses and transport
 * failures fire the fail event, and callers read the rows through getList.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.mine.student.models.StuPersonalInfo;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	老师粉丝
 */
public class ReqGetMineTeacherFansList extends Request<StuPersonalInfo> {

	private String 				action_url = BASE_URL + "a/fans-list";
	private List<StuPersonalInfo> list;
	/**
	 * Both values are sent as decimal strings in the page and pagesize parameters.
	 */
	private int current_page,records_of_page;
	
	public ReqGetMineTeacherFansList(Context mContext,int current_page,int records_of_page,boolean showLoading) {
		super(mContext, showLoading);
		this.list = new ArrayList<StuPersonalInfo>();
		this.current_page = current_page;
		this.records_of_page = records_of_page;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(this.current_page));
		params.put("pagesize", String.valueOf(this.records_of_page));
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				// The loading message is shown only when the caller passed showLoading true;
				// onFinish tests the same flag so show and hide stay paired.
				if (showLoading)
					showLoading(R.string.fans_list, -1L);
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
						notifyListener(Event.EVENT_GET_TEACHER_FANS_LIST_FAIL, ReqGetMineTeacherFansList.this);
						return;
					}

					switch (code) {
					case 0:
						JSONArray jsonArray = json.optJSONArray("data");
						Utils.JSonArray(jsonArray, new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								list.add(StuPersonalInfo.parseFans(jData));
							}
						});
						// Called only after the whole array is parsed, so it receives the final
						// count for this page.
						generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_GET_TEACHER_FANS_LIST_SUCCESS, ReqGetMineTeacherFansList.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_GET_TEACHER_FANS_LIST_FAIL, ReqGetMineTeacherFansList.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_TEACHER_FANS_LIST_FAIL, ReqGetMineTeacherFansList.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_TEACHER_FANS_LIST_FAIL, ReqGetMineTeacherFansList.this);
			}

			@Override
			public void onFinish() {
				if (showLoading)
					hideLoading();
				super.onFinish();
			}

		});
		
	}

	/**
	 * Rows are added only on the success path, so after any failure this list is still empty.
	 */
	public List<StuPersonalInfo> getList() {
		return list;
	}
	
}
