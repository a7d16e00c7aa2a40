/*
 * Splash screen that sizes its icon, text and bottom bar from the screen width, then after three
 * seconds opens either the guide or the main screen. The choice reads the HAS_LAUNCH flag from
 * shared preferences. When the flag is false, which is also the default when it is unset, the user
 * goes to GuideActivity. When it is true, the user goes to MainActivity. Both paths start the next
 * screen through Utils.toLeftAnim with the same arguments.
 */
package com.valdavex.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valdavex.common.THandler;
import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.SharePreManager;
import com.valdavex.utils.Utils;

public class LauncherActivity extends BaseActivity<Object>{
	
	private TextView tv_icon;
	private TextView tv_text;
	
	private View linear_bottom;
	
	private Intent intent;
	
	/**
	 * The message's what and content are never read, so any message that reaches this handler
	 * triggers navigation.
	 */
	private Handler handler = new THandler() {
		@Override
		public void handleMessage(Message msg) {
			 
			if (!SharePreManager.getBoolean(SharePreManager.PublicProperty.HAS_LAUNCH, false, true)) {
				intent = new Intent(mContext, GuideActivity.class);
	    		Utils.toLeftAnim(mContext, intent, true);
			}else {
				intent = new Intent(mContext, MainActivity.class);
	    		Utils.toLeftAnim(mContext, intent, true);
			}
			super.handleMessage(msg);
		};
	};
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.launcher_layout);		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		linear_bottom = findViewById(R.id.linear_bottom);
		tv_icon = (TextView) findViewById(R.id.tv_icon);
		tv_text = (TextView) findViewById(R.id.tv_text);
	}

	@Override
	public void initDataAfterOnCreate() {		
		// The delay is in milliseconds, so 3000 gives the three-second splash. The message is
		// queued before the sizing below but is handled later.
		handler.sendEmptyMessageDelayed(1, 3000);
		tv_icon.setLayoutParams(Utils.getParmaRTopMargin(tv_icon, screen_width, 0.223958, 1.529411, 0.468750));
		tv_text.setLayoutParams(Utils.getParamL(tv_text, screen_width, 0.4375, 0.310559));
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) linear_bottom.getLayoutParams();
		// The bottom margin scales with width. On a 720 px wide screen it is 720 * 0.1875 = 135
		// px, and the int cast truncates any fraction.
		params.bottomMargin = (int) (screen_width * 0.1875);
		linear_bottom.setLayoutParams(params);
	}

}
