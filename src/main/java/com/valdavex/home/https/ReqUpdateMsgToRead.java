/*
 * Tells the server that one message or notice has been read, and reports the result as
 * EVENT_UDPATE_MSG_TO_READ_SUCCESS or EVENT_UDPATE_MSG_TO_READ_FAIL. The endpoint depends on the
 * role from Global. Teachers post to a/read-message with a type flag. Others post to
 * s/read-message or s/read-notice, chosen by isMessage. No loading dialog is shown, since the
 * constructor passes false to Request.
 */
package com.valdavex.home.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.common.Global;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.RoleType;
import com.valdavex.http.Request;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

public class ReqUpdateMsgToRead extends Request<Object> {

	private String action_url = BASE_URL + "s/read-message";
	private int messageId;
	/**
	 * Hides the inherited global field; both are taken from Global.getInstance with the same
	 * context.
	 */
	private Global global;
	private boolean isMessage;

	public ReqUpdateMsgToRead(Context mContext,int messageId,boolean isMessage) {
		super( mContext,false);
		this.messageId=messageId;
		global= Global.getInstance(mContext);
		this.isMessage=isMessage;
		// For non-teachers this choice is replaced in doWork, where isMessage picks between
		// read-message and read-notice.
		if(global.getRoleType() == RoleType.TEACHER)
			action_url = BASE_URL + "a/read-message";
		else
			action_url = BASE_URL + "s/read-message";
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", messageId+"");
		// The role is read again here, so the URL and parameters match the role at send time
		// rather than at construction.
		if(global.getRoleType() == RoleType.TEACHER){
			params.put("type", isMessage?"1":"0");//0/1
		}else{
			if(isMessage){
				action_url = BASE_URL + "s/read-message";
			}else{
				action_url = BASE_URL + "s/read-notice";
			}
		}
		client.post(mContext, action_url, Utils.addCommonParams(params, action_url),
				new AsyncHttpResponseHandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(int statusCode, String content) {

						switch (statusCode) {
						case HttpStatus.SC_OK:

							int code = -1;
							try {
								JSONObject json = new JSONObject(content);
								// A missing error_code becomes -1 and is treated as a failure; the
								// body carries nothing else this request uses.
								code = json.optInt("error_code", -1);
							} catch (Exception e) {
								e.printStackTrace();
								setFailInfo(mContext.getString(R.string.occur_exception,e.getMessage()));
								notifyListener(Event.EVENT_UDPATE_MSG_TO_READ_FAIL,ReqUpdateMsgToRead.this);
								return;
							}
							switch (code) {
							case 0:
								notifyListener(
										Event.EVENT_UDPATE_MSG_TO_READ_SUCCESS,
										ReqUpdateMsgToRead.this);
								break;
								
							default:
								requestError(code);
								notifyListener(
										Event.EVENT_UDPATE_MSG_TO_READ_FAIL,
										ReqUpdateMsgToRead.this);
								break;
							}
							break;

						default:
							requestHttpError(statusCode);
							notifyListener(
									Event.EVENT_UDPATE_MSG_TO_READ_FAIL,
									ReqUpdateMsgToRead.this);
							break;
						}
					}

					@Override
					public void onFailure(Throwable error, String content) {
						setOnFailure(error, content);
						notifyListener(
								Event.EVENT_UDPATE_MSG_TO_READ_FAIL,
								ReqUpdateMsgToRead.this);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				});
	}
	
}
