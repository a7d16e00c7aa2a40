// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.share.WeiboShareSDK): no Weibo app is
// reached. Weibo counts as installed; every sendRequest is accepted and recorded in SENT (newest last).
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WeiboShareSDK {

	/** Every request handed to IWeiboShareAPI.sendRequest, in order (a test may read or clear it). */
	public static final List<SendMessageToWeiboRequest> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWeiboRequest>());

	public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
		return new IWeiboShareAPI() {

			@Override
			public boolean registerApp() {
				return true;
			}

			@Override
			public boolean isWeiboAppInstalled() {
				// Always true here, while the real SDK reports whether the Weibo app is on the
				// device.
				return true;
			}

			@Override
			public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
				SENT.add(request);
				return true;
			}
		};
	}
}
