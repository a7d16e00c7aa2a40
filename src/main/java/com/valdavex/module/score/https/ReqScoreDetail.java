/*
 * Fetches the score details of one work from w/details by its work id and parses the data object
 * into a ScoreModel. It then notifies listeners, which read the result through getScoreModel. HTTP
 * 200 with error_code 0 is the only path that replaces the model. Every other outcome fires the
 * fail event once and leaves the model as it was.
 */
package com.valdavex.module.score.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 学生作品评分详情
 */
public class ReqScoreDetail extends Request<Object> {
	private String action_url = BASE_URL + "w/details";
	/**
	 * Starts as an empty model, so getScoreModel returns a non-null object before the request or
	 * after a failure.
	 */
	private ScoreModel scoreModel = new ScoreModel();
	private String work_id;

	public ReqScoreDetail(Context mContext, String work_id) {
		super(mContext, true);
		this.work_id = work_id;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("workid", work_id);
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						showLoading();
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:
							JSONObject jData;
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
								notifyListener(Event.EVENT_SCORE_DETAIL_FAIL,
										ReqScoreDetail.this);
								return;
							}
							switch (code) {
							case 0:
								// optJSONObject gives null when "data" is absent or not an object,
								// and that null is passed on to parseDetailScore.
								jData = json.optJSONObject("data");
								// Assigned before notifying, so a listener that calls
								// getScoreModel inside the success event sees the parsed result.
								scoreModel = ScoreModel.parseDetailScore(jData,
										mContext);
								notifyListener(Event.EVENT_SCORE_DETAIL_SUCCESS,
										ReqScoreDetail.this);
								break;
							default:
								requestError(code);
								notifyListener(Event.EVENT_SCORE_DETAIL_FAIL,
										ReqScoreDetail.this);
								break;
							}
							break;

						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_SCORE_DETAIL_FAIL,
									ReqScoreDetail.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_SCORE_DETAIL_FAIL,
								ReqScoreDetail.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}

				});
	}

	/**
	 * Returns the empty placeholder until a successful response has replaced it.
	 */
	public ScoreModel getScoreModel() {
		return scoreModel;
	}
}
