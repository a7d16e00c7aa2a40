/*
 * Holds one process-wide LruCache of bitmaps keyed by file path, created on the first getInstance
 * call.
 */
package com.valdavex.handwriting.utils;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * 图片内存缓存(LruCache)，按文件路径存取；大小是可用内存的 1/8。
 */
public class BitmapLruCacheHelper {
	private static BitmapLruCacheHelper instance;

	private LruCache<String, Bitmap> memCache;

	private BitmapLruCacheHelper() {
		// Capacity and sizeOf are both in kilobytes: with 256 MB max memory the cap is 32768 KB,
		// and a 1000x1000 ARGB_8888 bitmap counts 3906 KB.
		int cacheSize = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memCache = new LruCache<String, Bitmap>(cacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return bitmap.getByteCount() / 1024;
			}
		};
	}

	public static synchronized BitmapLruCacheHelper getInstance() {
		if (instance == null) {
			instance = new BitmapLruCacheHelper();
		}
		return instance;
	}

	/**
	 * 文件改写后去掉旧的缓存
	 */
	public void removeBitmapFromMemCache(String key) {
		memCache.remove(key);
	}
}
