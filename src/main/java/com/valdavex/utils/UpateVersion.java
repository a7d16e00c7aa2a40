/*
 * Runs a manual update check through the Umeng update agent and reports the result with a dialog
 * or a toast. updateVersion first sets the agent's options: no download listener, any network and
 * no automatic popup. It then registers a listener and starts the check. The listener dismisses
 * the caller's loading dialog first, then maps the returned status to the update dialog or a
 * message.
 */
package com.valdavex.utils;

import android.content.Context;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.valdavex.dialogs.LoadingDialog;
import com.valdavex.education.R;

public class UpateVersion {

	/**  上下文*/
	private Context mContext = null;
	

	public UpateVersion(Context mContext) {
		this.mContext = mContext;
	}

	/**
	 * 检测版本更新
	 * @param loadingDialog
	 */
	public void updateVersion(final LoadingDialog loadingDialog) {
			
		// These setters are static on the agent, so they stay in force for later update checks
		// elsewhere in the app.
		UmengUpdateAgent.setDownloadListener(null);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		// Auto popup is off, which is why case 0 shows the update dialog itself.
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				loadingDialog.dismiss();
				// Any other status only dismisses the loading dialog and shows no message.
				switch (updateStatus) {
                case 0:
                	//检查到更新
                	UmengUpdateAgent.showUpdateDialog(mContext, updateInfo);
                    break;
                case 1:
                	//没有更新
            	 	 Toast.makeText(mContext, mContext.getResources().getString(R.string.no_update), Toast.LENGTH_SHORT).show();
                    break;
              
                case 2:
                	//非wifi状态
                	Toast.makeText(mContext, mContext.getResources().getString(R.string.no_wifi), Toast.LENGTH_SHORT).show();
                    break;
                case 3:
                	//连接超时
                	Toast.makeText(mContext, mContext.getResources().getString(R.string.time_out), Toast.LENGTH_SHORT).show();
                    break;
            }
			}
		});
		// The listener is registered before the check starts, so the result is delivered to it.
		UmengUpdateAgent.update(mContext);
	}
	
	
	
}
