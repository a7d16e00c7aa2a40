/*
 * One freehand stroke, held as a Path with its own Paint. touchDown, touchMove and touchUp build
 * the path in that order, and draw renders it. The other Tuyuan methods move, recolour, copy and
 * outline the stroke using its padded bounds. hasDraw stays false until a move passes
 * TOUCH_TOLERANCE, which lets callers drop bare taps.
 */
package com.valdavex.handwriting;

import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * 画笔：手指划出的一笔自由曲线
 */
public class Pen implements Tuyuan {
	private Path path = new Path();
	private Paint paint;
	private float mX, mY;
	private boolean hasDraw = false;
	private boolean filled = false;

	public Pen(int color, float width) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.DITHER_FLAG);
		paint.setStyle(Paint.Style.STROKE);
		// Round joins and caps end each segment in a half-disc, so sharp turns and line ends look
		// like a pen tip.
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setColor(color);
		paint.setStrokeWidth(width);
	}

	@Override
	public void touchDown(float x, float y) {
		path.reset();
		path.moveTo(x, y);
		mX = x;
		mY = y;
	}

	@Override
	public void touchMove(float mx, float my) {
		float dx = Math.abs(mx - mX);
		float dy = Math.abs(my - mY);
		// 移动太小不画，曲线用二次贝塞尔连起来更平滑
		if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
			// The previous point is the control point and the midpoint to the new point is the
			// end, so each curve starts where the last one ended and the line bends smoothly
			// through the touches.
			path.quadTo(mX, mY, (mx + mX) / 2, (my + mY) / 2);
			mX = mx;
			mY = my;
			hasDraw = true;
		}
	}

	@Override
	public void touchUp(float x, float y) {
		if (hasDraw) {
			// This extends the path from the last midpoint to the lift-off point; a stroke that
			// never moved gets nothing added.
			path.lineTo(x, y);
		}
	}

	@Override
	public void draw(Canvas canvas) {
		canvas.drawPath(path, paint);
	}

	@Override
	public void scale(float scaleX, float scaleY) {
		RectF bounds = getBounds();
		Matrix matrix = new Matrix();
		// Scaling and rotating pivot on the centre of the padded bounds, which equals the path's
		// own centre because the padding is the same on every side.
		matrix.setScale(scaleX, scaleY, bounds.centerX(), bounds.centerY());
		path.transform(matrix);
	}

	@Override
	public void translate(float dx, float dy) {
		path.offset(dx, dy);
	}

	@Override
	public boolean isFilled() {
		return filled;
	}

	/**
	 * 一笔线没有内部，填色就是把线换成这个颜色
	 */
	@Override
	public void fill(int color) {
		paint.setColor(color);
		filled = true;
	}

	@Override
	public void rotate(float dg) {
		RectF bounds = getBounds();
		Matrix matrix = new Matrix();
		matrix.setRotate(dg, bounds.centerX(), bounds.centerY());
		path.transform(matrix);
	}

	/**
	 * 选中时画虚线框
	 */
	@Override
	public void checked(Canvas canvas) {
		Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setColor(0xff888888);
		framePaint.setPathEffect(new DashPathEffect(new float[] { 8, 6 }, 0));
		canvas.drawRect(getBounds(), framePaint);
	}

	/**
	 * 高亮：在线下面画一道更宽的半透明线
	 */
	@Override
	public void setHighLight(Canvas canvas) {
		Paint lightPaint = new Paint(paint);
		// Example: a 12 px stroke gets a 36 px halo at alpha 0x60 drawn first, then the stroke
		// itself on top.
		lightPaint.setStrokeWidth(paint.getStrokeWidth() * 3);
		lightPaint.setAlpha(0x60);
		canvas.drawPath(path, lightPaint);
		canvas.drawPath(path, paint);
	}

	@Override
	public boolean contains(float x, float y) {
		return getBounds().contains(x, y);
	}

	@Override
	public Tuyuan copy() {
		Pen pen = new Pen(paint.getColor(), paint.getStrokeWidth());
		// The constructor restores style, join and cap, and a new Path gives the copy its own
		// geometry, so transforming one leaves the other alone.
		pen.path = new Path(path);
		pen.mX = mX;
		pen.mY = mY;
		pen.hasDraw = hasDraw;
		pen.filled = filled;
		return pen;
	}

	@Override
	public boolean hasDraw() {
		return hasDraw;
	}

	/**
	 * 线的范围，加上线宽的一半和 TOUCH_TOLERANCE，细线也点得中
	 */
	private RectF getBounds() {
		RectF bounds = new RectF();
		path.computeBounds(bounds, true);
		float inset = paint.getStrokeWidth() / 2 + TOUCH_TOLERANCE;
		bounds.inset(-inset, -inset);
		return bounds;
	}
}
