// Stand-in for the Umeng push SDK (com.umeng.message.PushAgent): no push server is reached.
// enable() "registers" this device and hands back a generated device token (one per process)
// on the main thread; disable() stops it (a pending callback is dropped).
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class PushAgent {

	private static PushAgent instance;

	private final String deviceToken = UUID.randomUUID().toString().replace("-", "");
	private boolean enabled = false;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (instance == null) {
			instance = new PushAgent();
		}
		return instance;
	}

	/** 统计应用启动 (nothing to record here) */
	public void onAppStart() {
	}

	/** The service that receives the messages (a subclass of UmengBaseIntentService); no push
	 *  server sends any here, a test starts that service itself. */
	public void setPushIntentServiceClass(Class<? extends UmengBaseIntentService> clazz) {
	}

	public void enable(final IUmengRegisterCallback callback) {
		enabled = true;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				// enabled is read only when the posted run happens, so disable() before then drops
				// the callback, and each extra enable() queues one more delivery of the same
				// token.
				if (enabled && callback != null) {
					callback.onRegistered(deviceToken);
				}
			}
		});
	}

	public void disable() {
		enabled = false;
	}
}
