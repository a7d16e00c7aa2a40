/*
 * Shows an ImageView's picture clipped to a circle or to a rounded rectangle. The constructor
 * reads the shape, the corner radius and an optional first picture from XML attributes. onDraw
 * draws the normal ImageView content into an offscreen layer and then erases everything outside
 * the shape with a DST_OUT paint. The clip is rebuilt on every draw, so it always follows the
 * view's current size.
 */
package com.valdavex.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;

import com.valdavex.education.R;

/**
 * 圆形或圆角的图片(头像)。type: circle (default) or round with borderRadius corners; src is the
 * picture shown before refreshData gives the real one.
 */
public class RoundImageView extends ImageView {
	/**
	 * Values of the type attribute; any value other than TYPE_ROUND is drawn as a circle.
	 */
	public static final int TYPE_CIRCLE = 0;
	public static final int TYPE_ROUND = 1;
	/** 圆角默认 10dp */
	private static final int BORDER_RADIUS_DEFAULT = 10;

	private int type;
	private int borderRadius;
	private Paint maskPaint;
	private Path maskPath = new Path();
	private RectF rect = new RectF();

	public RoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		// DST_OUT removes the layer's pixels wherever this paint covers, whatever its colour;
		// anti-aliasing softens the edge of the cut.
		maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
		borderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
				(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_RADIUS_DEFAULT, getResources().getDisplayMetrics()));
		type = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
		Drawable src = a.getDrawable(R.styleable.RoundImageView_src);
		if (src != null) {
			setImageDrawable(src);
		}
		a.recycle();
	}

	/**
	 * 换一张图片，画成圆形/圆角
	 */
	public void refreshData(Bitmap bitmap) {
		setImageBitmap(bitmap);
	}

	/**
	 * Draws the picture into a layer, then wipes out everything outside the circle (or rounded
	 * rectangle): the mask path is filled inversely, i.e. outside its outline.
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// The layer makes DST_OUT erase only the picture drawn here, not what the parent drew
		// behind this view; restoreToCount composites the layer back.
		int saveCount = canvas.saveLayer(0, 0, width, height, null);
		super.onDraw(canvas);
		maskPath.reset();
		if (type == TYPE_ROUND) {
			rect.set(0, 0, width, height);
			maskPath.addRoundRect(rect, borderRadius, borderRadius, Path.Direction.CW);
		} else {
			// The diameter is the shorter side and the circle is centred. A 200x100 view gets
			// radius 50 at (100, 50), and the strips to the left and right are erased.
			maskPath.addCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, Path.Direction.CW);
		}
		// Inverse fill makes the path cover the outside of the outline, which is the part to
		// erase.
		maskPath.setFillType(Path.FillType.INVERSE_WINDING);
		canvas.drawPath(maskPath, maskPaint);
		canvas.restoreToCount(saveCount);
	}
}
