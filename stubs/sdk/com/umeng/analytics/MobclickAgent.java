// Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent): the app only reports
// page and activity visits; nothing is collected or sent here.
package com.umeng.analytics;

import android.content.Context;

/**
 * Every method here is empty, so calling onPageStart without onPageEnd, or onResume without
 * onPause, has no effect.
 */
public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
