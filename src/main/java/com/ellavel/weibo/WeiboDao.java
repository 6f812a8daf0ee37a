/*
 * Short-link lookup for articles. The request and the JSON parsing run off the UI thread, and
 * results come back only as Handler messages, so the caller's handler must handle codes 10014 and
 * 10002.
 */
package com.ellavel.weibo;

import android.os.Handler;

import com.ellavel.dao.JsonDao;
import com.elnoren.entiy.Urls;

import org.json.JSONObject;

public class WeiboDao {

	/**
	 * 获取文章短链：在线程中请求，成功发 10014（obj 为短链），失败发 10002。
	 */
	public static void weibo_get_shortid(final String nid, final Handler handler) {
		new Thread() {
			public void run() {
				try {
					String json = JsonDao.getInfo(Urls.main
							+ "/api_v2.php?action=shorturl&id=" + nid);
					// getString throws when "url" is absent, so such a reply also ends in 10002.
					String url = new JSONObject(json).getString("url");
					handler.obtainMessage(10014, url).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(10002);
				}
			}
		}.start();
	}
}
