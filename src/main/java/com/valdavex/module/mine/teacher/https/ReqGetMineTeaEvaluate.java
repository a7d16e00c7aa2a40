/*
 * Loads one page of the teacher's evaluation entries from the works endpoint, filtered by whether
 * they have been evaluated. The constructor fixes the page number, the page size and the filter,
 * and doWork sends them with the common parameters. On a 200 reply whose error_code is 0, it
 * parses each element of the data array into a TeacherEvluateOrder and appends it to the list. It
 * then passes the list and page size to generateHasMore and fires the success event. Any other
 * outcome fires EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL, and results are read through getList.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.mine.teacher.models.TeacherEvluateOrder;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	老师端-我的评价
 */
public class ReqGetMineTeaEvaluate extends Request<TeacherEvluateOrder> {

	private String 			action_url = BASE_URL + "a/works";
	private boolean 			has_evaluated;
	
	private List<TeacherEvluateOrder> list;
	private int current_page,records_of_page;
	
	public ReqGetMineTeaEvaluate(Context mContext,boolean has_evaluated,int current_page,int records_of_page,
			boolean showLoading) {
		super(mContext, showLoading);
		// The list is created once per instance, so it only collects rows parsed by this request.
		this.list = new ArrayList<TeacherEvluateOrder>();
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.has_evaluated = has_evaluated;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(this.current_page));
		params.put("pagesize", String.valueOf(this.records_of_page));
		// The flag is sent as text: true becomes type 1, false becomes type 0.
		params.put("type", has_evaluated? "1" : "0");
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoading();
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
						notifyListener(Event.EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL, ReqGetMineTeaEvaluate.this);
						return;
					}

					switch (code) {
					case 0:
						JSONArray jsonArray = json.optJSONArray("data");
						Utils.JSonArray(jsonArray, new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								// Each element is parsed with the request's context as well as its
								// JSON object.
								list.add(TeacherEvluateOrder.parse(jData, mContext));
							}
						});
						// Runs only after every element is appended, so generateHasMore sees the
						// full count of this page alongside the requested page size.
						generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_GET_MINE_EVALUATE_TEA_LIST_SUCCESS, ReqGetMineTeaEvaluate.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL, ReqGetMineTeaEvaluate.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL, ReqGetMineTeaEvaluate.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_MINE_EVALUATE_TEA_LIST_FAIL, ReqGetMineTeaEvaluate.this);
			}

			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}

		});
		
	}

	public List<TeacherEvluateOrder> getList() {
		return list;
	}
	
}
