/*
 * Holds one set of share content and sends it to Weibo, QQ Qzone or WeChat Moments. The
 * constructor registers the app with each platform's SDK and builds a ShareDialog around
 * shareInterface. shareToThirdPlatform stores the content and opens that dialog, and the user's
 * choice comes back through shareInterface.share, which calls the matching sendTo method. All
 * three sendTo methods read the shared content fields, so shareToThirdPlatform or setShareContent
 * must set them before any send. After a send, countPlusPlus reports a share for the stored review
 * when reviewId is set.
 */
package com.valdavex.utils;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;
import com.tencent.mm.sdk.platformtools.Util;
import com.tencent.tauth.Tencent;
import com.valdavex.dialogs.ShareDialog;
import com.valdavex.education.R;
import com.valdavex.enums.OperationType;
import com.valdavex.enums.ShareType;
import com.valdavex.home.https.ReqEvaluateOperation;
import com.valdavex.interfaces.ShareInterface;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class ShareManager {
	private ShareDialog shareDialog;
	private Activity mActivity;
	private IWXAPI api;
	private Tencent tencent;
	private IWeiboShareAPI mWeiboShareAPI = null;
	private String reviewId;
	private String title;
	private String content;
	private Bitmap bitmap;
	private String shareUrl;
	private String imageUrl;

	public ShareManager(Activity mActivity) {
		this.mActivity = mActivity;
		shareDialog = new ShareDialog(mActivity, shareInterface);
		api = WXAPIFactory.createWXAPI(mActivity, "YOUR_WECHAT_APP_ID");
		api.registerApp("YOUR_WECHAT_APP_ID");
		tencent = Tencent.createInstance("YOUR_WECHAT_APP_ID", mActivity);
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(mActivity, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	}

	/**
	 * Plain content: clears reviewId, so no earlier review's share count goes up.
	 */
	public void setShareContent(String title, String content, Bitmap bitmap, String shareUrl, String imageUrl) {
		this.reviewId = null;
		this.title = title;
		this.content = content;
		this.bitmap = bitmap;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
	}

	public void shareToThirdPlatform(String reviewId, String title, String content, Bitmap bitmap, String shareUrl, String imageUrl) {
		this.reviewId = reviewId;
		this.title = title;
		this.content = content;
		this.bitmap = bitmap;
		this.shareUrl = shareUrl;
		this.imageUrl = imageUrl;
		shareDialog.showDialog();
	}

	/**
	 * Field initializers run before the constructor body, so this is already set when the
	 * constructor passes it to ShareDialog.
	 */
	private ShareInterface shareInterface = new ShareInterface() {

		@Override
		public void share(ShareType shareType) {
			switch (shareType) {
			case SINA:
				// Weibo and WeChat are checked for an installed app and only show a toast when it
				// is absent. QQ is sent without a check.
				if (!mWeiboShareAPI.isWeiboAppInstalled()) {
					Toast.makeText(mActivity, R.string.not_install_weibo, Toast.LENGTH_LONG).show();
				} else {
					sendToWeibo();
					// The share count rises as soon as the request is handed to the SDK, not when
					// the user confirms the share.
					countPlusPlus();
				}
				break;
			case QQ:
				sendToQQ();
				countPlusPlus();
				break;
			case WEIXIN:
				if (!api.isWXAppInstalled()) {
					Toast.makeText(mActivity, mActivity.getString(R.string.has_not_install_wechat), Toast.LENGTH_LONG).show();
				} else {
					sendToWX();
					countPlusPlus();
				}
				break;
			}
		}
	};

	public void sendToWX() {
		WXWebpageObject webpage = new WXWebpageObject();
		webpage.webpageUrl = shareUrl;
		WXMediaMessage msg = new WXMediaMessage(webpage);
		msg.title = content;
		msg.description = title;
		Bitmap thumb = bitmap;
		msg.thumbData = Util.bmpToByteArray(thumb, false);
		
		SendMessageToWX.Req req = new SendMessageToWX.Req();
		// The time-based transaction id keeps each request distinct so its response can be matched
		// to it.
		req.transaction = "webpage" + System.currentTimeMillis();
		req.message = msg;
		// WXSceneTimeline posts to Moments rather than to a chat.
		req.scene = SendMessageToWX.Req.WXSceneTimeline;
		api.sendReq(req);
	}

	public void sendToWeibo() {
		WeiboMessage weiboMessage = new WeiboMessage();
		WebpageObject mediaObject = new WebpageObject();
		mediaObject.identify = com.sina.weibo.sdk.utils.Utility.generateGUID();
		mediaObject.title = content;
		mediaObject.description = title;
		mediaObject.setThumbImage(bitmap);
		mediaObject.actionUrl = shareUrl;
		mediaObject.defaultText = content;
		weiboMessage.mediaObject = mediaObject;
		SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
		request.transaction = String.valueOf(System.currentTimeMillis());
		request.message = weiboMessage;
		mWeiboShareAPI.sendRequest(mActivity, request);
	}
	
	public void sendToQQ() {
		final Bundle params = new Bundle();
		// Bundle keys are the Tencent SDK's share parameters. imageUrl goes in as a list, which is
		// empty when no image URL is set.
		params.putInt("req_type", 1);
		params.putString("title", title);
		params.putString("summary", content);
		ArrayList<String> imageUrls = new ArrayList<String>();
		params.putString("targetUrl", shareUrl);
		if (!TextUtils.isEmpty(imageUrl)) {
			imageUrls.add(imageUrl);
		}
		params.putStringArrayList("imageUrl", imageUrls);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The listener is null, so the result of the Qzone share is not reported back
				// here.
				tencent.shareToQzone(mActivity, params,null);
			}
		}).start();
	}
	
	private void countPlusPlus(){
		// Empty when setShareContent was used or no review id was given, and then nothing is sent
		// to the server.
		if(!TextUtils.isEmpty(reviewId)){
			ReqEvaluateOperation reqEvaluateOperation = new ReqEvaluateOperation(mActivity, reviewId, OperationType.SHARE);
			reqEvaluateOperation.doWork();
		}
	}
}
