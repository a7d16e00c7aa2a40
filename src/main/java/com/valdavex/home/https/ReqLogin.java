/*
 * Logs the user in with an account and password, or with a QQ or Sina token, and then records the
 * session. doWork picks the endpoint and parameters from loginType, shows a login progress
 * indicator for the call, and hides it in onFinish. On error_code 0 it copies the user id, role,
 * score and first-share flag from data into global and SharePreManager. It then marks the user as
 * logged in, broadcasts the role-change refresh and sends EVENT_LOGIN_SUCCESS. Code -109 and every
 * other failure set a message and send EVENT_LOGIN_FAIL.
 */
package com.valdavex.home.https;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.valdavex.common.Constant;
import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.enums.LoginType;
import com.valdavex.enums.RoleType;
import com.valdavex.http.Request;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.util.HashMap;

import org.apache.http.HttpStatus;
import org.json.JSONObject;

/**
 * 登录
 * 
 * 登录成功后使用{@link SharePreManager}保存<em>user_id</em>和<em>role_is_teacher</em>,
 * 并将<em>user_is_login</em>保存为true作为当前登录状态
 * 
 */
public class ReqLogin extends Request<Object> {

    private String action_url = BASE_URL + "w/login";
    private String username;
    private String password;
    private LoginType loginType;
    /**
     * Set only from data.first_share on a successful login; it stays false otherwise.
     */
    private boolean first_login_server;

    /**
     * For third-party logins, username carries the openid and password carries the access token.
     */
    public ReqLogin(Context mContext, String username, String password, LoginType loginType) {
        super(mContext, true);
        this.username = username;
        this.password = password;
        this.loginType = loginType;
    }

    @Override
    public void doWork() {
        HashMap<String, String> params = new HashMap<String, String>();
        // For third-party types the action_url field is overwritten before the post, so
        // addCommonParams and client.post receive the same URL; ACCOUNT keeps w/login.
        switch (loginType) {
            case ACCOUNT:
                params.put("account", username);
                params.put("user_pass", password);
                break;
            case QQ:
                action_url = BASE_URL + "w/third-login";
                // On the shared third-login endpoint, type 0 is sent for QQ and type 1 for Sina.
                params.put("type", "0");
                params.put("openid", username);
                params.put("access_token", password);
                break;
            case SINA:
                action_url = BASE_URL + "w/third-login";
                params.put("type", "1");
                params.put("openid", username);
                params.put("access_token", password);
                break;
        }
        client.post(mContext, action_url, Utils.addCommonParams(params, action_url), new AsyncHttpResponseHandler() {

            public void onStart() {
                // Shows the login_ing text with a 30000 ms (30 second) limit; onFinish hides it
                // after both success and failure.
                showLoading(R.string.login_ing, 30000l);
                super.onStart();
            }

            public void onSuccess(int statusCode, String response) {
                switch (statusCode) {
                    case HttpStatus.SC_OK:
                        JSONObject json = null;
                        int code = -1;
                        try {
                            json = new JSONObject(response);
                            code = json.optInt("error_code", -1);
                        } catch (Exception e) {
                            e.printStackTrace();
                            setFailInfo(mContext.getString(R.string.occur_exception, e.getMessage()));
                            notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                            return;
                        }
                        switch (code) {
                            case 0:
                                JSONObject jData = json.optJSONObject("data");
                                // A success without data still marks the user as logged in, but it
                                // leaves the user id, role and score in global unchanged and
                                // first_login_server false.
                                if (jData != null) {
                                    String userId = jData.optString("userid");
                                    global.setUser_id(userId);
                                    // A missing type gives -1, which is both saved under USER_ROLE
                                    // and passed to RoleType.getType.
                                    int roleType = jData.optInt("type", -1);
                                    SharePreManager.setInt(SharePreManager.PublicProperty.USER_ROLE, roleType, true);
                                    global.setRoleType(RoleType.getType(roleType));
                                    global.setTotalScore(jData.optInt("score", -1));
                                    // A missing first_share reads as 0, so only an explicit 1 sets
                                    // the flag.
                                    first_login_server = jData.optInt("first_share") == 1;
                                }
                                // The login flag is saved before the role-change broadcast and the
                                // success event are sent.
                                SharePreManager.setBoolean(SharePreManager.PublicProperty.USER_HAS_LOGIN, true, true);
                                mContext.sendBroadcast(new Intent(Constant.Broadcast.REFRESH_VIEW_BY_ROLE_CHANGED));
                                notifyListener(Event.EVENT_LOGIN_SUCCESS, ReqLogin.this);
                                break;
                            case -109:
                                // This code gets its own mismatch message instead of the generic
                                // text from requestError.
                                setFailInfo(mContext.getString(R.string.user_name_not_match_password));
                                notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                break;
                            default:
                                requestError(code);
                                notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                                break;
                        }
                        break;
                    default:
                        requestHttpError(statusCode);
                        notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
                        break;
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                setOnFailure(error, content);
                notifyListener(Event.EVENT_LOGIN_FAIL, ReqLogin.this);
            }

            @Override
            public void onFinish() {
                hideLoading();
                super.onFinish();
            }

        });
    }

    /**
     * Meaningful only after EVENT_LOGIN_SUCCESS; an instance whose login failed returns false.
     */
    public boolean isFirst_login_server() {
        return first_login_server;
    }
}
