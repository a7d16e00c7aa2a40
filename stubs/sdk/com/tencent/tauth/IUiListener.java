// Stand-in for the Tencent QQ open SDK (com.tencent.tauth.IUiListener): result of a login or share.
package com.tencent.tauth;

public interface IUiListener {

	/** response: a JSONObject (login: openid, access_token, expires_in). */
	void onComplete(Object response);

	void onError(UiError e);

	void onCancel();
}
