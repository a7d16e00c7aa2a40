/*
 * Web page viewer that loads the url extra from the launching intent, keeps link navigation inside
 * the WebView, and shows an animated loading overlay from page start to page finish. Both the
 * hardware back key and the title-bar arrow step back through the WebView history, and once no
 * history remains they open MainActivity.
 */
package com.valdavex.module.mine;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.valdavex.education.R;
import com.valdavex.home.MainActivity;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

public class WebViewAcitivity extends BaseActivity<Object> implements
		View.OnClickListener {
	private WebView webview;
	private String content;
	private String url;
	private View linear_loading;
	private ImageView iv_loading;
	private AnimationDrawable anim;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.webview_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		webview = (WebView) findViewById(R.id.webview);
		linear_loading = findViewById(R.id.linear_loading);
		iv_loading = (ImageView) findViewById(R.id.iv_loading);
		WebSettings setting = webview.getSettings();
		// JavaScript is enabled, and utf-8 is the fallback encoding for pages that declare none.
		setting.setJavaScriptEnabled(true);
		setting.setDefaultTextEncodingName("utf-8");
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		// A single AnimationDrawable is loaded here and reused for every page load.
		anim = (AnimationDrawable) mContext.getResources().getDrawable(
				R.drawable.loading_frame);
		intent = getIntent();
		if (intent != null) {
			content = intent.getStringExtra("content");
			url = intent.getStringExtra("url");
			webview.loadUrl(url);
			webview.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView webView,
						String url) {
					webView.loadUrl(url);
					return false;
				}

				@Override
				public void onPageStarted(WebView view, String url,
						Bitmap favicon) {
					// The overlay is shown and the animation restarted on every navigation,
					// including links followed inside the page.
					linear_loading.setVisibility(View.VISIBLE);
					iv_loading.setImageDrawable(anim);
					anim.start();
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					linear_loading.setVisibility(View.GONE);
					// The overlay is hidden before the null check, so it disappears even when
					// there is no animation to stop.
					if (anim != null) {
						anim.stop();
					}
					super.onPageFinished(view, url);
				}
			});
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the release of the back key is handled here, while its press and all other keys go
		// straight to the default dispatch.
		boolean retBoolean = true;
		if (event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (webview.canGoBack()) {
				webview.goBack();
				return retBoolean;
			} else {
				// With no history left, MainActivity is opened, and the event still passes on to
				// the default dispatch below.
				intent = new Intent(mContext, MainActivity.class);
				Utils.toRightAnim(mContext, intent, true);
			}
		}
		retBoolean = super.dispatchKeyEvent(event);
		return retBoolean;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			// Follows the same rule as the back key, so both ways out behave alike.
			if (webview.canGoBack()) {
				webview.goBack();
			} else {
				intent = new Intent(mContext, MainActivity.class);
				Utils.toRightAnim(mContext, intent, true);
			}
			break;

		default:
			break;
		}
	}

}
