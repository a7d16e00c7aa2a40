/*
 * Drawing pad that records finger strokes over a picture. Touches pass through the inverse of a
 * fit-and-centre matrix, so each Pen stroke is stored in picture pixels. onDraw applies the
 * forward matrix to show the picture and the strokes together, and getDrawData paints the finished
 * strokes onto a copy of the picture. A new picture or a size change rebuilds both matrices.
 */
package com.valdavex.handwriting;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * 画板：背景是要点评的作品，手指在上面用画笔画线。The background is fitted into the view and
 * centred; strokes are kept in the background's own pixels, so getDrawData() puts them on the
 * full-size picture.
 */
public class HandDrawView extends View {
	/** 画笔粗细 4dp (on screen) */
	private static final int PEN_WIDTH_DP = 4;

	private Bitmap background;
	/**
	 * Holds the finished strokes in drawing order. current is the stroke still under the finger,
	 * and it joins this list only on ACTION_UP.
	 */
	private List<Tuyuan> tuyuans = new ArrayList<Tuyuan>();
	private Tuyuan current;
	private int penColor = 0xffff0000;
	private float penWidth;
	/**
	 * matrix maps picture pixels to view pixels and inverse maps them back; point is a reusable
	 * buffer for that mapping.
	 */
	private Matrix matrix = new Matrix();
	private Matrix inverse = new Matrix();
	private float[] point = new float[2];

	public HandDrawView(Context context) {
		this(context, null);
	}

	public HandDrawView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The width is converted to pixels once, for example 12 px at a density of 3.
		penWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, PEN_WIDTH_DP, getResources().getDisplayMetrics());
	}

	/**
	 * 设置背景图片，清空已画的线
	 */
	public void setImageBitmap(Bitmap bitmap) {
		background = bitmap;
		tuyuans.clear();
		current = null;
		updateMatrix();
		invalidate();
	}

	public void setPenColor(int color) {
		penColor = color;
	}

	/**
	 * 撤销最后一笔
	 */
	public void undo() {
		if (!tuyuans.isEmpty()) {
			tuyuans.remove(tuyuans.size() - 1);
			invalidate();
		}
	}

	/**
	 * 是否画过
	 */
	public boolean hasData() {
		return !tuyuans.isEmpty();
	}

	/**
	 * 摇一摇：清空画板上的线
	 */
	public void setShaked(boolean shaked) {
		if (shaked && !tuyuans.isEmpty()) {
			tuyuans.clear();
			postInvalidate();
		}
	}

	/**
	 * 背景图加上画的线，合成一张新图 (without a background: a white picture of the view's size).
	 */
	public Bitmap getDrawData() {
		Bitmap result;
		if (background != null && !background.isRecycled()) {
			result = background.copy(Bitmap.Config.ARGB_8888, true);
		} else {
			// With no picture the matrix is identity, so strokes are in view pixels and fit this
			// view-sized canvas. The max(…, 1) keeps the size positive before the first layout.
			result = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
			result.eraseColor(Color.WHITE);
		}
		Canvas canvas = new Canvas(result);
		for (Tuyuan tuyuan : tuyuans) {
			tuyuan.draw(canvas);
		}
		return result;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateMatrix();
	}

	/**
	 * 背景等比缩放放进 View 并居中
	 */
	private void updateMatrix() {
		matrix.reset();
		if (background != null && getWidth() > 0 && getHeight() > 0) {
			// Example: a 3000x2000 picture in a 1080x1440 view gives scale min(0.36, 0.72) = 0.36,
			// so it is drawn 1080x720 and shifted down by (1440 - 720) / 2 = 360.
			float scale = Math.min((float) getWidth() / background.getWidth(), (float) getHeight() / background.getHeight());
			matrix.postScale(scale, scale);
			matrix.postTranslate((getWidth() - background.getWidth() * scale) / 2, (getHeight() - background.getHeight() * scale) / 2);
		}
		// With no picture or no size the matrix stays identity, and so does its inverse.
		matrix.invert(inverse);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		canvas.save();
		canvas.concat(matrix);
		if (background != null && !background.isRecycled()) {
			canvas.drawBitmap(background, 0, 0, null);
		}
		for (Tuyuan tuyuan : tuyuans) {
			tuyuan.draw(canvas);
		}
		if (current != null) {
			current.draw(canvas);
		}
		canvas.restore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		// 触点换算到背景图的坐标
		point[0] = event.getX();
		point[1] = event.getY();
		inverse.mapPoints(point);
		float x = point[0];
		float y = point[1];
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// 线在屏幕上一样粗，所以换算到图片上的粗细
			current = new Pen(penColor, inverse.mapRadius(penWidth));
			current.touchDown(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			if (current != null) {
				current.touchMove(x, y);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (current != null) {
				current.touchUp(x, y);
				// 只点了一下、没有移动的不算一笔
				if (current.hasDraw()) {
					tuyuans.add(current);
				}
				current = null;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			current = null;
			break;
		}
		invalidate();
		// Returning true keeps this view receiving the MOVE and UP events of the gesture.
		return true;
	}
}
