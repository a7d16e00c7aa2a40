/*
 * Reports a score-earning action to the server and records the points that come back. The
 * constructor picks the endpoint by role: teachers post to a/gain-score, and every other role
 * posts to s/gain-score. doWork sends the action type. On HTTP 200 with error_code 0, the global
 * total score is updated and the points gained are kept for getGainScore before the success event
 * fires. Other outcomes store a reason in the base request and fire the failure event.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.GainScoreType;
import com.valdavex.enums.RoleType;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqGainScore extends Request<Object>{
	
	/**
	 * The constructor replaces this with the role-specific URL.
	 */
	private String action_url = BASE_URL + "s/gain-score";
	private GainScoreType gainScoreType;
	private int gainScore;
	
	public ReqGainScore(Context mContext, GainScoreType gainScoreType, boolean showloading) {
		super(mContext, showloading);
		this.gainScoreType = gainScoreType;
		
		// The role is read once, at construction, so a later role change does not alter this
		// request's endpoint.
		if (global.getRoleType() == RoleType.TEACHER) {
			action_url = BASE_URL + "a/gain-score";
		}else  {
			action_url = BASE_URL + "s/gain-score";
		}
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", gainScoreType.getValue()+"");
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
						notifyListener(Event.EVENT_GAIN_SCORE_FAIL, ReqGainScore.this);
						return;
					}
					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						// When data is missing, the total is left untouched and gainScore keeps
						// its previous value, 0 on a new instance, yet success is still reported.
						if (jData !=null) {
							// optInt returns 0 when total is absent, so a data object without it
							// sets the global total to 0.
							global.setTotalScore(jData.optInt("total"));
							gainScore = jData.optInt("score");
						}
						notifyListener(Event.EVENT_GAIN_SCORE_SUCCESS, ReqGainScore.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_GAIN_SCORE_FAIL, ReqGainScore.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_GAIN_SCORE_FAIL, ReqGainScore.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_GAIN_SCORE_FAIL, ReqGainScore.this);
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
	 * Holds the returned points only after a success event that carried data. Otherwise it is 0 on
	 * a new instance.
	 */
	public int getGainScore() {
		return gainScore;
	}

	
}
