/*
 * Follows or unfollows one expert, depending on the followed flag set in the constructor. doWork
 * picks the do-favoriate or delete-favoriate endpoint from that flag, posts the expert id, and
 * shows a matching progress message until the request finishes. Both events carry this request, so
 * listeners can call isFollowed to tell which action completed. Success requires HTTP 200 and
 * error_code 0.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqFollowedTeacher extends Request<Object>{
	
	/**
	 * Only an initial value. doWork overwrites it from followed on every call.
	 */
	private String action_url = BASE_URL + "s/do-favoriate";
	private String expertId;
	private boolean followed;//true : 关注, false : 取消关注
	
	

	public ReqFollowedTeacher(Context mContext, String expertId, boolean followed) {
		super(mContext, true);
		this.followed = followed;
		this.expertId = expertId;
	}

	/**
	 * Lets a listener that receives either event tell whether the finished call was a follow or an
	 * unfollow.
	 */
	public boolean isFollowed() {
		return followed;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		if (followed) {
			// The URL is chosen here, before it is passed to Utils.addCommonParams, so the common
			// parameters are built with the endpoint that is actually posted to.
			action_url = BASE_URL + "s/do-favoriate";
		}else {
			action_url = BASE_URL + "s/delete-favoriate";
		}
		params.put("expertid", expertId);
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {
			
			@Override
			public void onStart() {
				// The progress text follows the same flag as the endpoint: a follow shows the
				// follow message, and an unfollow shows the cancel message.
				if (followed) {
					showLoading(R.string.follwed_teacher_ing, -1);
				}else {
					showLoading(R.string.follwed_teacher_cancel_ing, -1);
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
						notifyListener(Event.EVENT_FOLLOW_TEACHER_FAIL, ReqFollowedTeacher.this);
						return;
					}
					switch (code) {
					case 0:
						// The same success event serves both actions, and listeners tell them
						// apart with isFollowed.
						notifyListener(Event.EVENT_FOLLOW_TEACHER_SUCCESS, ReqFollowedTeacher.this);
						break;
					default:
						requestError(code);
						notifyListener(Event.EVENT_FOLLOW_TEACHER_FAIL, ReqFollowedTeacher.this);
						break;
					}
					break;
				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_FOLLOW_TEACHER_FAIL, ReqFollowedTeacher.this);
					break;
				}
			}
			
			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_FOLLOW_TEACHER_FAIL, ReqFollowedTeacher.this);
			}
			
			@Override
			public void onFinish() {
				hideLoading();
				super.onFinish();
			}
		});
		
	}

}
