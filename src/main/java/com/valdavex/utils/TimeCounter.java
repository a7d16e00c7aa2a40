/*
 * Counts seconds on its own thread and reports each count through TimeCounterCallback. run sends
 * the current count to handler about once a second. The handler is created on the thread that
 * builds the TimeCounter and passes msg.what to the callback on that thread. stopCounter clears
 * flag so the loop ends at its next check, and returns the latest count.
 */
package com.valdavex.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.valdavex.interfaces.TimeCounterCallback;

public class TimeCounter extends Thread {

	private TimeCounterCallback callback;
	private int num = -1;// 计数器
	private boolean flag = true;// 是否运行计数线程
	private int maxSeconds;

	/**
	 * @param mContext
	 * @param callback
	 *            回调接口
	 * @param maxSeconds
	 *            最大秒数
	 */
	public TimeCounter(Context mContext, TimeCounterCallback callback,
			int maxSeconds) {
		this.callback = callback;
		this.maxSeconds = maxSeconds;
	}

	@Override
	public void run() {
		// The increment follows the comparison. With maxSeconds 3 the checks see -1 through 3, so
		// the counts 0 through 4 are sent before the loop ends.
		while (flag && num++ <= maxSeconds) {
			try {
				handler.sendEmptyMessage(num);
				sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	private Handler handler = new Handler() {

		@Override
		public void dispatchMessage(Message msg) {
			callback.callback(msg.what);
			super.dispatchMessage(msg);
		}

	};

	/**
	 * 停止计数
	 * 
	 * @return 随时返回当前秒数
	 */
	public int stopCounter() {
		flag = false;
		return num;
	}

}
