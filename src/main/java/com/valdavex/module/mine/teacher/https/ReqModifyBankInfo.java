/*
 * Sends a teacher's edited bank details to the server. doWork posts the name, ID card, bank and
 * account from the TeaBankInfo with the common parameters, and always shows a submitting
 * indicator. error_code 0 sends the success event. A server error, unreadable JSON, a non-200
 * status or a transport failure set failure info and send the fail event.
 */
package com.valdavex.module.mine.teacher.https;

import android.content.Context;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.http.Request;
import com.valdavex.module.mine.teacher.models.TeaBankInfo;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 *	老师端-修改银行卡信息(a/setting 读出的 name idcard bank account)
 */
public class ReqModifyBankInfo extends Request<Object> {
	
	private String 					action_url = BASE_URL + "a/modify-bank";
	private TeaBankInfo teaBankInfo;

	public ReqModifyBankInfo(Context mContext, TeaBankInfo teaBankInfo) {
		// true means the loading indicator is always used here, unlike in the list request.
		super(mContext, true);
		this.teaBankInfo = teaBankInfo;
	}

	@Override
	public void doWork() {
		HashMap<String, String> params = new HashMap<String, String>();
		// The same keys TeaBankInfo.parse reads from a/setting.
		params.put("name", teaBankInfo.account_name);
		params.put("idcard", teaBankInfo.id_card);
		params.put("bank", teaBankInfo.bank_of_deposit);
		params.put("account", teaBankInfo.card_no);
		client.post(mContext, action_url, Utils.addCommonParams(params,  action_url), new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				showLoading(R.string.subimt_ing, -1);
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
						// Without an error_code the value is -1, which takes the error branch.
						code = json.optInt("error_code", -1);				 
					} catch (Exception e) {
						e.printStackTrace();
						setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
						notifyListener(Event.EVENT_UPDATE_BANK_INFO_FAIL, ReqModifyBankInfo.this);
						// json is still null here.
						return;
					}
					
					switch (code) {
					case 0:
						notifyListener(Event.EVENT_UPDATE_BANK_INFO_SUCCESS, ReqModifyBankInfo.this);
						break;

					default:
						// The server's own error_msg is shown (empty if absent).
						setFailInfo(json.optString("error_msg"));
						notifyListener(Event.EVENT_UPDATE_BANK_INFO_FAIL, ReqModifyBankInfo.this);
						break;
					}
					break;

				default:
					// Non-200 statuses go through requestHttpError instead of the server's
					// message.
					requestHttpError(statusCode);
					notifyListener(Event.EVENT_UPDATE_BANK_INFO_FAIL, ReqModifyBankInfo.this);
					break;
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				setOnFailure(error, content);
				notifyListener(Event.EVENT_UPDATE_BANK_INFO_FAIL, ReqModifyBankInfo.this);
			}

			@Override
			public void onFinish() {
				// Runs after both success and failure, closing the indicator opened in onStart.
				hideLoading();
				super.onFinish();
			}

		});
		
	}
	
}
