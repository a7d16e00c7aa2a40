/*
 * Wraps a ScrollView for pull-to-refresh and tells the base class when a pull may begin: at the
 * very top for a pull from the start, and at the bottom of the single child for a pull from the
 * end.
 */
package com.valdavex.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ScrollView;

/**
 * 可下拉刷新的 ScrollView; the child written inside it in XML becomes the ScrollView's content.
 */
public class PullToRefreshScrollView extends PullToRefreshBase<ScrollView> {

	public PullToRefreshScrollView(Context context) {
		super(context);
	}

	public PullToRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ScrollView createRefreshableView(Context context, AttributeSet attrs) {
		ScrollView sv = new ScrollView(context, attrs);
		// The id read from attrs is cleared so the inner view does not duplicate the outer one's
		// id.
		sv.setId(View.NO_ID);
		return sv;
	}

	@Override
	protected boolean isReadyForPullStart() {
		return getRefreshableView().getScrollY() == 0;
	}

	@Override
	protected boolean isReadyForPullEnd() {
		ScrollView sv = getRefreshableView();
		View child = sv.getChildAt(0);
		if (child == null) {
			return true;
		}
		// Example: a child 1500 px tall in an 800 px view is ready once scrollY reaches 700; a
		// child shorter than the view makes the right side negative, so it always counts as at the
		// end.
		return sv.getScrollY() >= child.getHeight() - sv.getHeight();
	}
}
