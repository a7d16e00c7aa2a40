/*
 * Fetches one page of a teacher's works from one of two server endpoints, the scored list or the
 * un-scored recommend list, and parses each entry into a ScoreModel. The constructor fixes the
 * endpoint and paging from has_score. doWork posts the page number, the page size and, for the
 * scored list only, the sort fields. The anonymous handler turns the reply into a success or fail
 * event for listeners, picking the item parser by the same has_score flag. Parsed items collect in
 * list, which callers read through getList after the success event, and the loading dialog is
 * shown and hidden around the request only when showLoading is true.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.SortType;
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
 * 教师端已评分列表  或 未评份 加精  用同一个接口
 * 
 */
public class ReqTeaScoredList extends Request<ScoreModel> {

	/**
	 * The constructor always overwrites this value, so the endpoint depends only on has_score.
	 */
	private String action_url = BASE_URL + "a/score-work";
	private int current_page;
	private int records_of_page;
	private List<ScoreModel> list = new ArrayList<ScoreModel>();
	/**
	 * Decides both the endpoint and which ScoreModel parser handles each returned element.
	 */
	private boolean has_score;//true:评价列表  false:推荐列表
	private SortType sortType;//排序方式，仅评价列表使用
	
	/**
	 * showLoading is assigned again after super, so onStart and onFinish read the value given
	 * here.
	 */
	public ReqTeaScoredList(Context mContext, int current_page,int records_of_page, boolean has_score,SortType sortType,boolean showLoading) {
		super(mContext, showLoading);
		this.current_page = current_page;
		this.records_of_page = records_of_page;
		this.showLoading = showLoading;
		this.has_score = has_score;
		this.sortType = sortType;
		
		if(has_score){
			action_url = BASE_URL + "a/score-work";
		}else{
			action_url = BASE_URL + "a/expert-noscore";
		}
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("page", current_page + "");
		params.put("pagesize", records_of_page + "");
		// Sort fields are sent only for the scored list with a non-null sortType; the recommend
		// list ignores sortType entirely.
		if(sortType!=null && has_score){
			params.put("ordertype", sortType.getCondition_num() + "");
			params.put("orderdir", sortType.getOrder_num() + "");
		}
		// Utils.addCommonParams builds the posted body from these params and the chosen URL.
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			public void onStart() {
				if (showLoading) {
					// 开始请求 显示提示框
					showLoading();
				}
				super.onStart();
			}

			public void onSuccess(int statusCode, String content) {
				switch (statusCode) {
				case HttpStatus.SC_OK:
					// Defaults to -1, so a reply with no error_code key falls into the default
					// branch and is reported through requestError(-1).
					int error_code = -1;
					JSONObject json = null;
					try {
						json = new JSONObject(content);
						error_code = json.optInt("error_code", -1);
					} catch (Exception e) {
						e.printStackTrace();
						// A body that is not valid JSON is reported as a fail event carrying the
						// exception message, and the return skips the error_code switch.
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_SCORE_OR_RECOMMEND_FAIL, ReqTeaScoredList.this);
						return;
					}
					switch (error_code) {
					case 0:
						// optJSONArray gives null when "data" is missing or is not an array.
						JSONArray jArray = json.optJSONArray("data");
						Utils.JSonArray(jArray, new JsonInterface() {
							public void parse(JSONObject jData, int index) {
								// The parser is chosen per element by has_score, matching the
								// endpoint picked in the constructor.
								if (has_score) {
									list.add(ScoreModel.parseTeaHasScore(jData,mContext));
								} else {
									list.add(ScoreModel.parseTeaUnScore(jData,mContext));
								}
							}
						});
						// Runs only after every element has been parsed, passing the filled list
						// together with the requested page size.
						generateHasMore(list, records_of_page);
						notifyListener(Event.EVENT_SCORE_OR_RECOMMEND_SUCCESS, ReqTeaScoredList.this);
						break;
					default:
						requestError(error_code);
						notifyListener(Event.EVENT_SCORE_OR_RECOMMEND_FAIL, ReqTeaScoredList.this);
						break;
					}
					break;
				default:
					// Any HTTP status other than 200 becomes a fail event without the body being
					// read.
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_SCORE_OR_RECOMMEND_FAIL, ReqTeaScoredList.this);
					break;
				}
			}

			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_SCORE_OR_RECOMMEND_FAIL, ReqTeaScoredList.this);
			}

			public void onFinish() {
				if (showLoading) {
					// 销毁提示框
					hideLoading();
				}
				super.onFinish();
			}

		});
	}

	/**
	 * Filled only on a success reply, so it is meaningful once EVENT_SCORE_OR_RECOMMEND_SUCCESS
	 * has fired.
	 */
	public List<ScoreModel> getList() {
		return list;
	}

}
