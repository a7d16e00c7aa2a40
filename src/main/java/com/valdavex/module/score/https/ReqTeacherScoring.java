/*
 * Submits a teacher's score for a student's work and reports the outcome through listener events.
 * doWork posts the score, review id and work id, and the response handler parses the JSON reply.
 * Only an HTTP 200 reply with error_code 0 counts as success. In that case the data block's total,
 * added score and expert list are stored in the shared global object, canView is recorded, and
 * EVENT_SCORING_ARTIST_SUCCESS is fired. Every other path fires EVENT_SCORING_ARTIST_FAIL, so
 * callers should read isCanView only after the success event.
 */
package com.valdavex.module.score.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.teacher.SimpleTeacherModel;
import com.valdavex.module.teacher.TeacherArtistModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 老师评分提交至服务器
 */
public class ReqTeacherScoring extends Request<TeacherArtistModel> {
	/**
	 * Sent as its decimal text, so a score of 85 is posted as "85".
	 */
	private int score;// 分数

	/**
	 * Posted under the key "scoreid", not "reviewId".
	 */
	public String reviewId;

	private String work_id;

	/**
	 * Stays false unless a successful reply carries a data object whose canview is exactly 1.
	 */
	private boolean canView;

	private String action_url = BASE_URL + "a/expert-addscore";

	/**
	 * Receives the parsed experts from the reply's data block, and is then handed to the global
	 * object.
	 */
	private List<SimpleTeacherModel> list = new ArrayList<SimpleTeacherModel>();

	public ReqTeacherScoring(Context mContext, int score, String reviewId, String work_id) {
		super(mContext, true);
		this.score = score;
		this.reviewId = reviewId;
		this.work_id = work_id;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("score", score + "");
		params.put("scoreid", reviewId);
		params.put("workid", work_id);
		// The three request fields are passed through Utils.addCommonParams together with the
		// target URL before posting.
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				showLoading();
				super.onStart();
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				// Only status 200 gets its body parsed; any other status goes to requestHttpError
				// and then the fail event.
				switch (statusCode) {
				case HttpStatus.SC_OK:
					JSONObject json = null;
					// Defaults to -1, so a reply without error_code falls into the error branch
					// rather than the success branch.
					int code = -1;
					try {
						json = new JSONObject(content);
						code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_SCORING_ARTIST_FAIL, ReqTeacherScoring.this);
						// Returning here keeps a null json from reaching the code switch below.
						return;
					}
					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						// A success reply with no data object still fires the success event, but
						// leaves the global values and canView untouched.
						if (jData != null) {
							// The total and the added score fall back to -1 when their keys are
							// missing.
							global.setTotalScore(jData.optInt("total", -1));
							global.setAddScore(jData.optInt("score", -1));
							// Any other value, for example 2, leaves canView false.
							canView = jData.optInt("canview", 0) == 1;
							JSONArray jsonArray = jData.optJSONArray("experts");
							Utils.JSonArray(jsonArray, new JsonInterface() {
								@Override
								public void parse(JSONObject jData, int index) {
									list.add(SimpleTeacherModel.parseScoreSuccess(jData));
								}
							});
							global.setOtherTeachreScoreList(list);
						}
						notifyListener(Event.EVENT_SCORING_ARTIST_SUCCESS, ReqTeacherScoring.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_SCORING_ARTIST_FAIL, ReqTeacherScoring.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_SCORING_ARTIST_FAIL, ReqTeacherScoring.this);
					break;
				}
			}

			@Override
			public void onFinish() {
				// Pairs with showLoading in onStart, so the indicator is hidden on success and
				// failure alike.
				hideLoading();
				super.onFinish();
			}

			@Override
			public void onFailure(Throwable error, String content) {
				// Handles transport-level failures, which also end in the fail event.
				setOnFailure(error, content);
				notifyListener(Event.EVENT_SCORING_ARTIST_FAIL, ReqTeacherScoring.this);
			};
		});
	}

	public boolean isCanView() {
		return canView;
	}
}
