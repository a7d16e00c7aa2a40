/*
 * Wraps a scrollable view between a hidden header and footer in a vertical LinearLayout and turns
 * a drag at either edge into a pull-to-refresh. Touches pass through onInterceptTouchEvent and
 * onTouchEvent. onDown records the start point and which edges the view is at, and checkStartDrag
 * decides when a move becomes a pull. pullEvent then scrolls the whole layout by half the finger
 * distance. A release past the header height calls startRefreshing, which notifies the listener.
 * state moves from reset to pull, between pull and release, then to refreshing; touches are
 * ignored until onRefreshComplete calls reset.
 */
package com.valdavex.pullToRefresh;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

/**
 * 下拉刷新/上拉加载的外壳：头部、可刷新的 View、尾部竖着排。头尾各藏在边界外，
 * 在边缘继续拉动时整体 scrollTo 把它们露出来；拉过头部高度松手就进入刷新并通知监听。
 * onRefreshComplete() 收回。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	/**
	 * 可以拉动的方向
	 */
	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

		boolean permitsPullFromStart() {
			return this == PULL_FROM_START || this == BOTH;
		}

		boolean permitsPullFromEnd() {
			return this == PULL_FROM_END || this == BOTH;
		}
	}

	public interface OnPullRefreshListener<V extends View> {
		/** 下拉刷新 */
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		/** 上拉加载更多 */
		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	/** Finger distance is divided by this, so the header moves at half the finger's speed. */
	private static final float FRICTION = 2.0f;
	/**
	 * Header and footer height in dp; the same size in pixels is the pull distance a release needs
	 * to start a refresh.
	 */
	private static final int HEADER_HEIGHT_DP = 60;

	private static final int STATE_RESET = 0;
	private static final int STATE_PULL = 1;
	private static final int STATE_RELEASE = 2;
	private static final int STATE_REFRESHING = 3;

	/**
	 * By default only a pull from the top is allowed.
	 */
	private Mode mode = Mode.PULL_FROM_START;
	private T refreshableView;
	private LoadingLayout headerLayout;
	private LoadingLayout footerLayout;
	private int headerHeight;
	private int touchSlop;
	private OnPullRefreshListener<T> onRefreshListener;
	private boolean overScrollEnabled = false;

	private int state = STATE_RESET;
	private boolean beingDragged = false;
	/**
	 * Set when a drag starts; pullEvent and startRefreshing use it to choose between header and
	 * footer.
	 */
	private boolean pullFromStart = true;
	/**
	 * Sampled on touch down; with over-scroll enabled they can turn true in the middle of a
	 * gesture.
	 */
	private boolean canPullStart, canPullEnd;
	private float initialY, lastY;

	public PullToRefreshBase(Context context) {
		super(context);
		init(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs) {
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// At density 3.0 this gives 60 × 3 + 0.5 = 180.5, cast to 180 px; the 0.5 rounds to the
		// nearest pixel.
		headerHeight = (int) (HEADER_HEIGHT_DP * context.getResources().getDisplayMetrics().density + 0.5f);

		headerLayout = new LoadingLayout(context, true);
		footerLayout = new LoadingLayout(context, false);
		// Runs inside the superclass constructor, so field initializers in the subclass have not
		// run yet when createRefreshableView is called.
		refreshableView = createRefreshableView(context, attrs);

		// 头尾用负的 margin 放到边界外，不占可见高度
		LayoutParams headerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		headerParams.topMargin = -headerHeight;
		LayoutParams footerParams = new LayoutParams(LayoutParams.MATCH_PARENT, headerHeight);
		footerParams.bottomMargin = -headerHeight;
		// super.addView bypasses the override below, which would send these children into the
		// refreshable view.
		super.addView(headerLayout, -1, headerParams);
		// Height 0 with weight 1 lets the view fill the whole height, since the negative margins
		// cancel the header's and footer's space.
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		super.addView(footerLayout, -1, footerParams);
	}

	/**
	 * Builds the wrapped view; attrs are the wrapper's own, so list attributes in the XML
	 * (divider, numColumns...) reach it.
	 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 到顶了，可以下拉 */
	protected abstract boolean isReadyForPullStart();

	/** 到底了，可以上拉 */
	protected abstract boolean isReadyForPullEnd();

	/**
	 * Children declared inside the wrapper in XML go into the refreshable view (e.g. the content
	 * of a PullToRefreshScrollView).
	 */
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		if (refreshableView instanceof ViewGroup) {
			((ViewGroup) refreshableView).addView(child, index, params);
		} else {
			throw new UnsupportedOperationException("Refreshable View is not a ViewGroup so can't addView");
		}
	}

	public final T getRefreshableView() {
		return refreshableView;
	}

	public final void setMode(Mode mode) {
		// Read on every touch event, so a new mode takes effect at the next one.
		this.mode = mode;
	}

	public final void setOnRefreshListener(OnPullRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	/**
	 * 开启后，列表滑动途中到了边缘，同一次手势继续拉也会拉出头部/尾部；
	 * 关闭时只有按下时已在边缘的手势才能拉。
	 */
	public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
		overScrollEnabled = enabled;
	}

	/**
	 * 头部(includeStart)和/或尾部(includeEnd)文字的设置入口。
	 */
	public final ILoadingLayout getLoadingLayoutProxy(final boolean includeStart, final boolean includeEnd) {
		// Each call returns a new proxy that forwards to the chosen layouts; with both flags false
		// its setters do nothing.
		return new ILoadingLayout() {
			@Override
			public void setLastUpdatedLabel(CharSequence label) {
				if (includeStart)
					headerLayout.setLastUpdatedLabel(label);
				if (includeEnd)
					footerLayout.setLastUpdatedLabel(label);
			}

			@Override
			public void setLoadingDrawable(Drawable drawable) {
				if (includeStart)
					headerLayout.setLoadingDrawable(drawable);
				if (includeEnd)
					footerLayout.setLoadingDrawable(drawable);
			}

			@Override
			public void setPullLabel(CharSequence pullLabel) {
				if (includeStart)
					headerLayout.setPullLabel(pullLabel);
				if (includeEnd)
					footerLayout.setPullLabel(pullLabel);
			}

			@Override
			public void setRefreshingLabel(CharSequence refreshingLabel) {
				if (includeStart)
					headerLayout.setRefreshingLabel(refreshingLabel);
				if (includeEnd)
					footerLayout.setRefreshingLabel(refreshingLabel);
			}

			@Override
			public void setReleaseLabel(CharSequence releaseLabel) {
				if (includeStart)
					headerLayout.setReleaseLabel(releaseLabel);
				if (includeEnd)
					footerLayout.setReleaseLabel(releaseLabel);
			}

			@Override
			public void setTextTypeface(Typeface tf) {
				if (includeStart)
					headerLayout.setTextTypeface(tf);
				if (includeEnd)
					footerLayout.setTextTypeface(tf);
			}
		};
	}

	/**
	 * 数据加载完后调用，收回头部/尾部。Does nothing unless a refresh is running.
	 */
	public final void onRefreshComplete() {
		// Called while idle or during a drag, it leaves the scroll position unchanged.
		if (state == STATE_REFRESHING) {
			reset();
		}
	}

	@Override
	public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
		// 开启 over-scroll 时要一直看到 move 事件，才能在列表滑到边缘时接手
		if (overScrollEnabled) {
			// Only the parent gets the request, so a child list cannot stop onInterceptTouchEvent
			// here from seeing the moves.
			ViewParent parent = getParent();
			if (parent != null) {
				parent.requestDisallowInterceptTouchEvent(disallowIntercept);
			}
			return;
		}
		super.requestDisallowInterceptTouchEvent(disallowIntercept);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// While refreshing, touches go straight to the child, so the list stays scrollable with
		// the header showing.
		if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onDown(event.getY());
			break;
		case MotionEvent.ACTION_MOVE:
			checkStartDrag(event.getY());
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			beingDragged = false;
			break;
		}
		// Returning true takes over the gesture: the child receives ACTION_CANCEL, and later moves
		// arrive in onTouchEvent.
		return beingDragged;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mode == Mode.DISABLED || state == STATE_REFRESHING) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 落在头尾或空白处，没有子 View 接手
			onDown(event.getY());
			return true;
		case MotionEvent.ACTION_MOVE:
			// A drag can also begin here when the down landed on no child and this view received
			// the whole gesture.
			if (!beingDragged) {
				checkStartDrag(event.getY());
			}
			if (beingDragged) {
				lastY = event.getY();
				pullEvent();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (beingDragged) {
				beingDragged = false;
				// Only a real lift past the threshold refreshes; a cancel, or an up short of the
				// header height, scrolls back.
				if (state == STATE_RELEASE && event.getAction() == MotionEvent.ACTION_UP) {
					startRefreshing();
				} else {
					reset();
				}
			}
			return true;
		}
		return false;
	}

	private void onDown(float y) {
		initialY = lastY = y;
		beingDragged = false;
		// Edges are sampled once per gesture; with over-scroll off, a gesture that starts mid-list
		// can never pull.
		canPullStart = isReadyForPullStart();
		canPullEnd = isReadyForPullEnd();
	}

	private void checkStartDrag(float y) {
		if (overScrollEnabled) {
			// 滑到边缘的那一刻起算拉动距离
			if (!canPullStart && isReadyForPullStart()) {
				canPullStart = true;
				// The pull distance restarts from the last Y, so the scrolling that reached the
				// edge does not count as pull.
				initialY = lastY;
			}
			if (!canPullEnd && isReadyForPullEnd()) {
				canPullEnd = true;
				initialY = lastY;
			}
		}
		float dy = y - initialY;
		// The edge is checked again so a list that has moved away from it is not pulled. With a
		// touchSlop of 8, a 10 px move down at the top starts the pull, and initialY moves down 8,
		// so the header starts at 2 px instead of jumping.
		if (dy > touchSlop && mode.permitsPullFromStart() && canPullStart && isReadyForPullStart()) {
			beingDragged = true;
			pullFromStart = true;
			initialY += touchSlop;
		} else if (dy < -touchSlop && mode.permitsPullFromEnd() && canPullEnd && isReadyForPullEnd()) {
			beingDragged = true;
			pullFromStart = false;
			initialY -= touchSlop;
		}
		lastY = y;
	}

	/**
	 * Moves the header (or footer) into view by the pulled distance, up to its height, which is
	 * also the distance past which a release refreshes.
	 */
	private void pullEvent() {
		float distance = pullFromStart ? lastY - initialY : initialY - lastY;
		// A finger travel of 100 px gives 50, and the result is clamped between 0 and the header
		// height. A finger moved back past the start gives 0 rather than pulling the other end
		// into view.
		int value = Math.min(Math.max(Math.round(distance / FRICTION), 0), headerHeight);
		// Negative y moves the content down to reveal the header above; positive y reveals the
		// footer below.
		scrollTo(0, pullFromStart ? -value : value);
		LoadingLayout layout = pullFromStart ? headerLayout : footerLayout;
		if (value >= headerHeight) {
			// Labels change only when the state changes, not on every move event.
			if (state != STATE_RELEASE) {
				state = STATE_RELEASE;
				layout.showState(LoadingLayout.STATE_RELEASE);
			}
		} else if (state != STATE_PULL) {
			state = STATE_PULL;
			layout.showState(LoadingLayout.STATE_PULL);
		}
	}

	private void startRefreshing() {
		state = STATE_REFRESHING;
		if (pullFromStart) {
			headerLayout.showState(LoadingLayout.STATE_REFRESHING);
			// Holds the header fully shown while the listener works.
			scrollTo(0, -headerHeight);
		} else {
			footerLayout.showState(LoadingLayout.STATE_REFRESHING);
			scrollTo(0, headerHeight);
		}
		// With no listener, nothing would call onRefreshComplete, so the layout resets itself
		// straight away.
		if (onRefreshListener == null) {
			reset();
		} else if (pullFromStart) {
			onRefreshListener.onPullDownToRefresh(this);
		} else {
			onRefreshListener.onPullUpToRefresh(this);
		}
	}

	private void reset() {
		// Both layouts go back to the pull text, since either may have been showing release or
		// refreshing.
		state = STATE_RESET;
		beingDragged = false;
		scrollTo(0, 0);
		headerLayout.showState(LoadingLayout.STATE_PULL);
		footerLayout.showState(LoadingLayout.STATE_PULL);
	}
}
