/*
 * Tests the two settings screens under Robolectric. Each row or list item must start the expected
 * activity, and the clear-cache action must empty listitemarticle, keep listitemfa and delete the
 * cached HTML file. The close buttons and the back key must finish the screen. The helpers build
 * activities, read the started activity from the shadow, seed the cache and check the cleared
 * state. Preferences set through PerfHelper and the static ManHuaInfoActivity.manactivity must be
 * in place before a screen is opened, because the screen reads them while it is built.
 */
package com.elnoren.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.ellavel.setting.FeedBack;
import com.ellavel.setting.TextSize;
import com.ellavel.setting.Version;
import com.ellavel.weibo.WeiboGuanliActivity;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingsTest extends AppTest {

	/**
	 * setup() drives the activity through create, start and resume, so its views and click
	 * listeners exist when the activity is returned.
	 */
	static <T extends Activity> T open(Class<T> c) {
		return Robolectric.buildActivity(c).setup().get();
	}

	/**
	 * Each call takes the next started intent off the shadow's queue, so successive calls see
	 * successive starts; it throws when nothing was started.
	 */
	static String next(Activity a) {
		return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Puts the same item (nid 1001) in both tables and makes an empty page file. mkdirs is needed
	 * because createNewFile fails when the html folder is missing.
	 */
	static File cacheSome() throws Exception {
		Listitem li = new Listitem();
		li.nid = "1001";
		DBHelper.getDBHelper().insertObject(li, "listitemarticle");
		DBHelper.getDBHelper().insertObject(li, "listitemfa");
		File html = new File(FileUtils.sdPath + "/html/1001.html");
		html.getParentFile().mkdirs();
		html.createNewFile();
		return html;
	}

	/**
	 * Clearing must empty only the first table: listitemfa still has to return item 1001 while the
	 * page file is gone.
	 */
	static void assertCleared(File html) {
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		DBHelper db = DBHelper.getDBHelper();
		assertNull(db.select_Obj("listitemarticle", Listitem.class, null));
		assertEquals("1001", ((Listitem) db.select_Obj("listitemfa", Listitem.class, null)).nid);
		assertFalse(html.exists());
	}

	@Test
	public void settingsRowsOpenScreensAndClearCache() throws Exception {
		PerfHelper.setInfo("set_user", "u1");
		PerfHelper.setInfo("set_text", "m");
		MainActivity m = open(MainActivity.class);
		m.findViewById(R.id.setting_btn).performClick();
		assertEquals(CopyOfSettingActivity.class.getName(), next(m));
		CopyOfSettingActivity a = open(CopyOfSettingActivity.class);
		assertEquals("中", ((TextView) a.findViewById(R.id.textsize)).getText().toString());
		// rows[i] must start screens[i], so both arrays have to stay the same length and order.
		int[] rows = { R.id.setting_version, R.id.setting_collect, R.id.setting_baoliao, R.id.setting_cancel,
				R.id.setting_DownloadManager, R.id.setting_txt_size };
		Class<?>[] screens = { Version.class, FavoritesActivity.class, ReporterActivity.class,
				WeiboGuanliActivity.class, DownloadManagerActivity.class, TextSize.class };
		for (int i = 0; i < rows.length; i++) {
			a.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), next(a));
		}
		File html = cacheSome();
		a.findViewById(R.id.setting_clear).performClick();
		assertCleared(html);
	}

	@Test
	public void settingsCloseButtonsAndKeys() {
		PerfHelper.setInfo("set_user", "u1");
		CopyOfSettingActivity a = open(CopyOfSettingActivity.class);
		assertEquals("小", ((TextView) a.findViewById(R.id.textsize)).getText().toString());
		a.findViewById(R.id.set_back).performClick();
		assertTrue(a.isFinishing());
		// Only constructed, not set up. It is set before the screen opens, so set_zhu has to
		// finish this activity as well as its own.
		ManHuaInfoActivity.manactivity = Robolectric.buildActivity(ManHuaInfoActivity.class).get();
		a = open(CopyOfSettingActivity.class);
		a.findViewById(R.id.set_zhu).performClick();
		assertTrue(a.isFinishing() && ManHuaInfoActivity.manactivity.isFinishing());
		// Reset so the back-key case below runs with no such activity.
		ManHuaInfoActivity.manactivity = null;
		a = open(CopyOfSettingActivity.class);
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(shadowOf((Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		assertTrue(a.isFinishing());
	}

	@Test
	public void settingListRowsOpenScreensAndClear() throws Exception {
		SettingActivity a = open(SettingActivity.class);
		ListView lv = (ListView) a.findViewById(R.id.set_main_ListView);
		// Six titles but five screens: the sixth row clears the cache instead of starting a
		// screen, hence the i < 5 guard.
		String[] titles = { "文章字号", "我的收藏", "分享设置", "用户反馈", "关于我们", "清除缓存" };
		Class<?>[] screens = { TextSize.class, FavoritesActivity.class, WeiboGuanliActivity.class, FeedBack.class,
				Version.class };
		assertEquals(6, lv.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View row = lv.getAdapter().getView(i, null, lv);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.title)).getText().toString());
			// data[i][5] is the row background's resource and data[i][0] the icon's. getView gets
			// no convertView, so each row is newly inflated.
			assertEquals(a.data[i][5], shadowOf(row.getBackground()).getCreatedFromResId());
			ImageView icon = (ImageView) row.findViewById(R.id.set_list_item_logo);
			assertEquals(a.data[i][0], shadowOf(icon.getDrawable()).getCreatedFromResId());
			if (i < 5) {
				lv.performItemClick(row, i, i);
				assertEquals(screens[i].getName(), next(a));
			}
		}
		File html = cacheSome();
		// Passes no view, so the clear row is reached by position alone.
		lv.performItemClick(null, 5, 5);
		assertCleared(html);
		// The title bar's back button id comes from com.ellavel.R, not the app's R.
		a.findViewById(com.ellavel.R.id.common_title_left).performClick();
		assertTrue(a.isFinishing());
	}
}
