/*
 * Requests one page of works from w/recomwork and parses each object of the data array into a
 * ScoreModel appended to list. It then notifies listeners with the success or fail event, and they
 * read the result through getList. The page number and page size are fixed at construction.
 * showLoading decides whether the loading indicator is shown and hidden around the call. A parse
 * error, a nonzero error_code, a non-200 status or a transport failure each fire the fail event
 * once.
 */
package com.valdavex.module.score.https;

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

/**
 * 学生作品列表或推荐作品列表
 */
public class ReqScoreList extends Request<ScoreModel> {
	/**
	 * Never cleared, so running doWork twice on one instance appends the second result after the
	 * first; a new instance per page keeps pages apart.
	 */
	private List<ScoreModel> list = new ArrayList<ScoreModel>();
	private int current_page;
	private int records_of_page;

	private String action_url = BASE_URL + "w/recomwork";

	public ReqScoreList(Context mContext, int current_page,
			int records_of_page, boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		// Also stored in the field that onStart and onFinish check, so the indicator is hidden
		// only when it was shown.
		this.showLoading = showLoading;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// Both numbers are sent as decimal strings; page 2 with a size of 20 becomes "2" and "20".
		params.put("page", current_page + "");
		params.put("pagesize", records_of_page + "");
		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {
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
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(
										Event.EVENT_SCORE_OR_RECOMMEND_FAIL,
										ReqScoreList.this);
								return;
							}
							switch (code) {
							case 0:
								// optJSONArray gives null when "data" is missing or not an array,
								// and that null is passed to Utils.JSonArray as it is.
								JSONArray jArray = json.optJSONArray("data");
								Utils.JSonArray(jArray, new JsonInterface() {
									@Override
									public void parse(JSONObject jData,
											int index) {
										list.add(ScoreModel.parseScore(jData,
												mContext));
									}
								});
								// Runs after parsing, so it receives the items just parsed
								// together with the requested page size.
								generateHasMore(list, records_of_page);
								notifyListener(
										Event.EVENT_SCORE_OR_RECOMMEND_SUCCESS,
										ReqScoreList.this);
								break;
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_SCORE_OR_RECOMMEND_FAIL,
										ReqScoreList.this);
								break;
							}
							break;

						default:
							requestHttpError(statusCode);
							notifyListener(
									Event.EVENT_SCORE_OR_RECOMMEND_FAIL,
									ReqScoreList.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_SCORE_OR_RECOMMEND_FAIL,
								ReqScoreList.this);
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
	 * Returns the live list, not a copy, so a caller's changes to it also change what this request
	 * holds.
	 */
	public List<ScoreModel> getList() {
		return list;
	}
}
