/*
 * Posts to the college endpoint, parses the returned data array into SchoolModel objects and
 * reports the outcome through notifyListener with a success or a fail event. onStart and onFinish
 * show and hide the loading indicator around the call when showLoading is set. Callers read the
 * parsed schools through getList after the success event.
 */
package com.valdavex.module.school;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description: 获得学校列表
 * 
 */
public class ReqGetSchoolList extends Request<SchoolModel> {
	/**
	 * This class never clears the list, so a second doWork on the same instance appends to the
	 * earlier results.
	 */
	private List<SchoolModel> list = new ArrayList<SchoolModel>();
	private String action_url = BASE_URL + "w/college";

	public ReqGetSchoolList(Context mContext, boolean showLoading) {
		super(mContext, showLoading);
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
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
						// A missing error_code gives -1, which falls into the default branch as a
						// failure.
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_GET_SHCOOL_LIST_FAIL, ReqGetSchoolList.this);
						// Returning here skips the code switch, because json is still null when
						// the JSONObject constructor threw.
						return;
					}

					switch (code) {
					case 0:
						JSONArray jsonArray = json.optJSONArray("data");
						Utils.JSonArray(jsonArray, new JsonInterface() {

							@Override
							public void parse(JSONObject jData, int index) {
								list.add(SchoolModel.parse(jData));
							}
						});
						notifyListener(Event.EVENT_GET_SHCOOL_LIST_SUCCESS, ReqGetSchoolList.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_GET_SHCOOL_LIST_FAIL, ReqGetSchoolList.this);
						break;
					}
					break;
				default:
					// Any HTTP status other than 200 is treated as a failure without reading the
					// body.
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_GET_SHCOOL_LIST_FAIL, ReqGetSchoolList.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_GET_SHCOOL_LIST_FAIL, ReqGetSchoolList.this);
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

	/**
	 * Returns the live list, not a copy.
	 */
	public List<SchoolModel> getList() {
		return list;
	}

}
