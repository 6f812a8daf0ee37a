/*
 * Loads web images into ImageViews through three tiers: the memory cache, then a file under image/
 * named by converPathToName, then a download on one of three daemon worker threads. Disk hits and
 * downloads pass through decode, which downsamples them and fills the memory cache. mWanted holds
 * the latest address requested for each view, and the main-thread callback checks it so that a
 * recycled view never shows an older image. shared keeps one instance on
 * ShareApplication.mImageWorker.
 */
package com.utils.cache;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.galbefen.R;
import com.utils.FileUtils;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 给 ImageView 加载网络图片：内存缓存 -> image/ 下的文件 -> 工作线程下载
 */
public class ImageFetcher {
	/** 解码时至少保留的边长（像素） */
	private final int mImageSize;
	private ImageCache mImageCache;
	/**
	 * Posts decoded bitmaps back to the main thread, the only place where views and mWanted are
	 * touched.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	/** 每个 ImageView 当前要显示的地址（只在主线程读写） */
	private final Map<ImageView, String> mWanted = new WeakHashMap<ImageView, String>();
	/**
	 * Three threads cap concurrent downloads, and daemon threads do not keep the process alive.
	 */
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3, new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "ImageFetcher");
			t.setDaemon(true);
			return t;
		}
	});

	/**
	 * 应用共用的图片加载器（ShareApplication.mImageWorker），还没有时按 MainActivity 的做法建一个
	 */
	public static ImageFetcher shared(Activity activity) {
		// Call from the main thread: this check and assignment take no lock.
		if (ShareApplication.mImageWorker == null) {
			ImageFetcher fetcher = new ImageFetcher(activity,
					activity.getResources().getDimensionPixelSize(R.dimen.image_thumbnail_size));
			fetcher.setImageCache(ImageCache.findOrCreateCache(activity,
					new ImageCache.ImageCacheParams("images")));
			ShareApplication.mImageWorker = fetcher;
		}
		return ShareApplication.mImageWorker;
	}

	/**
	 * The context is not kept; only the target size is stored.
	 */
	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
	}

	public void setImageCache(ImageCache imageCache) {
		mImageCache = imageCache;
	}

	/**
	 * 在主线程调用
	 */
	public void loadImage(final String url, final ImageView imageView) {
		if (url == null) {
			// A null address drops the view's entry, so a download still running for that view
			// will not be shown on it.
			mWanted.remove(imageView);
			return;
		}
		mWanted.put(imageView, url);
		Bitmap bitmap = mImageCache == null ? null : mImageCache.getBitmapFromMemCache(url);
		if (bitmap == null) {
			// The disk lookup and its decode run on the calling thread. Only the network fetch
			// goes to the pool.
			File file = new File(FileUtils.sdPath + "image/" + FileUtils.converPathToName(url));
			if (file.exists()) {
				bitmap = decode(url, file);
			}
		}
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				// A null file means the download failed, and the view keeps whatever it already
				// showed.
				File file = ImageLoadUtils.downloadFile(url, null);
				final Bitmap b = file == null ? null : decode(url, file);
				if (b == null) {
					return;
				}
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// 列表行会复用，只在这个 ImageView 仍要这张图时才显示
						if (url.equals(mWanted.get(imageView))) {
							imageView.setImageBitmap(b);
						}
					}
				});
			}
		});
	}

	/** 按 mImageSize 缩小解码，并放进内存缓存 */
	private Bitmap decode(String url, File file) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sample = 1;
		// The sample doubles while both halved sides still reach mImageSize. For example, 1000x800
		// with a size of 200 goes to 2, then 4, and stops before 8 because 1000/8 = 125 < 200, so
		// it decodes at 250x200. A size of 0 or less means no downsampling.
		while (mImageSize > 0 && options.outWidth / (sample * 2) >= mImageSize
				&& options.outHeight / (sample * 2) >= mImageSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null && mImageCache != null) {
			mImageCache.addBitmapToCache(url, bitmap);
		}
		return bitmap;
	}
}
