// Stand-in for the Umeng push SDK (com.umeng.message.UmengBaseIntentService): the service a push
// message is delivered to. Starting it with an Intent whose extra "body" holds the message JSON
// ({"body":{"ticker":..,"title":..,"text":..}}) hands that Intent to onMessage.
package com.umeng.message;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public abstract class UmengBaseIntentService extends Service {

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null) {
			// onMessage runs on the main thread, and the service stops as soon as it returns; a
			// null Intent is skipped.
			onMessage(this, intent);
		}
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	/** A push message arrived; subclasses override and call super. */
	protected void onMessage(Context context, Intent intent) {
	}
}
