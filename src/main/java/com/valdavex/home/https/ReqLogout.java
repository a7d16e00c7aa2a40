/*
 * Tells the server the user is logging out through the w/logout endpoint and reports the result as
 * EVENT_LOGOUT_SUCCESS or EVENT_LOGOUT_FAIL. doWork posts only the common parameters. The handler
 * checks the status and then error_code, and sends success only for status 200 with code 0. This
 * class changes no stored login state itself and shows no loading indicator.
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
 * 退出登录
 * 
 */
public class ReqLogout extends Request<Object> {

    private String action_url = BASE_URL + "w/logout";

    public ReqLogout(Context mContext) {
        super(mContext, false);
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                case HttpStatus.SC_OK:
                    int code = -1;
                    try {
                        // Only error_code is read, so the JSON object is not kept; a body without
                        // it gives -1 and goes to requestError.
                        code = new JSONObject(response).optInt("error_code", -1);
                    } catch (Exception e) {
                        e.printStackTrace();
                        setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                        notifyListener(Event.EVENT_LOGOUT_FAIL, ReqLogout.this);
                        return;
                    }
                    switch (code) {
                    case 0:
                        notifyListener(Event.EVENT_LOGOUT_SUCCESS, ReqLogout.this);
                        break;
                    default:
                        requestError(code);
                        notifyListener(Event.EVENT_LOGOUT_FAIL, ReqLogout.this);
                        break;
                    }
                    break;
                default:
                    // Any status other than 200 is reported through requestHttpError before the
                    // fail event.
                    requestHttpError(statusCode);
                    notifyListener(Event.EVENT_LOGOUT_FAIL, ReqLogout.this);
                    break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_LOGOUT_FAIL, ReqLogout.this);
            }
        });
    }

}
