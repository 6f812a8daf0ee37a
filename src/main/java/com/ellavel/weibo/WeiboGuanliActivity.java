/*
 * Lists the Weibo accounts that can be bound, from two parallel string arrays: wb_list_name gives
 * the shown titles and wb_list_name_a the keys used in the weibouser table. Each row reads its
 * account from the database when drawn, so notifyDataSetChanged after a change is enough to show
 * it. Tapping a row unbinds at once on the UI thread. If the account is unbound, the tap instead
 * binds it through a network call on a worker thread, which stores the result and signals the
 * handler to refresh.
 */
package com.ellavel.weibo;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.R;
import com.ellavel.dao.JsonDao;
import com.elnoren.entiy.Urls;
import com.utils.FinalVariable;
import com.utils.Utils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.json.JSONObject;

/**
 * 微博账号管理：每行一个账号（数组 wb_list_name / wb_list_name_a），点击绑定或解除绑定。
 */
public class WeiboGuanliActivity extends Activity {
	/**
	 * names and snames must have the same length and order, since index i of one is paired with
	 * index i of the other.
	 */
	String[] names;
	String[] snames;
	DBHelper db;
	BaseAdapter adapter;

	/**
	 * 1：绑定成功，刷新列表；4：绑定失败。
	 */
	Handler handler = new Handler() {
		// Created on the main thread with the activity, so handleMessage runs there and may touch
		// the adapter; any code other than 1 shows the network error.
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				adapter.notifyDataSetChanged();
			} else {
				Utils.showToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.st_weiboguanli);
		db = DBHelper.getDBHelper();
		names = getResources().getStringArray(R.array.wb_list_name);
		snames = getResources().getStringArray(R.array.wb_list_name_a);
		findViewById(R.id.wb_guanli_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		adapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return snames.length;
			}

			@Override
			public Object getItem(int position) {
				return snames[position];
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = getLayoutInflater().inflate(
							R.layout.st_weiboguanli_list, parent, false);
				}
				// isBound reads u.userid directly, so select_one must return a record, with a null
				// userid, even for an account that was never bound.
				WeiboUserInfor u = db.select_one(snames[position]);
				boolean bound = isBound(u);
				((TextView) convertView.findViewById(R.id.st_weibo_title))
						.setText(names[position]);
				((TextView) convertView.findViewById(R.id.st_weibo_title2))
						.setText(bound ? u.username
								: getString(R.string.weibo_bind_text_false));
				((TextView) convertView.findViewById(R.id.st_weibo_xuanze))
						.setText(bound ? R.string.weibo_unbind_btn
								: R.string.weibo_bind_btn);
				return convertView;
			}
		};
		ListView list = (ListView) findViewById(R.id.weiboguanli_list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				toggle(snames[position]);
			}
		});
	}

	/**
	 * userid 为 null 或字符串 "null" 都算未绑定。
	 */
	static boolean isBound(WeiboUserInfor u) {
		// E.g. a stored "null" string and a Java null both give false, while "12345" gives true.
		return u.userid != null && !"null".equals(u.userid);
	}

	/**
	 * 已绑定则删除该账号；未绑定则在线程中请求绑定接口，把返回的 userid、username 存入 weibouser。
	 */
	void toggle(final String sname) {
		if (isBound(db.select_one(sname))) {
			// Unbinding is local only: the row is deleted and the list redrawn, with no server
			// call.
			db.delete_fav("weibouser", "sname=?", new String[] { sname });
			adapter.notifyDataSetChanged();
			return;
		}
		new Thread() {
			public void run() {
				try {
					// The request URL is Urls.bind_url followed directly by FinalVariable.pid,
					// then sname and the stored "set_user" value as query parameters.
					JSONObject jo = new JSONObject(JsonDao.getInfo(Urls.bind_url
							+ FinalVariable.pid + "&sname=" + sname + "&uid="
							+ PerfHelper.getStringData("set_user")));
					WeiboUserInfor u = new WeiboUserInfor();
					u.sname = sname;
					// getString throws if either field is missing, which skips the save and sends
					// 4.
					u.userid = jo.getString("userid");
					u.username = jo.getString("username");
					// Deleting first means a rebind replaces this sname's row instead of adding
					// another.
					db.delete_fav("weibouser", "sname=?", new String[] { sname });
					db.insertObject(u, "weibouser");
					// Sent only after the row is saved, so the refresh reads the new binding.
					handler.sendEmptyMessage(1);
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(4);
				}
			}
		}.start();
	}
}
