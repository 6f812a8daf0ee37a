/*
 * Base for settings screens. onCreate hides the title and sets set_main_activity. It then calls
 * initdata to fill the row table data before findview, where a subclass finds the list and
 * attaches the adapter.
 */
package com.ellavel.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.galbefen.R;
import com.ellavel.setting.SetListAdapter;

/**
 * 设置页：布局 set_main_activity，列表行由 data 给出（见 SetListAdapter）。
 */
public abstract class AbsSettingActivity extends Activity {
	/**
	 * An empty table by default, so a subclass that leaves initdata empty still has a non-null
	 * data with zero rows.
	 */
	public Object[][] data = new Object[0][];
	public ListView listView;
	public SetListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.set_main_activity);
		initdata();
		findview();
	}

	/**
	 * 准备列表行 data
	 */
	public void initdata() {
	}

	/**
	 * 找到列表，设置 SetListAdapter
	 */
	public abstract void findview();
}
