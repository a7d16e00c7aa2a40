/*
 * Posts a work id and an evaluate flag to the view-order endpoint for the current role. On success
 * it stores the score the server returns in the global state before notifying listeners. The
 * constructor picks a/view-order for teachers and s/view-order for everyone else. The handler maps
 * HTTP 200 with error_code 0 to EVENT_LOOK_OVER_SCORE_SUCCESS and error_code -1 to the
 * score_not_enough message. Every other outcome goes to EVENT_LOOK_OVER_SCORE_FAIL.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.http.Request;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/** 全部浏览成绩费用 */
public class ReqShowAllScoring extends Request<ScoreModel> {

	private String action_url = BASE_URL + "a/view-order";
	private boolean isEvaluate;
	private String work_id;

	public ReqShowAllScoring(Context mContext, boolean isEvaluate,
			String work_id) {
		super(mContext, true);
		this.isEvaluate = isEvaluate;
		this.work_id = work_id;

		// The role read here fixes the endpoint for the life of this request.
		if (global.getRoleType() == RoleType.TEACHER) {
			action_url = BASE_URL + "a/view-order";
		} else {
			action_url = BASE_URL + "s/view-order";
		}

	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// A true isEvaluate sends type 1; false sends type 0.
		params.put("type", isEvaluate ? "1" : "0");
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

							JSONObject json = null;
							// The -1 default matters here: a body without an integer error_code
							// takes the -1 case below, so it is reported as score_not_enough
							// instead of going through requestError.
							int code = -1;
							try {

								json = new JSONObject(content);
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(
										Event.EVENT_LOOK_OVER_SCORE_FAIL,
										ReqShowAllScoring.this);
								return;
							}
							switch (code) {

							// return has the same effect as break here, since nothing follows the
							// outer switch.
							case -1:
								setFailInfo(mContext
										.getString(R.string.score_not_enough));
								notifyListener(
										Event.EVENT_LOOK_OVER_SCORE_FAIL,
										ReqShowAllScoring.this);
								return;

							case 0: {

								JSONObject jData = json
										.optJSONObject("data");

								// 更新积分
								if (jData != null) {
									// A data object without score writes -1 into the global total.
									// With no data object the total is left unchanged, and success
									// is still notified.
									int score = jData.optInt("score", -1);
									global.setTotalScore(score);
								}

								notifyListener(
										Event.EVENT_LOOK_OVER_SCORE_SUCCESS,
										ReqShowAllScoring.this);

								break;
							}
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_LOOK_OVER_SCORE_FAIL,
										ReqShowAllScoring.this);
								break;
							}
							break;
						default:
							// A non-200 status never touches the stored score.
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_LOOK_OVER_SCORE_FAIL,
									ReqShowAllScoring.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_LOOK_OVER_SCORE_FAIL,
								ReqShowAllScoring.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}
				});
	}
}
