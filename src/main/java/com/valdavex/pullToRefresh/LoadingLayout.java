/*
 * Builds the header or footer shown by PullToRefreshBase. It is a centered vertical pair made in
 * code: a status label and an optional last-updated line. The constructor takes the pull-down or
 * pull-up text from the start flag and begins in the pull state. showState swaps the main label,
 * and each label setter stores its text and re-applies the current state, so a change shows at
 * once.
 */
package com.valdavex.pullToRefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valdavex.education.R;

/**
 * 下拉/上拉时露出的头部(尾部)，一行状态文字加一行上次更新时间。
 * The texts follow the pull state: pull label while pulling, release label past the threshold,
 * refreshing label while the listener works.
 */
class LoadingLayout extends LinearLayout implements ILoadingLayout {
	/**
	 * These are the values PullToRefreshBase passes to showState; they differ from that class's
	 * own state numbers.
	 */
	static final int STATE_PULL = 0;
	static final int STATE_RELEASE = 1;
	static final int STATE_REFRESHING = 2;

	private TextView tv_label;
	private TextView tv_sub_label;
	private CharSequence pullLabel;
	private CharSequence releaseLabel;
	private CharSequence refreshingLabel;
	/**
	 * Remembered so that a label setter can redraw the text for whatever state is currently
	 * showing.
	 */
	private int state = STATE_PULL;

	LoadingLayout(Context context, boolean start) {
		super(context);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER);
		tv_label = new TextView(context);
		tv_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		tv_label.setTextColor(0xff666666);
		tv_label.setGravity(Gravity.CENTER);
		tv_sub_label = new TextView(context);
		tv_sub_label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		tv_sub_label.setTextColor(0xff999999);
		// Hidden until setLastUpdatedLabel receives non-empty text.
		tv_sub_label.setVisibility(View.GONE);
		addView(tv_label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		addView(tv_sub_label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		pullLabel = context.getString(start ? R.string.ptr_pull_down_label : R.string.ptr_pull_up_label);
		releaseLabel = context.getString(R.string.ptr_release_label);
		refreshingLabel = context.getString(R.string.ptr_refreshing_label);
		showState(STATE_PULL);
	}

	void showState(int state) {
		this.state = state;
		switch (state) {
		case STATE_RELEASE:
			tv_label.setText(releaseLabel);
			break;
		case STATE_REFRESHING:
			tv_label.setText(refreshingLabel);
			break;
		// Any value other than release or refreshing, including unknown ones, shows the pull
		// label.
		default:
			tv_label.setText(pullLabel);
			break;
		}
	}

	@Override
	public void setLastUpdatedLabel(CharSequence label) {
		tv_sub_label.setText(label);
		// Empty or null text hides the line, so it takes no height.
		tv_sub_label.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
	}

	@Override
	public void setLoadingDrawable(Drawable drawable) {
		tv_label.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
	}

	@Override
	public void setPullLabel(CharSequence pullLabel) {
		this.pullLabel = pullLabel;
		showState(state);
	}

	@Override
	public void setRefreshingLabel(CharSequence refreshingLabel) {
		this.refreshingLabel = refreshingLabel;
		showState(state);
	}

	@Override
	public void setReleaseLabel(CharSequence releaseLabel) {
		this.releaseLabel = releaseLabel;
		showState(state);
	}

	@Override
	public void setTextTypeface(Typeface tf) {
		tv_label.setTypeface(tf);
		tv_sub_label.setTypeface(tf);
	}
}
