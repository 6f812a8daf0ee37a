/*
 * Holds process-wide state shared across screens: the application context, the common request
 * suffix, the article and picture lists being opened, and the image fetcher. onCreate records the
 * context and resets the suffix and fetcher, so a new process starts without them.
 */
package com.ellavel.app;

import android.app.Application;
import android.content.Context;
import android.view.Display;

import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.utils.FileUtils;
import com.utils.cache.ImageFetcher;

import java.util.List;

public class ShareApplication extends Application {
	/** 每个请求后面追加的公共参数（uid、e、platform、pid、mobile），启动后设置 */
	public static String mainurl = "";
	public static Display dis;
	/** 打开文章时的文章列表 */
	public static List<Listitem> items;
	/** 打开图片时的图片列表 */
	public static List<PicItem> draw_items;
	public static ImageFetcher mImageWorker;

	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// 新的进程：重新记下上下文与SD卡目录，丢掉旧的公共参数和图片加载器
		context = getApplicationContext();
		FileUtils.initSdPath();
		mainurl = "";
		mImageWorker = null;
	}

	/**
	 * 应用的上下文，给 Utils、PerfHelper、DBHelper 用
	 */
	public static Context getContext() {
		return context;
	}
}
