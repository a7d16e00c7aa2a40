/*
 * Bitmap helpers that decode files at a reduced sample size, save JPEGs, and scale images into a
 * square or a bounding box. zoomToFillSize builds on decodeBitmap. Each method that makes an
 * intermediate bitmap recycles it, but none recycles a bitmap the caller passed in. Failures are
 * printed and become null or a silent no-op.
 */
package com.valdavex.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 图片的解码、保存、裁剪、缩放
 */
public class ImageUtil {

	/**
	 * 按需要的宽度解码图片（inSampleSize取2的幂，解出的宽度不小于reqWidth）
	 * @param path 图片路径
	 * @param reqWidth 需要的宽度
	 * @return 路径为空或解码失败时为null
	 */
	public static Bitmap decodeBitmap(String path, int reqWidth) {
		if (path == null || path.length() == 0) {
			return null;
		}
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// The first pass reads only the dimensions, so the full image is not held in memory
			// while the sample size is chosen.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sampleSize = 1;
			if (reqWidth > 0) {
				// Example: a 4000 px wide image with reqWidth 500 tries 2000, 1000 and 500, all at
				// least 500, then stops at 250, giving sample size 8 and a 500 px wide result.
				while (options.outWidth / (sampleSize * 2) >= reqWidth) {
					sampleSize *= 2;
				}
			}
			options.inJustDecodeBounds = false;
			options.inSampleSize = sampleSize;
			// Throwable is caught below, so an OutOfMemoryError while decoding also yields null.
			return BitmapFactory.decodeFile(path, options);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * 压缩后保存为JPG文件
	 * @param bitmap 为null时不保存
	 * @param path 保存路径
	 */
	public static void saveJPEG_After(Bitmap bitmap, String path) {
		if (bitmap == null || path == null) {
			return;
		}
		FileOutputStream out = null;
		try {
			File file = new File(path);
			if (file.getParentFile() != null && !file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			out = new FileOutputStream(file);
			// Quality is fixed at 80; a failed write is only printed, so the caller cannot tell
			// whether the file was written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			out.flush();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 缩放后取中间的正方形
	 * @param bitmap 原图
	 * @param edgeLength 正方形边长
	 * @return 原图为null或边长不大于0时为null
	 */
	public static Bitmap centerSquareScaleBitmap(Bitmap bitmap, int edgeLength) {
		if (bitmap == null || edgeLength <= 0) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 短边缩放到edgeLength，再从中间截取
		int shortEdge = Math.min(width, height);
		// Example: 400x300 with edge 150 scales to 200x150 and crops from x 25, y 0; Math.max
		// keeps integer division from leaving a side shorter than the edge.
		int scaledWidth = Math.max(edgeLength, width * edgeLength / shortEdge);
		int scaledHeight = Math.max(edgeLength, height * edgeLength / shortEdge);
		Bitmap scaled = Bitmap.createScaledBitmap(bitmap, scaledWidth, scaledHeight, true);
		int x = (scaledWidth - edgeLength) / 2;
		int y = (scaledHeight - edgeLength) / 2;
		Bitmap result = Bitmap.createBitmap(scaled, x, y, edgeLength, edgeLength);
		// The intermediate is recycled only when it is neither the caller's bitmap nor the
		// returned one, since either call may hand back its source unchanged.
		if (scaled != bitmap && scaled != result) {
			scaled.recycle();
		}
		return result;
	}

	/**
	 * 解码图片并等比缩放到刚好放进 width * height 的区域
	 * @param path 图片路径
	 * @param width
	 * @param height
	 * @return 路径为空或解码失败时为null
	 */
	public static Bitmap zoomToFillSize(String path, int width, int height) {
		Bitmap bitmap = decodeBitmap(path, width);
		if (bitmap == null || width <= 0 || height <= 0) {
			return bitmap;
		}
		// Fits inside the box rather than covering it: a decoded 1000x800 into 500x500 takes
		// min(0.5, 0.625) and gives 500x400.
		float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		int dstWidth = Math.max(1, Math.round(bitmap.getWidth() * scale));
		int dstHeight = Math.max(1, Math.round(bitmap.getHeight() * scale));
		Bitmap result = Bitmap.createScaledBitmap(bitmap, dstWidth, dstHeight, true);
		if (result != bitmap) {
			bitmap.recycle();
		}
		return result;
	}
}
