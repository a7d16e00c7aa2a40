/*
 * Revokes a Weibo access token. The constructor holds the context, the app key and the token;
 * logout posts the token through the SDK's asynchronous runner and leaves the outcome to the
 * caller's RequestListener.
 */
package com.valdavex.weibo;

import android.content.Context;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.AsyncWeiboRunner;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.net.WeiboParameters;

/**
 * 注销新浪微博授权: sends the revoke of this app's Weibo token through the Weibo SDK.
 */
public class LogoutAPI {

	private static final String REVOKE_OAUTH_URL = "https://api.weibo.com/oauth2/revokeoauth2";

	private Context mContext;
	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.mContext = context;
		this.mAppKey = appKey;
		this.mAccessToken = accessToken;
	}

	/**
	 * 注销, the answer ({"result":"true"} once revoked) goes to listener.onComplete, a refusal to
	 * listener.onWeiboException
	 */
	public void logout(RequestListener listener) {
		// The parameters start from the app key; the only field this class adds is the token.
		WeiboParameters params = new WeiboParameters(mAppKey);
		params.put("access_token", mAccessToken.getToken());
		// requestAsync returns without waiting for the answer; the result arrives later through
		// the listener's callbacks.
		new AsyncWeiboRunner(mContext).requestAsync(REVOKE_OAUTH_URL, params, "POST", listener);
	}
}
