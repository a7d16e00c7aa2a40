// Stand-in for the WeChat open SDK (com.tencent.mm.sdk.openapi.IWXAPI), made by WXAPIFactory.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean isWXAppInstalled();

	boolean sendReq(SendMessageToWX.Req req);
}
