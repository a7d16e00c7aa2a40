// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WeiboMessage): the shared message.
package com.sina.weibo.sdk.api;

public class WeiboMessage {

	public WebpageObject mediaObject;
}
