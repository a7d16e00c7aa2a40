/*
 * Fetches the cities of one area and collects them as CityObj items. doWork posts the area id. On
 * HTTP 200 with error_code 0, each element of the data array is parsed and appended to cities
 * before the success event fires, so listeners can read getCities while handling that event. Any
 * other outcome records a reason in the base request and fires the failure event. A loading
 * indicator is shown from start to finish only when requested.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.dialogs.CityObj;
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

public  class ReqCityList extends Request<CityObj>{
	
	/**
	 * This list is never cleared, so running doWork twice on one instance appends the second
	 * result after the first.
	 */
	private List<CityObj> cities = new ArrayList<CityObj>();
	
	private String action_url = BASE_URL + "w/citys";
	
	private String areaId;

	public ReqCityList(Context mContext, String areaId, boolean showLoading) {
		super(mContext,showLoading);
		this.areaId = areaId;
		// Also stores the flag in the inherited showLoading field, which onStart and onFinish
		// read.
		this.showLoading = showLoading;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("areaid", areaId);
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				if (showLoading) {
					// Paired with hideLoading in onFinish under the same flag, so the indicator is
					// hidden only when it was shown.
					showLoading();
				}
				super.onStart();
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				int code=-1;
				switch (statusCode) {
				case HttpStatus.SC_OK:
					JSONObject json = null;
					try {
						json = new JSONObject(content);
						code = json.optInt("error_code",-1);
					}  catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_CITY_LIST_FAIL, ReqCityList.this);
						return;
					}
					switch (code) {
					case 0:
						JSONArray jsonArray = json.optJSONArray("data");
						Utils.JSonArray(jsonArray, new JsonInterface() {
							
							@Override
							public void parse(JSONObject jData, int index) {
								// Each JSONObject handed to parse becomes one CityObj, appended in
								// the order of the calls.
								cities.add(CityObj.parse(jData));								
							}
						});
						// Fired only after parsing, so the list is complete when listeners receive
						// the event.
						notifyListener(Event.EVENT_CITY_LIST_SUCCESS, ReqCityList.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_CITY_LIST_FAIL, ReqCityList.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_CITY_LIST_FAIL, ReqCityList.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_CITY_LIST_FAIL, ReqCityList.this);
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
	 * Returns the live list rather than a copy. It stays empty until a successful response has
	 * been parsed.
	 */
	public List<CityObj> getCities() {
		return cities;
	}
	
	
}
