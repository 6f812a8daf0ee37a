/*
 * Holds the two-line status labels of the download list and the static state shared by the
 * download screens. The labels are stored in each row map's "position" entry and shown as row
 * text, so comparisons with them must match exactly. The static lists, flags and handlers are
 * shared by all users of this class.
 */
package com.elnoren.downloadservice;

import android.os.Handler;

import java.util.List;
import java.util.Map;

public class DownLoadQueue {
	public static final String ONLINE = "在线\n阅读";
	public static final String OFFLINE = "离线\n阅读";
	public static final String OVER = "立即\n阅读";
	public static final String WAIT = "等待\n下载";
	public static final String DOWNLOADING = "正在\n下载";
	public static final String DOWNLOADNOW = "立即\n下载";
	public static final String DELETEDOWN = "删除\n下载";
	public static final String CANCELDOWN = "取消\n下载";
	public static final String Error = "重试";

	public int id;
	public String name;
	public String fileName;
	public int progress = 0;
	public int zong = 0;
	public String downpath;
	public String downTime;
	public static Handler handlerlist;
	/**
	 * When false, no download is running, and a retry in DownManageAdapter starts the queue.
	 */
	public static boolean isCancel = false;
	public static boolean CancelDown = true;

	public static Map<String, DownLoadQueue> listMap;
	public static IService mIService;
	public static List<Map<String, Object>> downlist;
	public static Handler handler;
	public static List<Boolean> downlistmark;
}
