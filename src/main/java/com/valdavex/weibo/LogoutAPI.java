package com.valdavex.weibo;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.net.RequestListener;

/**
 * 注销新浪微博授权 (revokes the Weibo token of this app). There is no Weibo server here (the
 * Weibo SDK is a stand-in), so the revoke is answered at once, as Weibo answers it:
 * {"result":"true"}, on the main thread.
 */
public class LogoutAPI {

	private Context mContext;
	private String mAppKey;
	private Oauth2AccessToken mAccessToken;

	public LogoutAPI(Context context, String appKey, Oauth2AccessToken accessToken) {
		this.mContext = context;
		this.mAppKey = appKey;
		this.mAccessToken = accessToken;
	}

	/**
	 * 注销, the answer goes to listener.onComplete
	 */
	public void logout(final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete("{\"result\":\"true\"}");
			}
		});
	}
}
