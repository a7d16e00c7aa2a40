/*
 * Settings screen that routes taps to the about and feedback pages, a support call, cache cleanup,
 * an update check and logout, and shows how much space the app's storage directory uses.
 * initViewAfterOnCreate binds views and listeners, and initDataAfterOnCreate must come after it
 * because it builds the dialogs and writes the cache size into tv_cache_size. Dialog answers
 * return through CallBackInterface fields. Cache cleanup runs on a CleaCacheAsyncTask whose
 * callback measures the directory again. Logout clears stored login state, opens LoginActivity as
 * a fresh task, then signs out of Weibo or QQ according to the stored login type.
 */
package com.valdavex.module.mine;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.tencent.tauth.Tencent;
import com.valdavex.common.Constant;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.dialogs.LoadingDialog;
import com.valdavex.education.R;
import com.valdavex.enums.LoginType;
import com.valdavex.enums.RoleType;
import com.valdavex.home.FeedBackActivity;
import com.valdavex.home.LoginActivity;
import com.valdavex.home.https.ReqLogout;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.interfaces.ClearCacheInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.services.CleaCacheAsyncTask;
import com.valdavex.utils.SDCardUtils;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.UpateVersion;
import com.valdavex.utils.Utils;
import com.valdavex.weibo.AccessTokenKeeper;
import com.valdavex.weibo.LogoutAPI;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingActivity extends BaseActivity<Object> implements
		View.OnClickListener, View.OnLongClickListener {

	private TextView tv_about_valdavex;
	private TextView tv_feed_back;
	private View lienar_clean_cache;
	private TextView tv_cache_size;
	private TextView tv_version_update;
	private TextView tv_logout;
	private ConfirmDialog confirmDialog;
	private TextView hidden_function;
	private LoadingDialog loadingDialog;
	private ConfirmDialog logoutDialog;
	private ReqLogout reqLogout;
	private long cacheSize = 0;
	private Oauth2AccessToken mAccessToken;
	private CleaCacheAsyncTask cacheAsyncTask;
	private Tencent mTencent;
	private LogOutRequestListener mLogoutRequestListener = new LogOutRequestListener();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so the views already exist if the base class's
		// onCreate leads into the init hooks.
		setContentView(R.layout.setting_activity);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		tv_about_valdavex = (TextView) findViewById(R.id.tv_about_valdavex);
		tv_feed_back = (TextView) findViewById(R.id.tv_feed_back);
		lienar_clean_cache = findViewById(R.id.lienar_clean_cache);
		tv_cache_size = (TextView) findViewById(R.id.tv_cache_size);
		tv_version_update = (TextView) findViewById(R.id.tv_version_update);
		tv_logout = (TextView) findViewById(R.id.tv_logout);
		hidden_function = (TextView) findViewById(R.id.hidden_function);

		tv_about_valdavex.setOnClickListener(this);
		tv_feed_back.setOnClickListener(this);
		lienar_clean_cache.setOnClickListener(this);
		tv_version_update.setOnClickListener(this);
		tv_logout.setOnClickListener(this);
		// Only this view reacts to a long press, which opens the server address dialog in
		// onLongClick.
		hidden_function.setOnLongClickListener(this);

		setTitleStrId(R.string.setting_title);
		// The back arrow and the right-hand text share onClick with the rows, which matches them
		// by R.id.iv_left and R.id.tv_right.
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.conatct_service).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// One logout dialog is kept and reused, and its answer goes to logoutInterface;
		// mAccessToken and mTencent are used only later, when logout signs out of Weibo or QQ.
		logoutDialog = new ConfirmDialog(mContext, logoutInterface, false);
		mAccessToken = AccessTokenKeeper.readAccessToken(this);
		mTencent = Tencent.createInstance(Constant.ThirdPlatform.QQ_APP_ID,
				getApplicationContext());
		loadingDialog = new LoadingDialog(mContext);
		refreshCaheSize();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_right:
			// A new dialog is built on every tap of the contact text, and confirming dials the
			// service number through callBackInterface.
			confirmDialog = new ConfirmDialog(mContext, callBackInterface,
					false);
			confirmDialog.setContetnTextSize(R.dimen.micro_text);
			confirmDialog.setButtonText(
					mContext.getString(R.string.cancle_text),
					mContext.getString(R.string.call_text));
			confirmDialog.showDialog(R.string.valdavex_service,
					R.string.valdavex_service_phone);
			break;
		case R.id.tv_about_valdavex:
			intent = new Intent(mContext, AboutActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.tv_feed_back:
			intent = new Intent(mContext, FeedBackActivity.class);
			Utils.toLeftAnim(mContext, intent, false);
			break;
		case R.id.lienar_clean_cache:
			// A clean starts only when none is pending or running. An AsyncTask instance can
			// execute only once, so a finished task is replaced, while repeated taps during a run
			// do nothing.
			if ((cacheAsyncTask == null)
					|| (cacheAsyncTask.getStatus() == AsyncTask.Status.FINISHED)) {
				cacheAsyncTask = new CleaCacheAsyncTask(mContext, imageLoader,
						clearCacheInterface);
				cacheAsyncTask.execute();
			}
			break;
		case R.id.tv_version_update:
			// The loading dialog is handed to UpateVersion together with the check.
			loadingDialog.showDialog(getString(R.string.check_update));
			UpateVersion updateVersion = new UpateVersion(mContext);
			updateVersion.updateVersion(loadingDialog);
			break;
		case R.id.tv_logout:
			logoutDialog.showDialog(R.string.tip_text, R.string.logout_content);
			break;
		default:
			break;
		}
	}

	/**
	 * Measures the directory again when CleaCacheAsyncTask reports back, so the label shows the
	 * size left after cleaning.
	 */
	private ClearCacheInterface clearCacheInterface = new ClearCacheInterface() {
		@Override
		public void callback() {
			refreshCaheSize();
		}
	};

	private CallBackInterface callBackInterface = new CallBackInterface() {
		@Override
		public void operation(boolean isConfirm) {
			if (isConfirm) {
				// ACTION_CALL dials straight away without going through the dialer, and it
				// requires the CALL_PHONE permission.
				intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
						+ mContext.getString(R.string.valdavex_service_phone)));
				Utils.toFadeIn(mContext, intent, false);
			}
		}
	};

	private CallBackInterface logoutInterface = new CallBackInterface() {
		@Override
		public void operation(boolean isConfirm) {
			if (isConfirm) {
				reqLogout = new ReqLogout(mContext);
				reqLogout.doWork();
				SharePreManager.setBoolean(SharePreManager.PublicProperty.SENT_DEVICE_TOKEN, false, true);
				// The login type is read before the stored login state is cleared, and it defaults
				// to 1 when none was saved.
				LoginType loginType = LoginType.getType(SharePreManager
						.getInt(SharePreManager.PublicProperty.LOGIN_TYPE, 1, true));
				SharePreManager.setBoolean(SharePreManager.PublicProperty.USER_HAS_LOGIN, false, true);
				global.setRoleType(RoleType.VISITOR);
				// The role is reset both in memory on global and in preferences.
				SharePreManager.setInt(SharePreManager.PublicProperty.USER_ROLE, -1, true);
				intent = new Intent(mContext, LoginActivity.class);
				// CLEAR_TASK combined with NEW_TASK removes this activity and the rest of the back
				// stack, so back on the login screen cannot return here.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
				Utils.toLeftAnim(mContext, intent, true);
				// Third-party sign-out runs after LoginActivity has been started, and login types
				// other than SINA and QQ skip it.
				if (loginType == LoginType.SINA) {
					new LogoutAPI(SettingActivity.this,
							"YOUR_SINA_APP_KEY", mAccessToken)
							.logout(mLogoutRequestListener);
				} else if (loginType == LoginType.QQ) {
					mTencent.logout(mContext);
				}
			}
		};
	};

	private void refreshCaheSize() {
		String filePath = SDCardUtils.getBasePath(mContext);
		// When the base path is empty, missing, or not a directory, nothing is measured and the
		// label keeps its previous text.
		if (!TextUtils.isEmpty(filePath)) {
			File file = new File(filePath);
			if (file.exists() && file.isDirectory()) {
				cacheSize = computeFileSize(file);
				// Zero bytes shows an empty label. Otherwise Formatter picks a unit, so 1536 bytes
				// shows roughly 1.5 KB.
				if (cacheSize == 0) {
					tv_cache_size.setText("");
				} else {
					tv_cache_size.setText(Formatter.formatFileSize(mContext,
							cacheSize));
				}
			}
		}

	}

	/**
	 * Sums file lengths depth-first, and every entry that is not a plain file is recursed into as
	 * a directory. listFiles gives null or an empty array for unreadable or empty paths, which
	 * counts as 0. For example, a/x at 100 bytes plus a/b/y at 50 bytes gives 150.
	 */
	private long computeFileSize(File filePath) {
		long size = 0;
		File[] files = filePath.listFiles();
		if ((files != null) && (files.length > 0)) {
			for (File file : files) {
				if (file.isFile()) {
					size += file.length();
				} else {
					size += computeFileSize(file);
				}
			}
			return size;
		} else {
			return size;
		}

	}

	// Hidden long-press entry for overriding the server IP address
	@Override
	public boolean onLongClick(View v) {
		// The input field is created in code, and its text is read only when the dialog button is
		// pressed.
		final EditText et_ip = new EditText(this);
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
		dialogBuilder.setTitle("\u8bf7\u8f93\u5165\u6709\u6548\u7684IP\u5730\u5740");
		dialogBuilder.setView(et_ip);
		dialogBuilder.setNegativeButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				String custom_ip = et_ip.getText().toString();
				// Empty input leaves any saved address unchanged, and non-empty text is stored
				// exactly as typed, with no format check.
				if (!TextUtils.isEmpty(custom_ip)) {
					SharePreManager.setString(SharePreManager.PublicProperty.CUSTOM_IP_ADDRESS, custom_ip,
							true);
				}
			}
		});
		dialogBuilder.show();
		// Returning false reports the long press as not consumed.
		return false;
	}

	/**
	 * Handles the Weibo logout reply, and the stored token is cleared only when the JSON field
	 * result equals true, ignoring case.
	 */
	private class LogOutRequestListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			if (!TextUtils.isEmpty(response)) {
				try {
					JSONObject obj = new JSONObject(response);
					String value = obj.getString("result");
					if ("true".equalsIgnoreCase(value)) {
						AccessTokenKeeper.clear(SettingActivity.this);
						mAccessToken = null;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		/**
		 * Weibo errors are ignored, so the stored token remains.
		 */
		@Override
		public void onWeiboException(WeiboException e) {
		}

	}

}
