// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.WXAPIFactory): no WeChat app is
// reached. WeChat counts as installed; every sendReq is accepted and recorded in SENT (newest last).
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

	/** Every request handed to IWXAPI.sendReq, in order (a test may read or clear it). */
	public static final List<SendMessageToWX.Req> SENT = Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());

	public static IWXAPI createWXAPI(Context context, String appId) {
		return new IWXAPI() {

			@Override
			public boolean registerApp(String appId) {
				return true;
			}

			@Override
			public boolean isWXAppInstalled() {
				// Always true here, while the real IWXAPI reports whether WeChat is installed.
				return true;
			}

			@Override
			public boolean sendReq(SendMessageToWX.Req req) {
				SENT.add(req);
				return true;
			}
		};
	}
}
