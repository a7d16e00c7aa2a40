/*
 * Screen for sending free-text feedback. The title bar's left image leaves the screen, and its
 * right text submits the edit box content through ReqFeedback, with this activity registered as
 * the request's listener. Empty input shows a hint instead of sending.
 */
package com.valdavex.home;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.valdavex.education.R;
import com.valdavex.enums.Event;
import com.valdavex.home.https.ReqFeedback;
import com.valdavex.http.ReqListener;
import com.valdavex.http.Request;
import com.valdavex.main.BaseActivity;
import com.valdavex.utils.Utils;

/**
 * 意见反馈
 */
public class FeedBackActivity extends BaseActivity<Object> implements View.OnClickListener,ReqListener{
	
	private EditText et_text;
	/**
	 * Holds the most recent request; each submit replaces it.
	 */
	private ReqFeedback reqFeedback;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.feed_back_layout);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		et_text = (EditText) findViewById(R.id.et_text);
		setTitleStrId(R.string.sugesstion_and_feedback);
		getLeftIV(R.drawable.btn_back_selector).setOnClickListener(this);
		getRightTV(R.string.submit_text).setOnClickListener(this);
	}

	@Override
	public void initDataAfterOnCreate() {
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_left:
			Utils.toRightAnim(mContext);
			break;
		case R.id.tv_right:
			String text = et_text.getText().toString();
			// Only zero-length text is caught, so whitespace-only input is still sent.
			if(TextUtils.isEmpty(text)){
				toShow(R.string.feed_back_tip);
			}else{
				// A new request is built on every submit tap.
				reqFeedback = new ReqFeedback(mContext,text);
				reqFeedback.addListener(this);
				reqFeedback.doWork();
			}
			break;
		}
	}

	@Override
	public void onUpdate(Event event, Request<?> req) {
		switch(event){
		case EVENT_FEED_BACK_SUCCESS:
			toShow(R.string.feedback_tip);
			Utils.toRightAnim(mContext);
			break;
		case EVENT_FEED_BACK_FAIL:
			// On failure the screen stays open with the typed text, so the user can submit again.
			toShow(req.getFailInfo());
			break;
		}
	}

}
