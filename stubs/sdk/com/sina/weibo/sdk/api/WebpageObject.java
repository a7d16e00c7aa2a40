// Stand-in for the Sina Weibo SDK (com.sina.weibo.sdk.api.WebpageObject): a web page to share.
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WebpageObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;
	public String defaultText;
	public byte[] thumbData;

	/** Keeps the thumbnail as JPEG bytes; a missing or unusable bitmap leaves none. */
	public void setThumbImage(Bitmap bitmap) {
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 85, os);
			thumbData = os.toByteArray();
		} catch (Exception e) {
			thumbData = null;
		}
	}
}
