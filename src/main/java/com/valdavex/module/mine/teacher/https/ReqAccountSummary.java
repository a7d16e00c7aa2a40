/*
 * Fetches the teacher's account summary and keeps the parsed model for listeners to read. doWork
 * posts only the common parameters to the account endpoint. A 200 reply with error_code 0 fires
 * EVENT_ACCOUNT_SUMMARY_SUCCESS. Parse errors, other codes, other statuses and transport failures
 * fire EVENT_ACCOUNT_SUMMARY_FAIL. Listeners read the result through getTeacherAccountModel once
 * the event arrives.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.teacher.models.AccountSummary;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 *	老师端-付款信息
 */
public class ReqAccountSummary extends Request<Object> {
	
	private String 					action_url = BASE_URL + "a/account";
	/**
	 * Starts as an empty AccountSummary from the constructor and is replaced only when a success
	 * reply carries a data object.
	 */
	private AccountSummary teacherAccountModel;

	public ReqAccountSummary(Context mContext) {
		super(mContext, true);
		teacherAccountModel = new AccountSummary();
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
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
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_ACCOUNT_SUMMARY_FAIL, ReqAccountSummary.this);
						return;
					}
					
					switch (code) {
					case 0:
						JSONObject jData = json.optJSONObject("data");
						// A success reply without a data object still fires the success event, so
						// listeners then see the model set in the constructor.
						if (jData != null) 
							teacherAccountModel = AccountSummary.parse(jData);
						
						notifyListener(Event.EVENT_ACCOUNT_SUMMARY_SUCCESS, ReqAccountSummary.this);
						break;

					default:
						requestError(code);
						notifyListener(Event.EVENT_ACCOUNT_SUMMARY_FAIL, ReqAccountSummary.this);
						break;
					}
					break;

				default:
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_ACCOUNT_SUMMARY_FAIL, ReqAccountSummary.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_ACCOUNT_SUMMARY_FAIL, ReqAccountSummary.this);
			}

			@Override
			public void onFinish() {		
				super.onFinish();
			}

		});
		
	}

	/**
	 * Before any success reply this returns the empty model set in the constructor, not null.
	 */
	public AccountSummary getTeacherAccountModel() {
		return teacherAccountModel;
	}
	
}
