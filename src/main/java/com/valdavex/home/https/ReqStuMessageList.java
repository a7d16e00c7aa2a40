/*
 * Fetches one page of student messages or announcements and parses each entry of the data array
 * into a MessageModel appended to list. The caller chooses the page number, the page size,
 * messages versus announcements, and whether a loading indicator appears. onStart and onFinish
 * show and hide that indicator only when showLoading is set. On HTTP 200 with error_code 0, the
 * array is parsed, generateHasMore gets the list and page size, and the success event fires. Every
 * other outcome fires EVENT_STU_MESSAGE_LIST_FAIL once.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.mine.MessageModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 学生消息列表(消息,通知)的请求类
 */
public class ReqStuMessageList extends Request<MessageModel> {

	/**
	 * list is only ever appended to, never cleared, and getList hands out this same instance.
	 */
	private List<MessageModel> list = new ArrayList<MessageModel>();
	private String action_url = BASE_URL + "s/message";
	private boolean isMessage;

	private int current_page;
	private int records_of_page;

	public ReqStuMessageList(Context mContext, int current_page,
			int records_of_page, boolean isMessage, boolean showLoading) {
		super(mContext, showLoading);
		// The shared Global for this context is assigned right after the super call, before any
		// field is set.
		global = Global.getInstance(mContext);

		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.isMessage = isMessage;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// isMessage true sends type 1; false sends type 2, the case onStart labels with
		// query_announcement_list.
		params.put("type", isMessage ? "1" : "2");
		params.put("page", current_page + "");
		// page and pagesize go out as decimal strings; records_of_page is also the size later
		// passed to generateHasMore.
		params.put("pagesize", records_of_page + "");

		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {

						// The loading text depends on isMessage, so the two list kinds show
						// different messages.
						if (showLoading) {
							if (isMessage) {
								showLoading(R.string.query_msg_list, -1L);
							} else {
								showLoading(R.string.query_announcement_list, -1L);

							}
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
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_STU_MESSAGE_LIST_FAIL,
										ReqStuMessageList.this);
								return;
							}
							switch (code) {
							case 0: {

								JSONArray jsonArray = json
										.optJSONArray("data");

								// Entries are parsed and appended in array order through the
								// JsonInterface callback.
								Utils.JSonArray(jsonArray, new JsonInterface() {
									@Override
									public void parse(JSONObject jData,
											int index) {
										list.add(MessageModel.parse(jData));
									}
								});
								// generateHasMore receives the whole list and the requested page
								// size. For example, with records_of_page 20 on a fresh request, a
								// reply of 20 items gives it a list of size 20, and a reply of 7
								// gives a list of size 7.
								generateHasMore(list, records_of_page);
								notifyListener(Event.EVENT_STU_MESSAGE_LIST_SUCCESS,
										ReqStuMessageList.this);
								break;
							}
							default:
								requestError(code);
								notifyListener(Event.EVENT_STU_MESSAGE_LIST_FAIL,
										ReqStuMessageList.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_STU_MESSAGE_LIST_FAIL,
									ReqStuMessageList.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_STU_MESSAGE_LIST_FAIL,
								ReqStuMessageList.this);
					}

					@Override
					public void onFinish() {
						// The indicator is hidden only when it was requested, matching the check
						// in onStart.
						if (showLoading) {
							hideLoading();
						}
						super.onFinish();
					}
				});
	}

	/**
	 * Returns the live list rather than a copy, so callers see any later appends.
	 */
	public List<MessageModel> getList() {
		return list;
	}
}
