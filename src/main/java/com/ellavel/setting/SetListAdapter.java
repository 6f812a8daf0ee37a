/*
 * Adapter for the settings list, whose rows are Object arrays indexed by position. It binds each
 * row's background, icon, title and arrow, and registers its own item click listener on the given
 * ListView. A row whose fifth element is a Class starts that Activity. Any other value deletes the
 * database cache and the files in the html folder under FileUtils.sdPath.
 */
package com.ellavel.setting;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galbefen.R;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;

import java.io.File;

/**
 * 设置列表。每行：图标、标题、0、"1"（显示箭头）或 "0"、要打开的 Activity 类（"0" 为清除缓存）、背景。
 */
public class SetListAdapter extends BaseAdapter {
	Context context;
	Object[][] rows;

	public SetListAdapter(Context context, Object[][] rows, ListView listView) {
		this.context = context;
		this.rows = rows;
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes rows directly, so the ListView must have no header views.
				onRowClick(SetListAdapter.this.rows[position]);
			}
		});
	}

	void onRowClick(Object[] row) {
		if (row[4] instanceof Class) {
			Intent i = new Intent();
			i.setClass(context, (Class<?>) row[4]);
			context.startActivity(i);
		} else {
			// 清除缓存：数据库中的缓存表和离线文章
			DBHelper.getDBHelper().deleteall();
			File f = new File(FileUtils.sdPath + "/html");
			// listFiles gives null when the folder is missing, and nothing is deleted then.
			if (f.listFiles() != null) {
				for (File file : f.listFiles()) {
					file.delete();
				}
			}
			Toast.makeText(context, R.string.setting_cleanup, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public int getCount() {
		return rows.length;
	}

	@Override
	public Object getItem(int position) {
		return rows[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.set_main_list_item, parent, false);
		}
		Object[] row = rows[position];
		// row[0] and row[5] must be Integer resource ids, or the cast throws.
		convertView.setBackgroundResource((Integer) row[5]);
		((ImageView) convertView.findViewById(R.id.set_list_item_logo)).setImageResource((Integer) row[0]);
		((TextView) convertView.findViewById(R.id.title)).setText(String.valueOf(row[1]));
		// Only the string 1 shows the arrow; otherwise it is invisible but keeps its space.
		convertView.findViewById(R.id.set_list_jiantou).setVisibility(
				"1".equals(row[3]) ? View.VISIBLE : View.INVISIBLE);
		return convertView;
	}
}
