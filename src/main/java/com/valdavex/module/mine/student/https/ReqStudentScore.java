/*
 * Loads one page of the student's score records and collects them for listeners to read through
 * getList. The constructor takes the page number, the page size and whether to request records
 * that have a score. doWork sends these as page, pagesize and type; for example, page 2, size 10
 * and has_score true become page=2, pagesize=10, type=1. On a 200 reply with error_code 0, each
 * element of the data array is parsed into a ScoreModel and appended, generateHasMore is given the
 * list and page size, and the success event is sent. Every other outcome sends the fail event.
 */
package com.valdavex.module.mine.student.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.interfaces.JsonInterface;
import com.valdavex.module.score.modes.ScoreModel;
import com.valdavex.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.HttpStatus;
import org.json.JSONArray;
import org.json.JSONObject;

public class ReqStudentScore extends Request<ScoreModel> {

	private String action_url = BASE_URL + "s/score";
	private int current_page, records_of_page;// 当前页数,页面尺寸
	private boolean has_score;// 是否获取有分数的记录
	/**
	 * Created once per instance and only appended to in doWork, so repeated calls on the same
	 * instance add to the rows already held.
	 */
	private List<ScoreModel> list = new ArrayList<ScoreModel>();

	public ReqStudentScore(Context mContext, int current_page,
			int records_of_page, boolean has_score, boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.showLoading = showLoading;
		this.has_score = has_score;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", current_page + "");
		params.put("pagesize", records_of_page + "");
		// The has_score flag travels as the string 1 or 0, and the page values travel as their
		// decimal text.
		params.put("type", has_score ? "1" : "0");

		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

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
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(
										Event.EVENT_STUDENT_SCORE_LIST_FAIL,
										ReqStudentScore.this);
								return;
							}

							switch (code) {
							case 0:
								// Each object in the data array is passed to parse with its index.
								// The index is unused, and the context and has_score are handed on
								// to parseStuScore.
								JSONArray jArray = json.optJSONArray("data");
								Utils.JSonArray(jArray, new JsonInterface() {

									@Override
									public void parse(JSONObject jData, int i) {
										list.add(ScoreModel.parseStuScore(jData,
												mContext, has_score));
									}

								});

								// Called after the rows are appended, so it sees the full list
								// together with the requested page size.
								generateHasMore(list, records_of_page);
								notifyListener(
										Event.EVENT_STUDENT_SCORE_LIST_SUCCESS,
										ReqStudentScore.this);
								break;
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_STUDENT_SCORE_LIST_FAIL,
										ReqStudentScore.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(
									Event.EVENT_STUDENT_SCORE_LIST_FAIL,
									ReqStudentScore.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_STUDENT_SCORE_LIST_FAIL,
								ReqStudentScore.this);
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
	 * Returns the field itself rather than a copy, so callers see any later appends.
	 */
	public List<ScoreModel> getList() {
		return list;
	}

}
