// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.Tencent): no QQ app or server is reached.
// login() signs in at once and answers onComplete on the main thread with a JSONObject holding
// the openid (the same for every login with one app id, as for one QQ user on this device) and a
// new access_token. shareToQzone() is accepted, recorded in SHARES (newest last) and reported as
// done to the listener when there is one.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class Tencent {

	/** Every Bundle handed to shareToQzone, in order (a test may read or clear it). */
	public static final List<Bundle> SHARES = Collections.synchronizedList(new ArrayList<Bundle>());

	private String appId;
	private String openId;
	private String accessToken;

	private Tencent(String appId) {
		this.appId = appId;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** 授权信息(openid, access_token)是否有效 */
	public boolean isSessionValid() {
		// Only a non-null accessToken is checked, since expires_in is never kept; the real SDK
		// also counts a session as invalid once the token's expiry time has passed.
		return accessToken != null;
	}

	/**
	 * activity and scope are ignored here, while the real SDK opens QQ or a web page to ask the
	 * user for the permissions that scope names.
	 */
	public void login(Activity activity, String scope, final IUiListener listener) {
		openId = UUID.nameUUIDFromBytes(("qq:" + appId).getBytes()).toString().replace("-", "").toUpperCase();
		accessToken = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
			json.put("openid", openId);
			json.put("access_token", accessToken);
			json.put("expires_in", "7776000");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		complete(listener, json);
	}

	public void logout(Context context) {
		openId = null;
		accessToken = null;
	}

	public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
		SHARES.add(params);
		final JSONObject json = new JSONObject();
		try {
			json.put("ret", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		complete(listener, json);
	}

	private static void complete(final IUiListener listener, final JSONObject response) {
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(response);
			}
		});
	}
}
