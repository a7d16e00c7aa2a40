/*
 * Displays one picture through an ImageView matrix built as base followed by supp. The base matrix
 * fits the rotated picture into the view and is rebuilt when the picture or the layout changes.
 * supp carries only the user's zoom and pan and survives layout changes. Every zoom or pan edits
 * supp, pushes the product to the view, then calls center to pull the picture back against the
 * edges. A picture set before the view has a width waits in mOnLayoutRunnable until the next
 * layout.
 */
package com.valdavex.imagezoom;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valdavex.imagezoom.easing.BitmapUtils;
import com.valdavex.imagezoom.easing.Cubic;

/**
 * 可缩放图片的基础：图片先按 base matrix 等比放进 View 居中(带旋转)，用户的缩放和平移记在
 * supp matrix 上，两者相乘就是显示用的矩阵。Scale 1 is the fitted picture.
 */
public class ImageViewTouchBase extends ImageView implements IDisposable {
	/** Pictures larger than this on a side are scaled down before they are shown. */
	protected static final int MAX_BITMAP_SIZE = 2048;

	protected Matrix mBaseMatrix = new Matrix();
	protected Matrix mSuppMatrix = new Matrix();
	protected Handler mHandler = new Handler(Looper.getMainLooper());
	/**
	 * Upper zoom limit relative to the fitted picture. It stays 1 until a picture is set, which
	 * keeps every zoom at 1.
	 */
	protected float mMaxZoom = 1f;

	private final Matrix mDisplayMatrix = new Matrix();
	private final float[] mMatrixValues = new float[9];
	private Bitmap mBitmap;
	private int mRotation;
	/** setImageBitmapReset before the first layout waits here until the size is known */
	private Runnable mOnLayoutRunnable;

	public ImageViewTouchBase(Context context) {
		super(context);
		setScaleType(ScaleType.MATRIX);
	}

	public ImageViewTouchBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		// The deferred call runs instead of a refit because it builds the base matrix itself, now
		// that the size is known.
		Runnable r = mOnLayoutRunnable;
		if (r != null) {
			mOnLayoutRunnable = null;
			r.run();
		} else if (changed && mBitmap != null) {
			getProperBaseMatrix(mBitmap, mRotation, mBaseMatrix);
			setImageMatrix(getImageViewMatrix());
		}
	}

	/**
	 * 设置图片。rotation in degrees (a multiple of 90); reset drops the user's zoom and pan.
	 */
	public void setImageBitmapReset(final Bitmap bitmap, final int rotation, final boolean reset) {
		if (getWidth() <= 0) {
			mOnLayoutRunnable = new Runnable() {
				@Override
				public void run() {
					// Re-enters this method once layout gives a width. A later call before layout
					// replaces this one, so only the last picture is applied.
					setImageBitmapReset(bitmap, rotation, reset);
				}
			};
			return;
		}
		mBitmap = bitmap == null ? null : BitmapUtils.resizeBitmap(bitmap, MAX_BITMAP_SIZE, MAX_BITMAP_SIZE);
		mRotation = rotation;
		super.setImageBitmap(mBitmap);
		if (mBitmap != null) {
			getProperBaseMatrix(mBitmap, rotation, mBaseMatrix);
		} else {
			mBaseMatrix.reset();
		}
		if (reset) {
			mSuppMatrix.reset();
		}
		setImageMatrix(getImageViewMatrix());
		// This is computed after mBitmap is replaced, because maxZoom reads the new picture's
		// size.
		mMaxZoom = maxZoom();
	}

	/**
	 * 释放图片
	 */
	@Override
	public void dispose() {
		mOnLayoutRunnable = null;
		mBitmap = null;
		super.setImageBitmap(null);
	}

	protected Matrix getImageViewMatrix() {
		mDisplayMatrix.set(mBaseMatrix);
		mDisplayMatrix.postConcat(mSuppMatrix);
		return mDisplayMatrix;
	}

	/**
	 * 等比缩放放进 View，居中，先转 rotation 度
	 */
	private void getProperBaseMatrix(Bitmap bitmap, int rotation, Matrix matrix) {
		float viewWidth = getWidth();
		float viewHeight = getHeight();
		float w = bitmap.getWidth();
		float h = bitmap.getHeight();
		// Example: a 2000x1000 picture rotated 90 into a 1080x1920 view has rw = 1000 and rh =
		// 2000, so scale = min(1.08, 0.96) = 0.96 and it fills 960x1920, centred.
		boolean sideways = (rotation / 90) % 2 != 0;
		float rw = sideways ? h : w;
		float rh = sideways ? w : h;
		float scale = Math.min(viewWidth / rw, viewHeight / rh);
		matrix.reset();
		// The steps run in this order: move the picture's centre to the origin, rotate about it,
		// scale, then move it to the view's centre.
		matrix.postTranslate(-w / 2f, -h / 2f);
		matrix.postRotate(rotation);
		matrix.postScale(scale, scale);
		matrix.postTranslate(viewWidth / 2f, viewHeight / 2f);
	}

	/**
	 * 最大放大到图片原始像素的 4 倍，至少 2 倍
	 */
	protected float maxZoom() {
		if (mBitmap == null) {
			return 1f;
		}
		float fw = (float) mBitmap.getWidth() / getWidth();
		float fh = (float) mBitmap.getHeight() / getHeight();
		// Example: a 2048x1536 picture in a 1080x1920 view gives fw ≈ 1.90 and fh = 0.80, so the
		// limit is about 7.6; small pictures get the floor of 2.
		return Math.max(Math.max(fw, fh) * 4, 2f);
	}

	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// supp only receives uniform scales and translations here, so its x scale is the current
		// zoom, with 1 meaning fitted.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	protected RectF getBitmapRect() {
		if (mBitmap == null) {
			return null;
		}
		RectF rect = new RectF(0, 0, mBitmap.getWidth(), mBitmap.getHeight());
		getImageViewMatrix().mapRect(rect);
		return rect;
	}

	/**
	 * 图片比 View 小的方向居中，比 View 大的方向不留空边
	 */
	protected void center(boolean horizontal, boolean vertical) {
		RectF rect = getBitmapRect();
		if (rect == null) {
			return;
		}
		float deltaX = 0, deltaY = 0;
		int viewWidth = getWidth();
		int viewHeight = getHeight();
		if (vertical) {
			if (rect.height() < viewHeight) {
				// Example: in a view 1920 high, a picture 1000 high at top 200 gives deltaY = 460
				// - 200 = 260, which centres it.
				deltaY = (viewHeight - rect.height()) / 2 - rect.top;
			} else if (rect.top > 0) {
				deltaY = -rect.top;
			} else if (rect.bottom < viewHeight) {
				deltaY = viewHeight - rect.bottom;
			}
		}
		if (horizontal) {
			if (rect.width() < viewWidth) {
				deltaX = (viewWidth - rect.width()) / 2 - rect.left;
			} else if (rect.left > 0) {
				deltaX = -rect.left;
			} else if (rect.right < viewWidth) {
				deltaX = viewWidth - rect.right;
			}
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageMatrix(getImageViewMatrix());
	}

	/**
	 * 以 (centerX, centerY) 为中心缩放到 scale，限制在 1 到 mMaxZoom 之间
	 */
	protected void zoomTo(float scale, float centerX, float centerY) {
		scale = Math.max(1f, Math.min(scale, mMaxZoom));
		// deltaScale is relative: going from 2 to 3 posts a factor of 1.5 around the centre point,
		// which keeps that point still on screen.
		float deltaScale = scale / getScale();
		mSuppMatrix.postScale(deltaScale, deltaScale, centerX, centerY);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}

	/**
	 * 带动画缩放 (cubic ease-out over durationMs)
	 */
	protected void zoomTo(float scale, final float centerX, final float centerY, final float durationMs) {
		final float target = Math.max(1f, Math.min(scale, mMaxZoom));
		final float oldScale = getScale();
		final float deltaScale = target - oldScale;
		final long startTime = SystemClock.uptimeMillis();
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				float currentMs = Math.min(durationMs, SystemClock.uptimeMillis() - startTime);
				// Elapsed time is capped at durationMs, so the last frame passes exactly the full
				// duration and posts no further frame.
				float newScale = Cubic.easeOut(currentMs, oldScale, deltaScale, durationMs);
				zoomTo(newScale, centerX, centerY);
				if (currentMs < durationMs) {
					// 16 ms is roughly one frame at 60 frames per second; each frame calls the
					// clamped zoomTo, which also re-centres.
					mHandler.postDelayed(this, 16);
				}
			}
		});
	}

	/**
	 * 平移，不让图片拖出边界
	 */
	protected void panBy(float dx, float dy) {
		mSuppMatrix.postTranslate(dx, dy);
		setImageMatrix(getImageViewMatrix());
		center(true, true);
	}
}
