/*
 * Base for the app's HTTP requests. A subclass builds its parameters in doWork and posts them
 * through client. Its response callbacks record a message with setFailInfo, requestError or
 * requestHttpError before calling notifyListener. Callers register one listener with addListener
 * before doWork, then read getFailInfo or isHasMore. Error code -300 instead opens a confirm
 * dialog; a positive answer clears the stored login flag and restarts the app at LoginActivity.
 */
package com.valdavex.http;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;
import com.valdavex.common.Global;
import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.dialogs.LoadingDialog;
import com.valdavex.education.R;
import com.valdavex.enums.CustomIPType;
import com.valdavex.enums.Event;
import com.valdavex.home.LoginActivity;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.List;

import org.apache.commons.httpclient.ConnectTimeoutException;
import org.apache.commons.httpclient.util.TimeoutController;
import org.apache.http.client.HttpResponseException;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HttpContext;

public abstract class Request<E> {

	protected Context mContext;
	protected boolean showLoading = true;
	private ReqListener listener;
	private String failInfo;
	/**
	 * Starts true, so isHasMore reports more pages until generateHasMore has run.
	 */
	private boolean hasMore = true;
	private Intent intent;
	protected AsyncHttpClient client;
	private ResponseHandlerInterface responseHandler;
	private LoadingDialog loadingDialog;
	private ConfirmDialog reLoginDialog;
	protected Global global;

	/**
	 * Shared by every request; each constructor rewrites it through Utils.replaceCustomUrl.
	 */
	public static String BASE_URL = "https://api.service.example/app/";

	private CallBackInterface confirmInterface = new CallBackInterface() {

		@Override
		public void operation(boolean suc) {
			if (suc) {
				SharePreManager.setBoolean(SharePreManager.PublicProperty.USER_HAS_LOGIN, false, true);
				intent = new Intent(mContext, LoginActivity.class);
				// CLEAR_TASK together with NEW_TASK removes the existing task's activities, so
				// LoginActivity starts as the only one.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
						| Intent.FLAG_ACTIVITY_NEW_TASK);
				mContext.startActivity(intent);
			}
		}
	};

	public Request(Context mContext, boolean showLoading) {
		this.mContext = mContext;
		this.showLoading = showLoading;
		client = new AsyncHttpClient() {
			// loopj 1.4.4 的 ResponderHandler 只弱引用回调: 由本请求强引用, 回调被回收时结果不会丢失
			@Override
			protected RequestHandle sendRequest(DefaultHttpClient httpClient, HttpContext httpContext,
					HttpUriRequest uriRequest, String contentType, ResponseHandlerInterface handler, Context context) {
				responseHandler = handler;
				return super.sendRequest(httpClient, httpContext, uriRequest, contentType, handler, context);
			}
		};
		loadingDialog = new LoadingDialog(mContext, client);
		reLoginDialog = new ConfirmDialog(mContext, null, true);
		global = Global.getInstance(mContext);
		// Subclass field initializers such as action_url run after this constructor returns, so
		// they already see the rewritten BASE_URL.
		BASE_URL = Utils.replaceCustomUrl(BASE_URL, CustomIPType.BASE_URL);
		
	}

	/**
	 * 获取错误信息描述
	 * 
	 * @return
	 */
	public String getFailInfo() {
		return failInfo;
	}

	protected void setFailInfo(String failInfo) {
		this.failInfo = failInfo;
	}

	/**
	 * 通过舔失败错误信息
	 * 
	 * @param error
	 * @param content
	 */
	protected void setOnFailure(Throwable error, String content) {

		// All three timeout types give the same connect_time_out text; an error of any type not
		// listed leaves failInfo unchanged.
		if (error instanceof TimeoutController.TimeoutException) {
			setFailInfo(mContext.getString(R.string.connect_time_out));
		} else if (error instanceof SocketTimeoutException) {
			setFailInfo(mContext.getString(R.string.connect_time_out));
		} else if (error instanceof ConnectTimeoutException) {
			setFailInfo(mContext.getString(R.string.connect_time_out));
		} else if (error instanceof ConnectException) {
			setFailInfo(mContext.getString(R.string.cant_connect_server));
		} else if (error instanceof HttpResponseException) {
			setFailInfo(mContext.getString(R.string.sever_error));
		}
	}

	/**
	 * 产生是否有更多
	 * 
	 * @param list
	 * @param records_of_page
	 */
	protected void generateHasMore(List<?> list, int records_of_page) {

		// A null list or a short page ends paging: with records_of_page 20, 20 items keep hasMore
		// true and 19 set it false.
		if (list == null || list.size() < records_of_page) {
			hasMore = false;
		} else {
			hasMore = true;
		}
	}

	protected void requestHttpError(int statusCode) {
		setFailInfo(mContext.getString(R.string.http_request_code, statusCode));
	}

	/**
	 * 请求后台时报错
	 * 
	 * @param code
	 */
	protected void requestError(int code) {
		// Codes without a case, such as -1 from a missing error_code, leave failInfo as it was.
		switch (code) {
		case 0:// 还没有值（需要返回提示）
			setFailInfo(mContext.getString(R.string.invalid_data));
			break;
		case -100:
			setFailInfo(mContext.getString(R.string.account_not_login));
			break;
		case -200:// 请求token 参数为空
			setFailInfo(mContext.getString(R.string.token_is_empty));
			break;
		case -300:// 请求在其他设备登录（需要弹出提示）
			// Only this code shows a dialog instead of setting failInfo; confirming it runs
			// confirmInterface.
			reLoginDialog.setButtonText(mContext.getString(R.string.cancle_text),
					mContext.getString(R.string.re_login));
			reLoginDialog.showDialog(mContext.getString(R.string.tip_text),
					mContext.getString(R.string.relogin_text),
					confirmInterface);
			break;
		case -400:// token过期
			setFailInfo(mContext.getString(R.string.token_is_expired));
			break;
		case -500:
			setFailInfo(mContext.getString(R.string.server_error));
			break;
		case -501:
			setFailInfo(mContext.getString(R.string.operation_error));
			break;
		case -600:
			setFailInfo(mContext.getString(R.string.invalid_sign));
			break;
		default:
			break;
		}
	}

	protected boolean networkValid() {
		boolean valid = false;
		// Shows a short toast and returns false when there is no network; otherwise returns true.
		if (!Utils.netWorkAvaliable(mContext)) {
			Toast.makeText(mContext, R.string.network_disable,
					Toast.LENGTH_SHORT).show();
		} else {
			valid = true;
		}
		return valid;
	}

	@SuppressWarnings("deprecation")
	protected void showLoading() {
		if (loadingDialog != null)
			loadingDialog.showDialog();
	}

	protected void showLoading(int resId, long second) {
		// The long is boxed with Long.valueOf and passed along with the time_out string.
		if (loadingDialog != null)
			loadingDialog.showDialog(mContext.getString(resId),
					Long.valueOf(second), mContext.getString(R.string.time_out));
	}

	/**
	 * 隐藏加载中对话框
	 */
	protected void hideLoading() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
		}
	}

	public boolean isHasMore() {
		return hasMore;
	}

	public abstract void doWork();

	protected void notifyListener(Event event, Request<E> request) {
		// Without a registered listener the event is dropped.
		if (listener != null) {
			listener.onUpdate(event, request);
		}
	}

	public void addListener(ReqListener listener) {
		// Replaces any earlier listener; only one is kept.
		this.listener = listener;
	}
}
