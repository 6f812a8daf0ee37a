/*
 * Home screen that loads up to 20 recommended items on a worker thread when created. It parses
 * them into Listitem objects with cid home, and a main-thread handler replaces the adapter's rows
 * with them. Row icons load through ShareApplication.mImageWorker. Button clicks go to dothings,
 * and item clicks go to itemClick together with the full current list.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.R;
import com.ellavel.app.ShareApplication;
import com.ellavel.dao.JsonDao;
import com.ellavel.entity.Listitem;
import com.elnoren.entiy.Urls;
import com.utils.Utils;
import com.utils.cache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页：标题栏（title_right），推荐列表（类型 home 的列表接口，sugfrom 0 文章 1 图片），
 * 底部栏目按钮 main_part1..3。按钮交给 dothings，推荐项交给 itemClick。
 */
public abstract class AbsHomeActivity extends Activity {
	/**
	 * Changed only on the main thread by the handler; the worker builds a separate list.
	 */
	ArrayList<Listitem> items = new ArrayList<Listitem>();
	BaseAdapter adapter;

	Handler handler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			// what 1 carries the parsed list; what 4 is sent for any failure.
			if (msg.what == 1) {
				items.clear();
				items.addAll((List<Listitem>) msg.obj);
				adapter.notifyDataSetChanged();
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.home);
		// Called before any row is bound, since rows load icons through
		// ShareApplication.mImageWorker.
		ImageFetcher.shared(this);
		View.OnClickListener l = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dothings(v);
			}
		};
		findViewById(R.id.main_part1).setOnClickListener(l);
		findViewById(R.id.main_part2).setOnClickListener(l);
		findViewById(R.id.main_part3).setOnClickListener(l);
		findViewById(R.id.title_right).setOnClickListener(l);

		ListView list = (ListView) findViewById(R.id.home_content);
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = LayoutInflater.from(AbsHomeActivity.this).inflate(R.layout.home_item, parent, false);
				}
				Listitem li = items.get(position);
				((TextView) convertView.findViewById(R.id.home_item_des)).setText(li.title);
				ImageView iv = (ImageView) convertView.findViewById(R.id.home_item_image);
				// Clearing first keeps a recycled row from showing the previous item's image while
				// the new one loads or when there is none.
				iv.setImageDrawable(null);
				// Missing or blank icons skip loading; otherwise the icon path is appended to
				// Urls.main.
				if (li.icon != null && li.icon.trim().length() > 0) {
					ShareApplication.mImageWorker.loadImage(Urls.main + li.icon, iv);
				}
				return convertView;
			}
		};
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so position indexes items directly.
				itemClick(items.get(position), position, items);
			}
		});
		loadItems();
	}

	/**
	 * 在工作线程取首页推荐
	 */
	void loadItems() {
		new Thread() {
			@Override
			public void run() {
				try {
					// Offset 0 and count 20 fetch only the first page; getInfo appends the common
					// suffix.
					String str = JsonDao.getInfo(Urls.list_url + "home" + "&offset=0&count=20");
					JSONArray json = new JSONObject(str).getJSONArray("list");
					List<Listitem> al = new ArrayList<Listitem>();
					for (int i = 0; i < json.length(); i++) {
						JSONObject obj = json.getJSONObject(i);
						Listitem o = new Listitem();
						o.cid = "home";
						o.nid = obj.getString("id");
						o.title = obj.getString("title");
						// Optional fields fall back to null when their keys are missing, and
						// sugfrom falls back to 0.
						o.des = obj.optString("des", null);
						o.icon = obj.optString("icon", null);
						o.author = obj.optString("quote", null);
						o.u_date = obj.optString("adddate", null);
						o.sugfrom = obj.optInt("sugfrom", 0);
						// Copies nid into n_mark for read tracking.
						o.getMark();
						al.add(o);
					}
					// The list is handed to the handler so items is only changed on the UI thread.
					handler.obtainMessage(1, al).sendToTarget();
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}

	/**
	 * 底部按钮和标题栏右侧按钮的处理
	 */
	public abstract void dothings(View v);

	/**
	 * @param current_items 全部推荐项（ArrayList）
	 */
	public abstract void itemClick(Listitem li, int current_index, List current_items);
}
