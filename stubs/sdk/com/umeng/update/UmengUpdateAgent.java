// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): no update server is
// reached; every check answers "no update" (status 1) to the listener on the main thread.
// The listener is static, as in the SDK, and applies to every later check.
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UmengUpdateListener updateListener;

	public static void update(Context context) {
		final UmengUpdateListener listener = updateListener;
		if (listener != null) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					listener.onUpdateReturned(1, null);
				}
			});
		}
	}

	/** The app only passes null (no download progress wanted). */
	public static void setDownloadListener(Object downloadListener) {
	}

	/** No download happens, so the network kind does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	/** No update is found, so there is nothing to pop up. */
	public static void setUpdateAutoPopup(boolean autoPopup) {
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** Never reached: the stand-in reports no update. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}
}
