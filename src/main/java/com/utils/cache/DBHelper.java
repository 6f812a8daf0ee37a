/*
 * Owns the app's single SQLite database and maps entity objects to rows by reflection: public
 * non-static String, Integer and int fields become columns with the lower-cased field name. The
 * schema comes from string-array resources, which run on create, upgrade and downgrade.
 * getDBHelper hands out one shared instance, and every query and write goes through its db handle.
 * The download list uses string maps instead of entity classes, and cache clearing empties only
 * the listed tables.
 */
package com.utils.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.part;
import com.ellavel.weibo.WeiboUserInfor;
import com.elnoren.entiy.PicListItem;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用的数据库。表结构在数组 app_sql 里；实体的公有 String/Integer/int 字段对应同名（小写）的列。
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DB_NAME = "ellavel.db";
	/**
	 * Raising this number makes the next open run onUpgrade; lowering it runs onDowngrade.
	 */
	private static final int DB_VERSION = 1;
	/** 清除缓存时清空的表；收藏、下载、账号、栏目保留 */
	private static final String[] CACHE_TABLES = { "listitemarticle", "listitemhead", "listitempic",
			"listitempicitem", "book", "booktitle", "readitem" };

	/**
	 * Shared instance, rebuilt by getDBHelper whenever the application context differs from the
	 * one it was made with.
	 */
	private static DBHelper helper;

	private final Context context;
	public SQLiteDatabase db;

	private DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		this.context = context;
		// Opening the writable database in the constructor means the create or upgrade scripts run
		// as soon as the helper is first obtained.
		db = getWritableDatabase();
	}

	/**
	 * 当前应用的数据库；应用换了（新的进程）就重新打开
	 */
	public static synchronized DBHelper getDBHelper() {
		Context c = ShareApplication.getContext();
		// The context is compared by identity, so a new application context gets a fresh helper
		// instead of one bound to the old context.
		if (helper == null || helper.context != c) {
			helper = new DBHelper(c);
		}
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		execAll(d, R.array.app_sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
		// The upgrade array runs first and the create array after it. Any table the create array
		// makes must already be gone, or be tolerated by its statements, by that point.
		execAll(d, R.array.app_sql_upgrade);
		onCreate(d);
	}

	@Override
	public void onDowngrade(SQLiteDatabase d, int oldVersion, int newVersion) {
		// Same pattern as upgrade: the delete array runs, then the schema is recreated from the
		// create array.
		execAll(d, R.array.app_sql_delete);
		onCreate(d);
	}

	private void execAll(SQLiteDatabase d, int arrayId) {
		for (String sql : context.getResources().getStringArray(arrayId)) {
			d.execSQL(sql);
		}
	}

	private static boolean isColumn(Field f) {
		Class<?> t = f.getType();
		// Only instance fields of these three types count as columns. Other public fields are
		// ignored both when writing and when reading.
		return !Modifier.isStatic(f.getModifiers()) && (t == String.class || t == Integer.class || t == int.class);
	}

	/** 对象中不为空的列 */
	private static ContentValues toValues(Object o) {
		ContentValues cv = new ContentValues();
		try {
			// getFields includes inherited public fields, so superclass fields map to columns too.
			for (Field f : o.getClass().getFields()) {
				if (!isColumn(f)) {
					continue;
				}
				// A null value puts nothing into the values. On insert, that column then takes its
				// default instead of an explicit NULL.
				Object v = f.get(o);
				if (v instanceof String) {
					cv.put(f.getName().toLowerCase(), (String) v);
				} else if (v instanceof Integer) {
					cv.put(f.getName().toLowerCase(), (Integer) v);
				}
			}
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
		return cv;
	}

	/** 当前行转成对象，列为空的字段保持原值 */
	private static Object toObject(Cursor cursor, Class c) {
		try {
			// newInstance needs an accessible no-argument constructor; without one, the failure is
			// rethrown unchecked.
			Object o = c.newInstance();
			for (Field f : c.getFields()) {
				if (!isColumn(f)) {
					continue;
				}
				// A field with no column of its lower-cased name in the result is skipped, so
				// entity classes may carry extra fields.
				int i = cursor.getColumnIndex(f.getName().toLowerCase());
				if (i < 0 || cursor.isNull(i)) {
					continue;
				}
				if (f.getType() == String.class) {
					f.set(o, cursor.getString(i));
				} else {
					// Every non-String column field here is Integer or int, so getInt serves both.
					// NULL columns were already skipped above.
					f.set(o, cursor.getInt(i));
				}
			}
			return o;
		} catch (InstantiationException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 按插入顺序分页查询；where 为SQL条件（可为 null）
	 */
	public ArrayList select(String table, Class c, String where, int page, int count) {
		return select(table, c, where, null, page, count);
	}

	public ArrayList select(String table, Class c, String where, String[] args, int page, int count) {
		ArrayList list = new ArrayList();
		// The limit is written as offset,count, and pages start at zero. For example, page 2 with
		// count 10 gives 20,10: the twenty-first to thirtieth rows in rowid order.
		Cursor cursor = db.query(table, null, where, args, null, null, "rowid", page * count + "," + count);
		try {
			while (cursor.moveToNext()) {
				list.add(toObject(cursor, c));
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 第一条符合的记录，没有时为 null
	 */
	public Object select_Obj(String table, Class c, String where) {
		// Reuses the paged query with page 0 and count 1, which gives a limit of 0,1.
		ArrayList list = select(table, c, where, 0, 1);
		return list.isEmpty() ? null : list.get(0);
	}

	public Object select_Obj_1(String table, Class c, String where) {
		return select_Obj(table, c, where);
	}

	public void insert(List list, String table, Class c) {
		// One transaction makes the batch all-or-nothing. If any insertOrThrow fails,
		// endTransaction runs without the success mark and rolls every row back.
		db.beginTransaction();
		try {
			for (Object o : list) {
				db.insertOrThrow(table, null, toValues(o));
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public void insertObject(Object o, String table) {
		// Inserts a single row with no transaction of its own. When called inside initparts, it
		// joins that transaction.
		db.insertOrThrow(table, null, toValues(o));
	}

	public int delete_fav(String table, String where, String[] args) {
		return db.delete(table, where, args);
	}

	/**
	 * 清除缓存的列表、图片、章节和已读记录
	 */
	public void deleteall() {
		// Tables not listed in CACHE_TABLES, such as favourites, downloads, accounts and sections,
		// keep their rows.
		for (String table : CACHE_TABLES) {
			db.delete(table, null, null);
		}
	}

	/**
	 * 从数组 second_names（part_type|part_sa|part_name）重建栏目表
	 */
	public void initparts() {
		String[] names = context.getResources().getStringArray(R.array.second_names);
		db.beginTransaction();
		try {
			// The delete sits inside the same transaction, so a failure later in the loop leaves
			// the old rows in place.
			db.delete("parts", null, null);
			for (String name : names) {
				// The split is capped at three parts, so the name may itself contain |. An entry
				// with fewer than two | throws ArrayIndexOutOfBoundsException and rolls the whole
				// rebuild back.
				String[] s = name.split("\\|", 3);
				part p = new part();
				p.part_type = s[0];
				p.part_sa = s[1];
				p.part_name = s[2];
				insertObject(p, "parts");
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 下载列表，每行一个 Map（filename、des、author、time、icon、cid、downloadpath、position）
	 */
	public List<Map<String, Object>> getdownlist() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		Cursor cursor = db.query("downitem", null, null, null, null, null, "rowid");
		try {
			while (cursor.moveToNext()) {
				Map<String, Object> map = new HashMap<String, Object>();
				for (int i = 0; i < cursor.getColumnCount(); i++) {
					// Every column is read with getString, so numeric values such as position come
					// back as text.
					map.put(cursor.getColumnName(i), cursor.getString(i));
				}
				list.add(map);
			}
		} finally {
			cursor.close();
		}
		return list;
	}

	/**
	 * 同一个 cid 已有记录时抛出 SQLiteConstraintException
	 */
	public void insertdownlist(List<Map<String, Object>> list) {
		// There is no transaction here, so rows inserted before a failing one stay in the table.
		for (Map<String, Object> map : list) {
			ContentValues cv = new ContentValues();
			for (Map.Entry<String, Object> e : map.entrySet()) {
				if (e.getValue() == null) {
					cv.putNull(e.getKey());
				} else {
					// Values are stored as their String.valueOf text. Keys must be existing column
					// names, or insertOrThrow throws.
					cv.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			db.insertOrThrow("downitem", null, cv);
		}
	}

	public void up_oneDown(String cid, String position) {
		ContentValues cv = new ContentValues();
		cv.put("position", position);
		// Updates every row with this cid. A cid that is absent changes nothing and raises no
		// error.
		db.update("downitem", cv, "cid=?", new String[] { cid });
	}

	public void up_oneDownPath(String cid, String path) {
		ContentValues cv = new ContentValues();
		cv.put("downloadpath", path);
		db.update("downitem", cv, "cid=?", new String[] { cid });
	}

	public void delete_oneDown(String cid) {
		db.delete("downitem", "cid=?", new String[] { cid });
	}

	/**
	 * 一条下载记录的漫画信息，没有时为 null
	 */
	public PicListItem select_oneDownmsg(String cid) {
		Cursor cursor = db.query("downitem", null, "cid=?", new String[] { cid }, null, null, null);
		try {
			if (!cursor.moveToFirst()) {
				return null;
			}
			PicListItem item = new PicListItem();
			// Columns are renamed onto PicListItem: filename becomes title and time becomes
			// adddate.
			item.title = cursor.getString(cursor.getColumnIndex("filename"));
			item.des = cursor.getString(cursor.getColumnIndex("des"));
			item.author = cursor.getString(cursor.getColumnIndex("author"));
			item.adddate = cursor.getString(cursor.getColumnIndex("time"));
			item.icon = cursor.getString(cursor.getColumnIndex("icon"));
			item.position = cursor.getString(cursor.getColumnIndex("position"));
			return item;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 绑定的微博账号；未绑定时 userid 为 null
	 */
	public WeiboUserInfor select_one(String sname) {
		// The name is passed as a bound argument. With no matching row, a new object carrying only
		// sname is returned, so callers test userid rather than the object itself.
		ArrayList list = select("weibouser", WeiboUserInfor.class, "sname=?", new String[] { sname }, 0, 1);
		if (!list.isEmpty()) {
			return (WeiboUserInfor) list.get(0);
		}
		WeiboUserInfor info = new WeiboUserInfor();
		info.sname = sname;
		return info;
	}
}
