// Stand-in for the Umeng push SDK (com.umeng.message.entity.UMessage): a push message, read from
// its JSON ({"body":{"ticker":..,"title":..,"text":..}}, the layout Umeng delivers).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {

	public String ticker;
	public String title;
	public String text;

	public UMessage(JSONObject json) throws JSONException {
		// Only ticker, title and text are read, not the real UMessage's other fields; a missing
		// field gives an empty string.
		JSONObject body = json.getJSONObject("body");
		ticker = body.optString("ticker");
		title = body.optString("title");
		text = body.optString("text");
	}
}
