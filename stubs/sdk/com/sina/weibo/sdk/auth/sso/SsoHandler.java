// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): no Weibo app or server
// is reached. authorize() signs in at once and answers onComplete on the main thread with uid (the
// same for every sign-in with one app key, as for one Weibo user on this device), a new
// access_token and expires_in; nothing comes back through onActivityResult. Weibo honours each
// token handed out until it is revoked (AsyncWeiboRunner).
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class SsoHandler {

	/** The tokens handed out and not revoked. */
	public static final Set<String> LIVE_TOKENS = Collections.synchronizedSet(new HashSet<String>());

	private AuthInfo authInfo;

	public SsoHandler(Activity activity, AuthInfo authInfo) {
		this.authInfo = authInfo;
	}

	/**
	 * Answers at once with made-up values, while the real SsoHandler opens the Weibo app (or a web
	 * sign-in without it) and answers later.
	 */
	public void authorize(final WeiboAuthListener listener) {
		final Bundle values = new Bundle();
		long uid = UUID.nameUUIDFromBytes(("weibo:" + authInfo.getAppKey()).getBytes()).getMostSignificantBits();
		values.putString("uid", String.valueOf(Math.abs(uid % 10000000000L)));
		values.putString("access_token", "2.00" + UUID.randomUUID().toString().replace("-", ""));
		values.putString("expires_in", "157679999");
		LIVE_TOKENS.add(values.getString("access_token"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** The stand-in answers in authorize(), so a forwarded activity result holds nothing for it. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
