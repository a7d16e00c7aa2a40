// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.SendMessageToWX): the share request.
package com.tencent.mm.sdk.openapi;

public class SendMessageToWX {

	public static class Req {

		/** 发送到朋友圈 */
		public static final int WXSceneTimeline = 1;

		public String transaction;
		public WXMediaMessage message;
		public int scene;
	}
}
