// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.net.WeiboParameters): the parameters of an
// open-API call, the app key among them (as "source").
package com.sina.weibo.sdk.net;

import java.util.HashMap;
import java.util.Map;

public class WeiboParameters {

	private final Map<String, String> values = new HashMap<String, String>();

	public WeiboParameters(String appKey) {
		values.put("source", appKey);
	}

	public void put(String key, String value) {
		values.put(key, value);
	}

	public String get(String key) {
		return values.get(key);
	}
}
