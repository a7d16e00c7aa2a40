/*
 * Posts a work id to the a/work-detail endpoint and turns the JSON reply into an EvaluateModel
 * held by the request. The constructor stores the id, and doWork sends it as workid through
 * Utils.addCommonParams. The handler then reports one success or fail event through
 * notifyListener. Callers read getEvaluateModel after the success event; the model stays null if
 * the reply had no data object.
 */
package com.valdavex.module.evaluate.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.evaluate.models.EvaluateModel;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqTeaEvluatedArtist extends Request<Object> {
	private String action_url = BASE_URL + "a/work-detail";
	//参数
	private String work_id;

	public ReqTeaEvluatedArtist(Context mContext,String work_id){
		super(mContext, true);
		this.work_id = work_id;
	}
	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workid", work_id);
		// Loading is shown in onStart and hidden in onFinish, which the library runs after both
		// success and failure.
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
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
					// -1 is kept when error_code is absent or not a number, which sends the reply
					// to the error branch.
					int code = -1;
					try {
						json = new JSONObject(content);
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						// A body that is not valid JSON reports failure and returns before the
						// code switch.
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_TEA_EVALUATED_DETAIL_FAIL, ReqTeaEvluatedArtist.this);
						return;
					}
					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						// Without a data object the success event is still sent, and evaluateModel
						// keeps its earlier value.
						if (null != jData) {
							evaluateModel = EvaluateModel.parse(jData, mContext);
							// workname replaces the name value that EvaluateModel.parse stored.
							evaluateModel.artist_name = jData.optString("workname");
						}
						notifyListener(Event.EVENT_TEA_EVALUATED_DETAIL_SUCCESS, ReqTeaEvluatedArtist.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_TEA_EVALUATED_DETAIL_FAIL, ReqTeaEvluatedArtist.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_TEA_EVALUATED_DETAIL_FAIL, ReqTeaEvluatedArtist.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_TEA_EVALUATED_DETAIL_FAIL, ReqTeaEvluatedArtist.this);
			}

			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}
		});
	}
    //评论数据
    private EvaluateModel evaluateModel;

    public EvaluateModel getEvaluateModel() {
		return evaluateModel;
	}
}
