/*
 * In-memory bitmap cache keyed by address and bounded by total bitmap bytes rather than entry
 * count. Once the byte limit is passed, the least recently used bitmaps are evicted first.
 */
package com.utils.cache;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * 图片的内存缓存；文件缓存在 FileUtils.sdPath 的 image/ 下（见 ImageLoadUtils）
 */
public class ImageCache {

	public static class ImageCacheParams {
		public String uniqueName;
		/** 内存缓存的字节数 */
		public int memCacheSize = 4 * 1024 * 1024;

		public ImageCacheParams(String uniqueName) {
			this.uniqueName = uniqueName;
		}
	}

	private final LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(ImageCacheParams params) {
		mMemoryCache = new LruCache<String, Bitmap>(params.memCacheSize) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Each entry counts bytes per row times height. For example, a 100x100 ARGB_8888
				// bitmap counts 400*100 = 40000 bytes against the limit.
				return bitmap.getRowBytes() * bitmap.getHeight();
			}
		};
	}

	/**
	 * 按本机可用内存的八分之一建缓存
	 */
	public static ImageCache findOrCreateCache(Activity activity, ImageCacheParams params) {
		int memoryClass = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryClass();
		if (memoryClass > 0) {
			// getMemoryClass is in megabytes, so a class of 64 gives 64*1024*1024/8 = 8388608
			// bytes. This overwrites whatever size params held, including the 4 MB default.
			params.memCacheSize = memoryClass * 1024 * 1024 / 8;
		}
		return new ImageCache(params);
	}

	public void addBitmapToCache(String url, Bitmap bitmap) {
		mMemoryCache.put(url, bitmap);
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}
}
