// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.AsyncWeiboRunner): no Weibo server is
// reached. It answers the one open-API call the app makes, the revoke of a token
// (oauth2/revokeoauth2 with access_token), from the tokens that SsoHandler handed out: a live one
// is forgotten and answers {"result":"true"}; any other token, or another call, answers a
// WeiboException. Answers come on the main thread.
package com.sina.weibo.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

public class AsyncWeiboRunner {

	public AsyncWeiboRunner(Context context) {
	}

	/**
	 * Ignores httpMethod, while the real runner sends the call to the Weibo server with that HTTP
	 * method.
	 */
	public void requestAsync(final String url, final WeiboParameters params, String httpMethod,
			final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (url.endsWith("/oauth2/revokeoauth2")
						&& SsoHandler.LIVE_TOKENS.remove(params.get("access_token"))) {
					listener.onComplete("{\"result\":\"true\"}");
				} else {
					listener.onWeiboException(new WeiboException("{\"error\":\"invalid_access_token\",\"error_code\":21332}"));
				}
			}
		});
	}
}
