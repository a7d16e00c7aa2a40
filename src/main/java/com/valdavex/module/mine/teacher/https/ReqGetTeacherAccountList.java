/*
 * Fetches one page of a teacher's account records. doWork posts the page, the page size and the
 * record type with the common parameters. On HTTP 200 with error_code 0, every element of data is
 * parsed into an AccountRecord and appended to list, then the listener gets the success event. Bad
 * JSON, a non-zero or missing error_code, a non-200 status or a transport failure each set failure
 * info and send the fail event. The loading indicator brackets the request when showLoading is
 * set.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.DetailInfoType;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.mine.teacher.models.AccountRecord;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 *	老师端-账户明细(收入明细、提款记录、支付明细)
 */
public class ReqGetTeacherAccountList extends Request<AccountRecord> {

	private String 				action_url = BASE_URL + "a/account-list";
	private List<AccountRecord> list;
	private int current_page,records_of_page;
	private DetailInfoType detailInfoType;

	public ReqGetTeacherAccountList(Context mContext,int current_page,int records_of_page,DetailInfoType detailInfoType,boolean showLoading) {
		super(mContext, showLoading);
		// The list is created once per request object, and one page's results are read through
		// getList after the success event.
		this.list = new ArrayList<AccountRecord>();
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.detailInfoType = detailInfoType;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", String.valueOf(this.current_page));
		params.put("pagesize", String.valueOf(this.records_of_page));
		// type is the DetailInfoType value: 1 income, 2 withdrawals, 3 payments.
		params.put("type", String.valueOf(detailInfoType.getValue()));
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				if (showLoading)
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
						// A missing error_code becomes -1 and is reported through requestError
						// like any other server error.
						code = json.optInt("error_code", -1);				 
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_GET_TEACHER_ACCOUNT_LIST_FAIL, ReqGetTeacherAccountList.this);
						return;
					}

					switch (code) {
					case 0:
						JSONArray jsonArray = json.optJSONArray("data");
						Utils.JSonArray(jsonArray, new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								// parse also receives detailInfoType, the same value that was sent
								// as type.
								list.add(AccountRecord.parse(jData, mContext, detailInfoType));
							}
						});
						// This runs after all rows are added, with the page size, so it sees this
						// page's full count.
						generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_GET_TEACHER_ACCOUNT_LIST_SUCCESS, ReqGetTeacherAccountList.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_GET_TEACHER_ACCOUNT_LIST_FAIL, ReqGetTeacherAccountList.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_TEACHER_ACCOUNT_LIST_FAIL, ReqGetTeacherAccountList.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_TEACHER_ACCOUNT_LIST_FAIL, ReqGetTeacherAccountList.this);
			}

			@Override
			public void onFinish() {
				// Paired with onStart, so the indicator shown there is hidden after success and
				// failure alike.
				if (showLoading)
					hideLoading();
				super.onFinish();
			}

		});
		
	}

	public List<AccountRecord> getList() {
		return list;
	}
	
}
