/*
 * Draws one filled bar, one page wide, that slides under a row of tabs as a ViewPager scrolls.
 * setViewPager makes this view the pager's page-change listener and records the pager's current
 * page. The three listener callbacks update currentPage and positionOffset, then forward the call
 * to the listener given through setOnPageChangeListener. onDraw divides the padded width by the
 * adapter's page count and places the bar at currentPage plus the fractional offset.
 */
package com.valdavex.viewpager.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import com.valdavex.education.R;

/**
 * 标签下面的下划线(pink_text)：宽度是一页标签的宽度，跟着 ViewPager 的滑动移动。
 * It takes the pager's OnPageChangeListener slot, so a listener for page changes is set here
 * (setOnPageChangeListener) and gets every call forwarded.
 */
public class UnderlinePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private ViewPager viewPager;
	private ViewPager.OnPageChangeListener listener;
	/**
	 * Last scroll state the pager reported; onPageSelected uses it to tell a direct jump from a
	 * drag.
	 */
	private int scrollState = ViewPager.SCROLL_STATE_IDLE;
	private int currentPage;
	private float positionOffset;

	public UnderlinePageIndicator(Context context) {
		this(context, null);
	}

	public UnderlinePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setColor(getResources().getColor(R.color.pink_text));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (viewPager == null) {
			return;
		}
		PagerAdapter adapter = viewPager.getAdapter();
		int count = adapter == null ? 0 : adapter.getCount();
		if (count == 0) {
			return;
		}
		// Example: 600 px of content and 3 pages give 200 px per page; at page 1 with offset 0.5
		// the bar starts 300 px past the left padding.
		float pageWidth = (getWidth() - getPaddingLeft() - getPaddingRight()) / (float) count;
		float left = getPaddingLeft() + pageWidth * (currentPage + positionOffset);
		canvas.drawRect(left, getPaddingTop(), left + pageWidth, getHeight() - getPaddingBottom(), paint);
	}

	public void setViewPager(ViewPager viewPager) {
		if (this.viewPager == viewPager) {
			return;
		}
		if (this.viewPager != null) {
			// Detaches from the previous pager so its scrolling no longer moves this bar.
			this.viewPager.setOnPageChangeListener(null);
		}
		this.viewPager = viewPager;
		viewPager.setOnPageChangeListener(this);
		// Starts at the pager's current item with no offset, because no scroll callback has
		// arrived yet.
		currentPage = viewPager.getCurrentItem();
		positionOffset = 0;
		invalidate();
	}

	public void setCurrentItem(int item) {
		viewPager.setCurrentItem(item);
		// Moves the bar at once rather than waiting for the pager's callbacks.
		currentPage = item;
		positionOffset = 0;
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		this.listener = listener;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		currentPage = position;
		// The offset runs from 0 to 1 towards position + 1, so the bar slides continuously between
		// two tabs.
		this.positionOffset = positionOffset;
		invalidate();
		if (listener != null) {
			listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// 没有滑动(直接 setCurrentItem)时线要直接跳过去
		if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
			currentPage = position;
			positionOffset = 0;
			invalidate();
		}
		// Forwarding happens whether or not the bar moved, so the outside listener sees every
		// selection.
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		// Stored before forwarding, so a later onPageSelected sees the new state.
		scrollState = state;
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
