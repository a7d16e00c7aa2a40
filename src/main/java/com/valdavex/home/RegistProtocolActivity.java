/*
 * Displays the registration protocol page with a title and a back button. The page body comes from
 * the regist_protocol layout.
 */
package com.valdavex.home;

import android.os.Bundle;
import android.view.View;

import com.valdavex.education.R;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

public class RegistProtocolActivity extends BaseActivity<Object> implements View.OnClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.regist_protocol);		
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		setTitleStrId(R.string.regist_protocol_text);
		// The back image's clicks are routed to onClick below, which matches them by the iv_left
		// id.
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_left://返回
			// Leaves the page through Utils.toRightAnim. Any other id falls to the default case
			// and does nothing.
			Utils.toRightAnim(mContext);
			break;
		default:
			break;
		}
	}

}
