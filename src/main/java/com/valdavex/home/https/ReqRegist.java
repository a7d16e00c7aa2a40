/*
 * Registers a new account on the w/register endpoint with an account name, password, nickname and
 * activation code. doWork sends the four values as POST parameters alongside the common ones and
 * shows a registering indicator from onStart to onFinish. Status 200 with error_code 0 sends
 * EVENT_REGIST_SUCCESS. Code -107 sets the invalid activation code message; other codes, statuses,
 * parse errors and transport failures also record the failure and send EVENT_REGIST_FAIL.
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

/**
 * 注册
 * 
 */
public class ReqRegist extends Request<Object> {

    private String action_url = BASE_URL + "w/register";
    public String account_name;
    public String account_password;
    public String identity_code;
    private String nickname;

    /**
     * The argument order is name, password, nickname, then activation code, which differs from the
     * field order; swapping the last two would send the nickname as activate_code.
     */
    public ReqRegist(Context mContext, String account_name, String account_password, String nickname, String identity_code) {
        super(mContext, true);
        this.account_name = account_name;
        this.account_password = account_password;
        this.identity_code = identity_code;
        this.nickname = nickname;
    }

    @Override
    public void doWork() {

        HashMap<String, String> params = new HashMap<String, String>();
        params.put("account", account_name);
        params.put("user_pass", account_password);
        params.put("nickname", nickname);
        // identity_code is sent as activate_code; a -107 reply is shown as an invalid activation
        // code.
        params.put("activate_code", identity_code);
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            public void onStart() {
                // 30000 ms is 30 seconds; onFinish hides the indicator after both success and
                // failure.
                showLoading(R.string.regist_ing, 30000l);
                super.onStart();
            }

            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                case HttpStatus.SC_OK:
                    int code = -1;
                    try {
                        // A body without error_code gives -1 and is reported through requestError
                        // rather than the activation code message.
                        code = new JSONObject(response).optInt("error_code", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_REGIST_FAIL, ReqRegist.this);
                        return;
                    }
                    switch (code) {
                    case 0:
                        notifyListener(Event.EVENT_REGIST_SUCCESS, ReqRegist.this);
                        break;
                    case -107:
                        setFailInfo(mContext.getString(R.string.invalid_active_code));
                        notifyListener(Event.EVENT_REGIST_FAIL, ReqRegist.this);
                        break;
                    default:
                        requestError(code);
                        notifyListener(Event.EVENT_REGIST_FAIL, ReqRegist.this);
                        break;
                    }
                    break;
                default:
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_REGIST_FAIL, ReqRegist.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_REGIST_FAIL, ReqRegist.this);
            }

            @Override
            public void onFinish() {
                hideLoading();
                super.onFinish();
            }
        });
    }
}
