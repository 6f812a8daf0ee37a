/*
 * Static helpers over the shared DBHelper database and the JSON list endpoints. The picture loader
 * parses the reply's list into PicItem objects and refreshes the listitempic cache. The Weibo
 * loader only builds items from statuses and caches nothing.
 */
package com.ellavel.dao;

import android.content.ContentValues;
import android.database.DatabaseUtils;

import com.ellavel.entity.PicItem;
import com.ellavel.weibo.WeiboItemInfor;
import com.elnoren.entiy.Data;
import com.utils.cache.DBHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataSource {
	/**
	 * The rest of the cid after this prefix is taken as the table name to read, for example
	 * AbsFavoritesActivitylistitempicfa reads listitempicfa.
	 */
	private static final String FAVORITES = "AbsFavoritesActivity";

	/**
	 * 表中符合 where 的行数
	 */
	public static long count(String table, String where) {
		// A null where counts every row in the table.
		return DatabaseUtils.queryNumEntries(DBHelper.getDBHelper().db, table, where);
	}

	public static int delete(String table, String where, String[] args) {
		return DBHelper.getDBHelper().db.delete(table, where, args);
	}

	/**
	 * 记下已读（readitem 的 nid 为文章的 n_mark），已有就不再记
	 */
	public static void insertRead(String n_mark) {
		if (n_mark == null) {
			return;
		}
		DBHelper db = DBHelper.getDBHelper();
		// Counting first keeps one row per n_mark; a repeated call inserts nothing.
		if (DatabaseUtils.queryNumEntries(db.db, "readitem", "nid=?", new String[] { n_mark }) == 0) {
			ContentValues cv = new ContentValues();
			cv.put("nid", n_mark);
			db.db.insert("readitem", null, cv);
		}
	}

	/**
	 * 更新 nid 为 n_mark 的行的一列
	 */
	public static void updateac(String table, String n_mark, String column, String value) {
		ContentValues cv = new ContentValues();
		cv.put(column, value);
		// Only updates rows that already exist; if no nid matches, nothing is written.
		DBHelper.getDBHelper().db.update(table, cv, "nid=?", new String[] { n_mark });
	}

	/**
	 * 栏目 cid 缓存的图片列表
	 */
	public static Data getPicListDataByDB(String table, String cid, int page, int count, Class c) {
		Data d = new Data();
		d.list = DBHelper.getDBHelper().select(table, c, "cid=?", new String[] { cid }, page, count);
		return d;
	}

	/**
	 * 栏目 cid 的图片列表：从 url+cid 取回并缓存到 listitempic（首页有数据时先清掉该栏目的旧缓存）；
	 * cid 以 AbsFavoritesActivity 开头时读其后所指的收藏表
	 */
	public static Data getPicListByNet(String url, String cid, int page, int count, boolean isfirst)
			throws Exception {
		DBHelper db = DBHelper.getDBHelper();
		Data d = new Data();
		if (cid.startsWith(FAVORITES)) {
			// Favourites skip the network and ignore url and isfirst.
			d.list = db.select(cid.substring(FAVORITES.length()), PicItem.class, null, page, count);
			return d;
		}
		// offset is page*count, so page 2 with count 10 gives offset=20; getInfo also appends the
		// common suffix.
		String json = JsonDao.getInfo(url + cid + "&offset=" + (page * count) + "&count=" + count);
		JSONArray array = new JSONObject(json).getJSONArray("list");
		ArrayList<PicItem> list = new ArrayList<PicItem>();
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			PicItem item = new PicItem();
			item.nid = obj.getString("id");
			item.title = obj.getString("title");
			// icon falls back to null when the key is missing.
			item.icon = obj.optString("icon", null);
			item.cid = cid;
			list.add(item);
		}
		// The old cache is cleared only when page 0 returned items, so an empty first page keeps
		// the previous rows.
		if (isfirst && list.size() > 0) {
			db.delete_fav("listitempic", "cid=?", new String[] { cid });
		}
		// Later pages add rows without clearing, on top of what earlier pages stored.
		db.insert(list, "listitempic", PicItem.class);
		d.list = list;
		return d;
	}

	/**
	 * 微博用户 uid 的第 page 页（从0起）微博
	 */
	public static Data weilist_FromNet(String url, String uid, int page, int count) throws Exception {
		// The server pages from 1, so page 0 requests page=1; this URL gets no common suffix.
		String json = JsonDao.get(url + uid + "&page=" + (page + 1) + "&count=" + count);
		JSONArray statuses = new JSONObject(json).getJSONArray("statuses");
		Data d = new Data();
		for (int i = 0; i < statuses.length(); i++) {
			d.list.add(new WeiboItemInfor(statuses.getJSONObject(i)));
		}
		return d;
	}
}
