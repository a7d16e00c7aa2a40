/*
 * Supplies the edge tests that PullToRefreshBase needs for lists built on AbsListView, and
 * forwards adapter and scroll-listener setup to the wrapped list. The base class calls
 * isReadyForPullStart and isReadyForPullEnd on touch down and while the finger moves. The answers
 * decide whether a drag may pull out the header or the footer.
 */
package com.valdavex.pullToRefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.ListAdapter;

/**
 * 列表类(ListView/GridView)的共同部分：到顶/到底的判断和转给内部列表的方法。
 */
public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

	public PullToRefreshAdapterViewBase(Context context) {
		super(context);
	}

	public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(ListAdapter adapter) {
		getRefreshableView().setAdapter(adapter);
	}

	public final void setOnScrollListener(AbsListView.OnScrollListener listener) {
		getRefreshableView().setOnScrollListener(listener);
	}

	/**
	 * An empty list is at both ends; otherwise the first row must be fully shown.
	 */
	@Override
	protected boolean isReadyForPullStart() {
		T list = getRefreshableView();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		if (list.getFirstVisiblePosition() <= 0) {
			View first = list.getChildAt(0);
			// A null child, meaning nothing is laid out yet, counts as ready; a first row scrolled
			// even one pixel above the top padding does not.
			return first == null || first.getTop() >= list.getPaddingTop();
		}
		return false;
	}

	/**
	 * The last row must be visible with its bottom inside the list.
	 */
	@Override
	protected boolean isReadyForPullEnd() {
		T list = getRefreshableView();
		Adapter adapter = list.getAdapter();
		if (adapter == null || adapter.isEmpty()) {
			return true;
		}
		int last = list.getLastVisiblePosition();
		if (last >= list.getCount() - 1) {
			// The child index is relative to the first visible position: with rows 10 to 14
			// visible out of 15 items, the last row is child 4.
			View lastChild = list.getChildAt(last - list.getFirstVisiblePosition());
			return lastChild == null || lastChild.getBottom() <= list.getHeight() - list.getPaddingBottom();
		}
		return false;
	}
}
