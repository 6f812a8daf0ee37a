/*
 * Shows the settings screen as a list built from a fixed table of rows handed to SetListAdapter,
 * with a title button that closes it. initdata puts the table into the inherited data field and
 * findview builds the adapter from that field, so data must be set before findview runs.
 */
package com.elnoren.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.galbefen.R;
import com.ellavel.setting.FeedBack;
import com.ellavel.setting.SetListAdapter;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.ui.AbsSettingActivity;
import com.ellavel.weibo.WeiboGuanliActivity;

//设置界面
public class SettingActivity extends AbsSettingActivity {
	/**
	 * Each row holds icon, label, two values passed through as they are, a target activity class
	 * (or "0" for the cache row) and a background; top, center and below backgrounds follow the
	 * row order, so reordering rows means changing them too.
	 */
	private Object[][] rows = { { R.drawable.setting_textsize_logo, "文章字号", 0, "1", TextSize.class, com.ellavel.R.drawable.setting_listbg_top },
			{ com.ellavel.R.drawable.setting_shouchang_logo, "我的收藏", 0, "1", FavoritesActivity.class, com.ellavel.R.drawable.setting_listbg_center },
			{ com.ellavel.R.drawable.setting_accountmanagement_logo, "分享设置", 0, "1", WeiboGuanliActivity.class, com.ellavel.R.drawable.setting_listbg_center },
			{ com.ellavel.R.drawable.setting_feedback_logo, "用户反馈", 0, "1", FeedBack.class, com.ellavel.R.drawable.setting_listbg_center },
			{ com.ellavel.R.drawable.setting_version_logo, "关于我们", 0, "1", Version.class, com.ellavel.R.drawable.setting_listbg_center },
			{ com.ellavel.R.drawable.setting_clear_logo, "清除缓存", 0, "0", "0", com.ellavel.R.drawable.setting_listbg_below } };

	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		findViewById(com.ellavel.R.id.common_title_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void initdata() {
		// 设置列表信息
		super.initdata();
		// Replaces whatever the base initdata left in data with this table.
		data = rows;
	}

	@Override
	public void findview() {
		listView = (ListView) findViewById(R.id.set_main_ListView);
		adapter = new SetListAdapter(this, data, listView);
		listView.setAdapter(adapter);
	}
}
