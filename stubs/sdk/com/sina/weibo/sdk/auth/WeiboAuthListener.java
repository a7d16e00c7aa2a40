// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.auth.WeiboAuthListener): result of a sign-in.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** values: uid, access_token, expires_in (seconds), read by Oauth2AccessToken.parseAccessToken */
	void onComplete(Bundle values);

	void onCancel();

	void onWeiboException(WeiboException e);
}
