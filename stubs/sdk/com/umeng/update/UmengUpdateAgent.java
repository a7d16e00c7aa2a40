// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateAgent): no update server is
// reached and nothing is downloaded. A check compares the app's installed versionCode with the
// latest release the stand-in holds (latestRelease: null stands for the installed version, so a
// plain start finds no update; only a test's own call sets a newer one). A newer release answers
// "update found" (status 0) with that release, else "no update" (status 1), to the listener on
// the main thread; with no listener and auto popup on (the default) a found update shows its dialog.
// The listener is static, as in the SDK, and applies to every later check.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	/** The latest release; null: the installed version. */
	public static UpdateResponse latestRelease;

	private static UmengUpdateListener updateListener;
	private static boolean updateAutoPopup = true;

	public static void update(final Context context) {
		// The listener and the release are read when update() is called, so changing either
		// afterwards does not affect a check that is already queued.
		final UmengUpdateListener listener = updateListener;
		final UpdateResponse release = latestRelease;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				boolean found = release != null && release.versionCode > installedVersionCode(context);
				if (listener != null) {
					// Only status 0 or 1 is ever sent here; 2 and 3 never occur, because no
					// network or server is involved.
					listener.onUpdateReturned(found ? 0 : 1, found ? release : null);
				} else if (found && updateAutoPopup) {
					showUpdateDialog(context, release);
				}
			}
		});
	}

	private static int installedVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/** The app only passes null (no download progress wanted). */
	public static void setDownloadListener(Object downloadListener) {
	}

	/** No download happens, so the network kind does not matter. */
	public static void setUpdateOnlyWifi(boolean onlyWifi) {
	}

	public static void setUpdateAutoPopup(boolean autoPopup) {
		updateAutoPopup = autoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		updateListener = listener;
	}

	/** A plain dialog with the release's version and note; nothing is downloaded. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
		new AlertDialog.Builder(context).setTitle(updateInfo.version).setMessage(updateInfo.updateLog)
				.setPositiveButton(android.R.string.ok, null).show();
	}
}
