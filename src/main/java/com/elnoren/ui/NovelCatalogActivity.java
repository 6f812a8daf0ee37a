/*
 * Shows the catalog page of one novel passed in as the "picitem" extra: its title, author, date,
 * introduction, cover and an expandable list of chapters grouped by chapter number, plus a
 * favorite toggle. A background thread first posts the cached title and chapters from the local
 * database, then fetches JSON from the server, rewrites the cache and posts again. The handler
 * runs on the main thread, stores each posted Data in the shared `data` field and calls update()
 * to rebuild the views. Chapter clicks read `data.child` to open ArticleActivity, and the favorite
 * state is a row in the listitempicfa table keyed by the novel's nid.
 */
package com.elnoren.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.elnoren.adapter.ListExpandAdapter;
import com.elnoren.entiy.Book;
import com.elnoren.entiy.BookTitle;
import com.elnoren.entiy.Data;
import com.utils.FileUtils;
import com.utils.JniUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/*
 * 功能：图书书页
 */
public class NovelCatalogActivity extends Activity {
	private static final String TAG = NovelCatalogActivity.class
			.getSimpleName();
	//小说信息
	private TextView novel_title = null;
	//小说栏目
	private TextView common_title = null;
	//小说作者
	private TextView novel_author = null;
	//小说发表时间
	private TextView novel_time = null;
	//小说简介
	private TextView novel_introduction = null;
	private ExpandableListView mExpandableListView = null;
	private ImageView novel_logo = null;
	//小说收藏
	private ImageView novel_shouchang = null;
	private ImageView mImageViewReturn = null;
	private PicItem picitem = null;
	//返回按钮点击事件监听
	private OnClickListener viewClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.common_return:
				NovelCatalogActivity.this.finish();
				break;
			}
		}
	};

	private void jump(Activity activity) {

	}

	// 可折叠列表分组的点击事件监听
	private ExpandableListView.OnGroupClickListener groupClickListener = new ExpandableListView.OnGroupClickListener() {

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v,
				int groupPosition, long id) {
			ImageView view = (ImageView) v.findViewById(R.id.mulu_gengduo);
			if (mExpandableListView.isGroupExpanded(groupPosition)) {

			} else {
				if (mExpandableListView.isGroupExpanded(groupPosition)) {
				}
			}
			return false;
		}
	};
	// 可折叠列表子项的点击事件监听
	private ExpandableListView.OnChildClickListener childClickListener = new ExpandableListView.OnChildClickListener() {

		// Positions index `data.child` exactly as the adapter was built in update(), so this
		// assumes a Data has already been delivered; the chapter's cid becomes the nid of the
		// Listitem sent to ArticleActivity along with the section title and the novel itself.
		@Override
		public boolean onChildClick(ExpandableListView parent, View v,
				int groupPosition, int childPosition, long id) {
			Listitem current_item = new Listitem();
			current_item.title = data.child.get(groupPosition)
					.get(childPosition).title;
			current_item.nid = data.child.get(groupPosition).get(childPosition).cid;
			Intent intent = new Intent();
			intent.setClass(NovelCatalogActivity.this, ArticleActivity.class);
			intent.putExtra("item", current_item);
			intent.putExtra("yule_title", common_title.getText().toString());
			intent.putExtra("picitem", picitem);
			intent.putExtra("which", "listitempicfa");
			startActivity(intent);
			return false;
		}
	};
	public BitmapFactory.Options options = new BitmapFactory.Options();
	//book的title图片
	String imagename = "";
	/**
	 * Holds the novel's nid once init() runs and is used as the bookid key for both the cache
	 * tables and the server response.
	 */
	public String oldtype = "1";
	Data data = null;
	/**
	 * Page length for the cached chapter query: list_fromDB reads at most this many rows, while
	 * the network result carries every list array.
	 */
	final int count = 10;
	ListExpandAdapter list_adapter = null;
	/**
	 * Message 1 rebuilds the page from the Data it carries, and message 4 shows "no data". Both
	 * hide the progress bar.
	 */
	Handler handler = new Handler() {
		// The handler was created on the thread that built the activity, so these branches run on
		// the main thread and may touch views.
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				data = (Data) msg.obj;
				update();
				findViewById(R.id.ProgressBar).setVisibility(View.GONE);
				break;
			case 4:
				findViewById(R.id.ProgressBar).setVisibility(View.GONE);
				Toast.makeText(NovelCatalogActivity.this, "无数据返回", 200).show();
				break;
			}
		}
	};

	DBHelper db;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must come before setContentView, and init() needs the inflated
		// views, so these steps keep their order; addListener() relies on novel_shouchang being
		// assigned in init().
		db = DBHelper.getDBHelper();
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_novelcatalog);
		init();
		addListener();
	}

	private void init() {
		common_title = (TextView) findViewById(R.id.common_title);
		novel_title = (TextView) findViewById(R.id.novel_title);
		novel_author = (TextView) findViewById(R.id.novel_author);
		novel_time = (TextView) findViewById(R.id.novel_time);
		novel_introduction = (TextView) findViewById(R.id.novel_introduction);
		novel_logo = (ImageView) findViewById(R.id.novel_logo);
		novel_shouchang = (ImageView) findViewById(R.id.novel_shouchang);
		mExpandableListView = (ExpandableListView) findViewById(R.id.expandable_novel_catalog);
		mImageViewReturn = (ImageView) findViewById(R.id.common_return);
		mImageViewReturn.setOnClickListener(viewClickListener);
		mExpandableListView.setOnGroupClickListener(groupClickListener);
		mExpandableListView.setOnChildClickListener(childClickListener);
		// Both the cache lookups and the network request key on this object's nid.
		picitem = (PicItem) getIntent().getSerializableExtra("picitem");
		//nid用来表示小说的ID
		oldtype = picitem.nid.toString();
		novel_title.setText("《" + picitem.title + "》");
		// An inSampleSize of 2 decodes bitmaps at half width and half height when these options
		// are used.
		options.inSampleSize = 2;
		//分别给不同的栏目的控件赋值
		if (picitem != null) {
			// Only cid values 1 to 4 set a section title; any other cid leaves the layout's
			// default text in common_title.
			if ("1".equals(picitem.cid)) {
				common_title.setText("惊悚屋");
			} else if ("3".equals(picitem.cid)) {
				common_title.setText("青春园");
			} else if ("2".equals(picitem.cid)) {
				common_title.setText("玄幻宫");
			} else if ("4".equals(picitem.cid)) {
				common_title.setText("行云连载");
			}
		}
		Object o = null;
		try {
			// A stored row in listitempicfa with this nid means the novel is already a favorite; a
			// failed query leaves o null and shows the not-yet-favorite icon.
			o = db.select_Obj_1("listitempicfa", PicItem.class, "nid="
					+ DatabaseUtils.sqlEscapeString(picitem.nid));
		} catch (Exception e) {
			e.printStackTrace();
		}
		//表示尚未收藏小说换成初始的收藏图像
		if (o == null) {
			novel_shouchang.setImageResource(R.drawable.dianjishouchang);
		}
		//表示收藏了书籍更换收藏的图标
		if (o != null) {
			novel_shouchang.setImageResource(R.drawable.yishouchang);
		}
		initData(picitem.cid);

	}

	// update UI...
	public void update() {
		// data.obj must be a BookTitle here; both the cache and network paths post only Data whose
		// obj is set.
		BookTitle bookTitle = (BookTitle) data.obj;
		novel_title.setText("《" + bookTitle.bookname + "》");
		novel_author.setText("作者：" + bookTitle.bookuser);
		novel_time.setText("时间：" + bookTitle.bookdate);
		novel_introduction.setText(bookTitle.bookdes);
		novel_logo.setTag(bookTitle.bookicon);
		// The stored icon path is appended to the site address to form the cover URL, and the same
		// path is kept as the view's tag.
		ShareApplication.mImageWorker.loadImage(
				"http://books.example" + bookTitle.bookicon,
				novel_logo);
		imagename = FileUtils.converPathToName(bookTitle.bookicon);
		// A new adapter is built on each delivery, so the second message from the network replaces
		// the cached list.
		list_adapter = new ListExpandAdapter(this, data);
		mExpandableListView.setAdapter(list_adapter);
	}

	// 收藏事件
	public void addListener() {
		novel_shouchang.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				System.out.println("点击了收藏");
				Object o = null;
				try {
					// The table is queried again on every click rather than trusting the icon, so
					// the toggle follows the stored state: no row means insert and show the
					// favorite icon, a row means delete it.
					o = db.select_Obj_1("listitempicfa", PicItem.class,
							"nid=" + DatabaseUtils.sqlEscapeString(picitem.nid));
				} catch (Exception e) {
					e.printStackTrace();
				}
				//该状态表示点击了还没有被收藏图标换成 已收藏
				if (o == null) {
					// The icon changes before the insert, so an insert that throws leaves the
					// favorite icon showing without a stored row.
					novel_shouchang.setImageResource(R.drawable.yishouchang);
					try {
						db.insertObject(picitem, "listitempicfa");
						Toast.makeText(NovelCatalogActivity.this, R.string.collect_success, 100).show();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				//该状态表示已经点击了收藏图标换成 未收藏
				if (o != null) {
					novel_shouchang.setImageResource(R.drawable.dianjishouchang);
					db.delete_fav("listitempicfa", "nid=?",
							new String[] { picitem.nid });
					Toast.makeText(NovelCatalogActivity.this, R.string.cancel_collect, 100).show();
				}
			}
		});
	}

	public void initData(final String type) {
		new Thread() {
			String old = "";

			public void run() {
				// Captures oldtype when the thread starts; the network result is posted only if
				// oldtype still holds that value.
				old = oldtype;
				try {
					//优先从数据库里取数据
					// each result travels in its message, so the page shows the data it was sent for
					Data data = list_fromDB(
							"http://books.example/api_v2.php?action=jplist&mobile=android",
							picitem.nid.toString(), oldtype, 0, count, true);
					// list_fromDB returns null when no booktitle row exists, so nothing cached is
					// shown until the network answers.
					if (data != null) {
						if (data.obj != null) {
							handler.obtainMessage(1, data).sendToTarget();
						}
					}
					//之后在从网络上取数据并且更新界面
					data = list_Fromnet(
							"http://books.example/api_v2.php?action=jplist&mobile=android",
							picitem.nid.toString(), oldtype, 0, count, true);
					// A response without a parsable head leaves obj null and triggers the no-data
					// message; any exception from the request or parsing does the same.
					if (data != null) {
						if (data.obj != null) {
							if (oldtype.equals(old)) {
								handler.obtainMessage(1, data).sendToTarget();
							}
						} else {
							handler.sendEmptyMessage(4);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			};
		}.start();
	}

	/**
	 * 从数据库获取列表
	 */
	public Data list_fromDB(String listUrl, String id, String oldtype,
			int page, int length, boolean isfirstload) throws Exception {
		// The title row and the chapter rows are both looked up by bookid; the result is dropped
		// entirely when the title is missing, even if chapter rows exist.
		DBHelper db = DBHelper.getDBHelper();
		BookTitle head = (BookTitle) db.select_Obj_1("booktitle",
				BookTitle.class, "bookid=" + DatabaseUtils.sqlEscapeString(oldtype));
		Data d = new Data();
		d = selectBook("book", Book.class,
				"bookid=" + DatabaseUtils.sqlEscapeString(oldtype), page,
				length);
		if (head != null) {
			d.obj = head;
		} else {
			d = null;
		}
		return d;

	}

	/**
	 * page and length are not passed on; the network call always returns every chapter.
	 */
	public static Data list_Fromnet(String listUrl, String id, String oldtype,
			int page, int length, boolean isfirstload) throws Exception {
		return getJsonString(listUrl, id, oldtype, isfirstload);
	}

	public static Data getJsonString(String url, String id, String bookid,
			boolean isfirstload) throws Exception {
		List<List<Book>> childs = new ArrayList<List<Book>>();
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		DBHelper db = DBHelper.getDBHelper();
		HttpClient httpclient = new DefaultHttpClient();
		// The query adds the novel id, the stored "set_user" preference as uid and the value from
		// JniUtils.getkey() as e.
		HttpGet request = new HttpGet(url + "&id=" + id + "&uid="
				+ PerfHelper.getStringData("set_user") + "&e="
				+ JniUtils.getkey());
		HttpResponse response = httpclient.execute(request);
		String strs = EntityUtils.toString(response.getEntity(), "utf-8");
		JSONObject root = new JSONObject(strs);
		Data d = new Data();
		try {
			// If head is missing or lacks a field, obj stays null and the old cache rows are not
			// deleted, but the chapter parsing below still runs.
			JSONObject head = root.getJSONObject("head");
			BookTitle bookTitle = new BookTitle();
			bookTitle.bookid = bookid;
			bookTitle.bookicon = head.getString("bookicon");
			bookTitle.bookdes = head.getString("bookdes");
			bookTitle.bookdate = head.getString("bookdate");
			bookTitle.bookuser = head.getString("bookuser");
			bookTitle.bookname = head.getString("bookname");
			d.obj = bookTitle;
			// The old rows are deleted before the inserts so each bookid keeps a single booktitle
			// row and each chapter a single book row.
			db.delete_fav("booktitle", "bookid=?",
					new String[] { bookTitle.bookid });
			db.delete_fav("book", "bookid=?", new String[] { bookid });
			db.insertObject(bookTitle, "booktitle");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		ArrayList<Book> books = new ArrayList<Book>();
		int j = 1;
		try {
			// 依次读取 list1、list2 ……，直到不存在为止
			while (true) {
				JSONArray json = root.getJSONArray("list" + j);
				Map<String, String> groupMap = new HashMap<String, String>();
				groupMap.put("group", "第" + toChineseDigits(j) + "章");
				groups.add(groupMap);
				int count = json.length();
				List<Book> childList = new ArrayList<Book>();
				for (int i = 0; i < count; i++) {
					Book book = new Book();
					JSONObject bookJson = json.getJSONObject(i);
					book.bookid = bookid;
					book.cid = bookJson.getString("id");
					book.title = bookJson.getString("title");
					book.adddate = bookJson.getString("adddate");
					// jieid is the 1-based position within the chapter and zid the chapter number,
					// so the second entry of list3 gets jieid "2" and zid "3".
					book.jieid = "" + (i + 1);
					book.zid = j + "";
					childList.add(book);
					// A row whose insert fails still appears in the chapter list but is left out
					// of d.list.
					try {
						db.insertObject(book, "book");
						books.add(book);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				childs.add(childList);
				j++;
			}
		} catch (Exception e) {
		}
		httpclient.getConnectionManager().shutdown();
		d.list = books;
		d.child = childs;
		d.group = groups;
		return d;

	}

	/**
	 * Each decimal digit is mapped on its own with no place words, so 12 gives "一二" and 10 gives
	 * "一零"; a minus sign has no case and is dropped.
	 */
	public static String toChineseDigits(int num) {
		String t = String.valueOf(num);
		String text = "";
		try {
			for (int i = 0; i < t.length(); i++) {
				char temp = t.charAt(i);
				switch (temp) {
				case '1':
					text = text + "一";
					break;
				case '2':
					text = text + "二";
					break;
				case '3':
					text = text + "三";
					break;
				case '4':
					text = text + "四";
					break;
				case '5':
					text = text + "五";
					break;
				case '6':
					text = text + "六";
					break;
				case '7':
					text = text + "七";
					break;
				case '8':
					text = text + "八";
					break;
				case '9':
					text = text + "九";
					break;
				case '0':
					text = text + "零";
					break;
				}
			}
		} catch (Exception e) {
		}
		return text;
	}

	/**
	 * 从数据库读取章节列表，按章(zid)分组
	 */
	public Data selectBook(String tablename, Class c, String where, int page,
			int length) throws Exception {
		if (db == null) {
			db = DBHelper.getDBHelper();
		}
		Data d = new Data();
		// Rows come in c_id order with an offset of page * length; page 0 and length 10 give
		// "limit 0, 10", the first ten rows.
		Cursor cursor = db.db.query(tablename, null, where, null, null, null,
				"c_id asc limit " + page * length + ", " + length);
		// Each public field of type Integer or String is filled from the column named by the
		// lower-cased field name; fields of other types are left at their defaults.
		Field[] fs = c.getFields();
		ArrayList<List<Book>> childs = new ArrayList<List<Book>>();
		List<Map<String, String>> groups = new ArrayList<Map<String, String>>();
		new ArrayList<Book>();
		int zid = 0;
		while (cursor.moveToNext()) {
			Book book = (Book) c.newInstance();
			for (Field f : fs) {
				if (f.getType().getSimpleName().equals("Integer")) {
					f.set(book, cursor.getInt(cursor.getColumnIndex(f
							.getName().toLowerCase())));
				} else if (f.getType().getSimpleName().equals("String")) {
					f.set(book, cursor.getString(cursor.getColumnIndex(f
							.getName().toLowerCase())));
				}
			}
			// 补齐到当前章为止的分组
			if (zid < Integer.parseInt(book.zid)) {
				for (int i = zid; i < Integer.parseInt(book.zid); i++) {
					childs.add(new ArrayList<Book>());
					Map<String, String> groupMap = new HashMap<String, String>();
					groupMap.put("group", "第" + toChineseDigits(i + 1) + "章");
					groups.add(groupMap);
				}
				zid = Integer.parseInt(book.zid);
			}
			// A row whose zid is not above the last one seen is added to an existing group without
			// creating new ones.
			childs.get(Integer.parseInt(book.zid) - 1).add(book);
		}
		cursor.close();
		// Only child and group are set here; list_fromDB adds obj, and list is left unset.
		d.child = childs;
		d.group = groups;
		return d;
	}
}
