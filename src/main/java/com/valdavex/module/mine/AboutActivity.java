/*
 * Shows the about screen: it sets its layout and title, and wires the left back icon so that
 * tapping it calls Utils.toRightAnim, the only click onClick acts on.
 */
package com.valdavex.module.mine;

import android.os.Bundle;
import android.view.View;

import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity<Object> implements
		View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.about_valdavex_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitleStrId(R.string.about_valdavex);
		// Registers this activity as the listener, so taps on the returned left icon reach onClick
		// below.
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;

		default:
			break;
		}
	}
}
