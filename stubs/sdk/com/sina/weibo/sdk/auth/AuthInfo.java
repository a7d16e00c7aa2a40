// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.AuthInfo): the app's key, redirect url
// and scope (only the key matters to the stand-in).
package com.sina.weibo.sdk.auth;

import android.content.Context;

public class AuthInfo {

	private String appKey;

	public AuthInfo(Context context, String appKey, String redirectUrl, String scope) {
		this.appKey = appKey;
	}

	public String getAppKey() {
		return appKey;
	}
}
