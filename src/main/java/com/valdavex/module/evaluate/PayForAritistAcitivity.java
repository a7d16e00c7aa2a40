/*
 * Hosts a payment page in a WebView. Both target URLs are first rewritten by
 * Utils.replaceCustomUrl. The page is then loaded with a timestamp, a device token from
 * preferences and a signature over those values. An empty rid selects the work payment page with
 * uid, wid and tid; otherwise the order page gets uid and rid. Page script reaches the app through
 * a bridge named "operation", and the back key and back icon both open a confirm dialog whose
 * callback decides where to go.
 */
package com.valdavex.module.evaluate;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valdavex.dialogs.ConfirmDialog;
import com.valdavex.education.R;
import com.valdavex.enums.CustomIPType;
import com.valdavex.home.MainActivity;
import com.valdavex.interfaces.CallBackInterface;
import com.valdavex.main.BaseActivity;
import com.valdavex.module.evaluate.models.PayIdsModel;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

import java.util.HashMap;

public class PayForAritistAcitivity extends BaseActivity<Object> implements View.OnClickListener{

	/**
	 * On true it broadcasts refreshes, returns to MainActivity and drops the pay ids from global;
	 * on false it only leaves this screen with the right-slide animation.
	 */
	private CallBackInterface callBackInterface=new CallBackInterface() {
		@Override
		public void operation(boolean isOk) {
			if (isOk) {
				sendBroadcast(new Intent("com.valdavex.common.REFRESH_STU_MINE_INFO"));
				sendBroadcast(new Intent("tab_mine_action"));
				intent = new Intent(mContext,MainActivity.class);
				// CLEAR_TOP with SINGLE_TOP finishes the activities above an existing MainActivity
				// and hands it this intent, instead of starting a new copy.
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
				Utils.toLeftAnim(mContext, intent, true);
				global.setPayIdsModel(null);
			}else {
				Utils.toRightAnim(mContext);
				
			}
		}
	};

	private ConfirmDialog confirmDialog;
	private WebView webView;
	private View linear_loading;
	private ImageView iv_loading;
	private AnimationDrawable anim;
	private String action_url="https://m.paysite.example/user/app-callback";
	private String action_url_order="https://m.paysite.example/user/go-pay";
	private String time;
	private String token;
	/**
	 * Filled by getSign for one branch only; it is called once per screen, so keys from the other
	 * branch never mix in.
	 */
	private HashMap<String, String> params=new HashMap<String, String>();
	private PayIdsModel idsModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.pay_for_atist);
		super.onCreate(savedInstanceState);
	}
	@Override
	public void initViewAfterOnCreate() {
		webView = (WebView) findViewById(R.id.webview);
		linear_loading = findViewById(R.id.linear_loading);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		
		setTitleStrId(R.string.pay_text);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		action_url=Utils.replaceCustomUrl(action_url,CustomIPType.PAY);
		action_url_order=Utils.replaceCustomUrl(action_url_order,CustomIPType.DIRECT_PAY);
		confirmDialog = new ConfirmDialog(mContext, callBackInterface,false);
		idsModel=global.getPayIdsModel();
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");
		// Set once, because the same value must appear in both the signed params and the query
		// string.
		time=System.currentTimeMillis()+"";
		// Also sent as the token in the query and included in the signature.
		token = SharePreManager.getString("phone_imei", "",true);
		
		intent = getIntent();
		if (intent!=null) {
			anim = (AnimationDrawable) mContext.getResources().getDrawable(R.drawable.loading_frame);
			// global must already hold a PayIdsModel before this screen starts, since idsModel is
			// dereferenced here without a check.
			if (TextUtils.isEmpty(idsModel.rid)) {
				webView.loadUrl(action_url+"?uid="+idsModel.uid+"&wid="+idsModel.wid+"&tid="+idsModel.tid+"&sign="+getSign(false)+"&time="+time+"&token="+token);
			}else {
				webView.loadUrl(action_url_order+"?uid="+idsModel.uid+"&rid="+idsModel.rid+"&sign="+getSign(true)+"&time="+time+"&token="+token);
			}
		
			// Injected into page script as a global object named "operation".
			webView.addJavascriptInterface(new PayOperation(), "operation");
			webView.setWebViewClient(new WebViewClient() {
				
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Every navigation stays inside this WebView; returning true keeps the system
					// from opening another app.
					view.loadUrl(url);
					return true;
				}
				
				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					linear_loading.setVisibility(View.VISIBLE);
					iv_loading.setImageDrawable(anim);
					anim.start();
					super.onPageStarted(view, url, favicon);
				}
				
				@Override
				public void onPageFinished(WebView view, String url) {
					linear_loading.setVisibility(View.GONE);
					if (anim!=null) {
						anim.stop();
					}
					super.onPageFinished(view, url);
				}
			});
		}
		
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {//返回键的监听事件
		// Key code 4 is KEYCODE_BACK, handled only on release and consumed so the activity does
		// not close; the press event still goes to super.
		if (event.getAction()==KeyEvent.ACTION_UP&&event.getKeyCode()==4) {
			confirmDialog.setButtonText(mContext.getString(R.string.cancel_to_pay),mContext.getString(R.string.pay_to_success));
			confirmDialog.setContentText(mContext.getString(R.string.please_choice));
			confirmDialog.showDialog(R.string.tip_text, R.string.please_choice);
			return true;
		}else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	/**
	 * 获取签名
	 */
	private String getSign(boolean isPaydirect){
		// Signs with Utils.getSignStr over the branch's params and its target URL, so it must run
		// after the URLs are rewritten; time and token here must equal the values put in the
		// query.
		String sign_str="";
		if (isPaydirect) {
			params.put("uid", idsModel.uid);
			params.put("rid", idsModel.rid);
			params.put("time", time);
			params.put("token", token);
			sign_str=Utils.getSignStr(params, action_url_order);
		}else {
			params.put("tid", idsModel.tid);
			params.put("wid", idsModel.wid);
			params.put("uid", idsModel.uid);
			params.put("time", time);
			params.put("token", token);
			sign_str=Utils.getSignStr(params, action_url);
		}
		return sign_str;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			confirmDialog.setButtonText(mContext.getString(R.string.cancel_to_pay),mContext.getString(R.string.pay_to_success));
			confirmDialog.setContentText(mContext.getString(R.string.please_choice));
			confirmDialog.showDialog(R.string.tip_text, R.string.please_choice);
			break;

		default:
			break;
		}
	}
	
	private class PayOperation {
		@JavascriptInterface
		public int isApp() {
			return 1;
		}
		@JavascriptInterface
		public void paySuccess(){
			mContext.sendBroadcast(new Intent("tab_mine_action"));
			intent = new Intent(mContext,MainActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			Utils.toLeftAnim(mContext, intent, true);
			global.setPayIdsModel(null);
		}
	}

}
