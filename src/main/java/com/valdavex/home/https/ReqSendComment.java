/*
 * Posts a comment text for a work id, with a ScoreEvaluateType value as its type, and reports
 * EVENT_SEND_COMMENT_SUCCESS or EVENT_SEND_COMMENT_FAIL. The constructor picks the endpoint from
 * the global role: teachers post to a/post-comment and everyone else to s/post-comment. doWork
 * builds the form with the common parameters. The handler shows loading on start, hides it on
 * finish, and treats only HTTP 200 with error_code 0 as success.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.enums.ScoreEvaluateType;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 发送评论
 */
public class ReqSendComment extends Request<Object> {

	/**
	 * The initializer value is always overwritten by one of the two branches in the constructor.
	 */
	private String action_url = BASE_URL + "s/post-comment";
	private String comment_text;
	private String work_id;
	private ScoreEvaluateType scoreEvaluateType;

	public ReqSendComment(Context mContext, String comment_text, String work_id,
			ScoreEvaluateType scoreEvaluateType) {
		super(mContext, true);
		this.comment_text = comment_text;
		this.work_id = work_id;

		this.scoreEvaluateType = scoreEvaluateType;

		// The role is read at construction, so the URL is fixed then, even if the role changes
		// before doWork runs.
		if (global.getRoleType() == RoleType.TEACHER) {
			action_url = BASE_URL + "a/post-comment";
		} else {
			action_url = BASE_URL + "s/post-comment";
		}

	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("content", comment_text);
		params.put("workid", work_id);
		// type carries the enum's getValue() as a decimal string.
		params.put("type", scoreEvaluateType.getValue() + "");

		client.post(mContext, action_url,
				Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {

					@Override
					public void onStart() {
						showLoading(R.string.subimt_ing, 30000L);
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						switch (statusCode) {
						case HttpStatus.SC_OK:

							JSONObject json = null;
							// The value stays -1 if the body lacks an integer error_code, which
							// leads to requestError(-1) in default.
							int code = -1;
							try {

								json = new JSONObject(content);
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(
										R.string.occur_exception,
										e.getMessage()));
								notifyListener(Event.EVENT_SEND_COMMENT_FAIL,
										ReqSendComment.this);
								return;
							}
							switch (code) {
							// The success event carries no parsed payload; listeners receive only
							// this request object.
							case 0: {

								json.optJSONObject("data");

								notifyListener(
										Event.EVENT_SEND_COMMENT_SUCCESS,
										ReqSendComment.this);

								break;
							}
							default:
								requestError(code);
								notifyListener(Event.EVENT_SEND_COMMENT_FAIL,
										ReqSendComment.this);
								break;
							}
							break;
						default:
							requestHttpError(statusCode);
							notifyListener(Event.EVENT_SEND_COMMENT_FAIL,
									ReqSendComment.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(Event.EVENT_SEND_COMMENT_FAIL,
								ReqSendComment.this);
					}

					@Override
					public void onFinish() {
						hideLoading();
						super.onFinish();
					}
				});
	}
}
