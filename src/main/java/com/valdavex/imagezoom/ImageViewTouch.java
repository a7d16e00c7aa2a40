/*
 * Turns touch gestures into zoom and pan calls on ImageViewTouchBase. A ScaleGestureDetector
 * handles pinches and a GestureDetector handles taps, double taps and drags, and both drive zoomTo
 * and panBy on the shared supp matrix.
 */
package com.valdavex.imagezoom;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * 看大图：两指缩放，双击放大/还原，放大后单指拖动。A single tap is a click (the browser closes
 * on it); a disabled view ignores touches.
 */
public class ImageViewTouch extends ImageViewTouchBase {
	/** 双击放大到的倍数 */
	private static final float DOUBLE_TAP_SCALE = 3f;
	/**
	 * Animation length, in milliseconds, of the double-tap zoom.
	 */
	private static final float ZOOM_DURATION = 200f;

	private GestureDetector mGestureDetector;
	private ScaleGestureDetector mScaleDetector;

	public ImageViewTouch(Context context) {
		super(context);
		init(context);
	}

	public ImageViewTouch(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mGestureDetector = new GestureDetector(context, new GestureListener());
		mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		mScaleDetector.onTouchEvent(event);
		// Taps and scrolls are skipped while a pinch is running, so a pinch is not also read as a
		// drag or a tap.
		if (!mScaleDetector.isInProgress()) {
			mGestureDetector.onTouchEvent(event);
		}
		return true;
	}

	private class GestureListener extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onDown(MotionEvent e) {
			return true;
		}

		@Override
		public boolean onSingleTapConfirmed(MotionEvent e) {
			return performClick();
		}

		@Override
		public boolean onDoubleTap(MotionEvent e) {
			// 已放大则还原，否则放大
			float target = getScale() > 1f ? 1f : Math.min(DOUBLE_TAP_SCALE, mMaxZoom);
			zoomTo(target, e.getX(), e.getY(), ZOOM_DURATION);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			if (getScale() <= 1f) {
				return false;
			}
			// distanceX and distanceY run from the new point back to the old one, so they are
			// negated to move the picture with the finger.
			panBy(-distanceX, -distanceY);
			return true;
		}
	}

	private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {

		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			// The product may leave the range 1 to mMaxZoom; zoomTo clamps it.
			zoomTo(getScale() * detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
			return true;
		}
	}
}
