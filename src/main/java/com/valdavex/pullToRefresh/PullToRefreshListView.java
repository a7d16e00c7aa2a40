/*
 * Wraps a ListView for pull-to-refresh and builds it from the same XML attributes as the outer
 * view.
 */
package com.valdavex.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 可下拉刷新、上拉加载的 ListView
 */
public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {

	public PullToRefreshListView(Context context) {
		super(context);
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected ListView createRefreshableView(Context context, AttributeSet attrs) {
		ListView lv = new ListView(context, attrs);
		// Replaces the android:id read from attrs, so the inner list never shares the outer view's
		// id.
		lv.setId(android.R.id.list);
		return lv;
	}
}
