/*
 * Turns each incoming push message into a notification that is not auto-cancelled. Text with a
 * bracketed part opens a web view on that part. Plain text opens the main screen instead.
 */
package com.valdavex.push;

import android.content.Context;
import android.content.Intent;

import com.umeng.common.message.Log;
import com.umeng.message.UmengBaseIntentService;
import com.umeng.message.entity.UMessage;
import com.valdavex.home.MainActivity;
import com.valdavex.module.mine.WebViewAcitivity;
import com.valdavex.utils.Utils;

import org.json.JSONObject;

public class PushIntentService extends UmengBaseIntentService{
	@Override
	protected void onMessage(Context context, Intent intent) {
		super.onMessage(context, intent);
		try{
			String message = intent.getStringExtra("body");
			UMessage msg = new UMessage(new JSONObject(message));
			// Example: "Read [a/b] now" gives the url "a/b" and the content "Read  now", so the
			// bracketed part is removed from the shown text.
			if(msg.text.contains("[") && msg.text.contains("]")){
				String url = msg.text.substring(msg.text.indexOf("[")+1,msg.text.indexOf("]"));
				String newContent = msg.text.substring(0,msg.text.lastIndexOf("[")) + msg.text.substring(msg.text.indexOf("]")+1,msg.text.length());
				Intent penddingIntent = new Intent(context,WebViewAcitivity.class);
				penddingIntent.putExtra("content", newContent);
				penddingIntent.putExtra("url", url);
				Utils.showNotificationNotAutoCancel(context, 0, penddingIntent,
						msg.ticker, msg.title, newContent);
			}else{
				Intent penddingIntent = new Intent(context,MainActivity.class);
				Utils.showNotificationNotAutoCancel(context, 0, penddingIntent,
						msg.ticker, msg.title, msg.text);
			}
		}catch(Exception e){
			Log.e("AAA", e.getMessage());
		}
	}
}
