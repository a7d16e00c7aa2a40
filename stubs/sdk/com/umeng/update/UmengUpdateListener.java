// Stand-in for the Umeng update SDK (com.umeng.update.UmengUpdateListener).
// updateStatus: 0 update found, 1 no update, 2 not on wifi, 3 time-out.
package com.umeng.update;

public interface UmengUpdateListener {

	void onUpdateReturned(int updateStatus, UpdateResponse updateInfo);
}
