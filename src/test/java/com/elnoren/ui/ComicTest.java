/*
 * Tests the comic detail screen, the download queue and the download manager against a test
 * server. @Before starts MainActivity, so the service binding the app makes itself is in place,
 * and resets the static queue flags and the static detail reference. Download state lives in the
 * download table as a position text that the buttons also show, so tests seed rows with rec() and
 * read them with pos(). Progress is polled by a task that reposts itself, so the main looper never
 * goes idle while it runs. step() therefore runs tasks one at a time until a condition holds. The
 * tests cover reading online, favourites, download and delete, cancel, the manager rows and
 * one-at-a-time retries.
 */
package com.elnoren.ui;

import static com.galbefen.TestSupport.waitFor;
import static com.galbefen.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.elnoren.downloadservice.DownLoadQueue;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageLoadUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

public class ComicTest extends AppTest {
	/**
	 * Position texts for waiting, finished and retry. They are stored in the download table and
	 * shown on the buttons.
	 */
	static final String WAIT = "等待\n下载", OVER = "立即\n阅读", ERR = "重试";
	MainActivity main;
	ManHuaInfoActivity a;
	DBHelper db;

	@Before
	public void init() {
		// the download service comes through the app's own binding
		main = MainActivityTest.start(new Intent());
		db = DBHelper.getDBHelper();
		// The queue flags and the detail activity reference are static, so they are reset here to
		// keep state from one test out of the next.
		DownLoadQueue.isCancel = false;
		DownLoadQueue.CancelDown = true;
		ManHuaInfoActivity.manactivity = null;
	}

	/**
	 * Builds and sets up the detail screen for the given comic id and keeps it in a.
	 */
	ManHuaInfoActivity open(String nid) {
		return a = detail(nid).get();
	}

	ActivityController<ManHuaInfoActivity> detail(String nid) {
		PicItem p = new PicItem();
		p.nid = nid;
		return Robolectric.buildActivity(ManHuaInfoActivity.class, new Intent().putExtra("picitem", p)).setup();
	}

	/** Opens the first comic of the main screen's comics tab. */
	void fromComicsTab() throws Exception {
		main.findViewById(R.id.main_part3).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListFragment<?> tab = (ListFragment<?>) main.frag;
		// Each comic list child groups several cells, and cell 0 is the first comic.
		waitFor(() -> tab.listview.getChildCount() > 0);
		((ViewGroup) tab.listview.getChildAt(0)).getChildAt(0).findViewById(R.id.mdimage3).performClick();
		// The detail screen is built from the intent the tab started, so it carries the tab's own
		// picture item.
		a = Robolectric.buildActivity(ManHuaInfoActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/**
	 * Seeds one download record with a title of T plus the cid and the given position text. The
	 * time is in epoch seconds, and 1368000000 shows in the manager as 2013-05-08.
	 */
	void rec(String cid, String pos) {
		Map<String, Object> m = new HashMap<String, Object>();
		m.put("cid", cid);
		m.put("filename", "T" + cid);
		m.put("author", "阿木");
		m.put("time", "1368000000");
		m.put("icon", "/upload/manhua/" + cid + ".png");
		m.put("position", pos);
		m.put("downloadpath", "http://nsns.vendor.example/offline/manhua_" + cid + ".zip");
		db.insertdownlist(Collections.singletonList(m));
	}

	String pos(String cid) {
		// Reading position from a deleted record throws NullPointerException, so callers that may
		// see a deleted row test for null first.
		return db.select_oneDownmsg(cid).position;
	}

	String text(int id) {
		return text(a.findViewById(id), id);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Runs main-looper tasks one by one (the progress poll reposts itself forever). */
	static void step(BooleanSupplier c) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// Each pass runs one task, or sleeps 10 ms when the looper is idle so that background
		// threads can post results. The loop fails once 10 seconds have passed.
		while (!c.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			if (l.isIdle()) {
				Thread.sleep(10);
			} else {
				l.runOneTask();
			}
		}
	}

	@Test
	public void detailFromServerClosesAndReadsOnline() throws Exception {
		open("3001");
		// Detail data comes from the server after setup, so the title is polled.
		waitFor(() -> text(R.id.manhua_title).equals("《少年剑客》"));
		assertEquals("作者:阿木", text(R.id.manhua_author));
		assertEquals("时间:2013-05-08", text(R.id.manhua_time));
		assertEquals("《少年剑客》，阿木绘。", text(R.id.manhua_jianjie_info));
		a.findViewById(R.id.manhua_yuedu).performClick();
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3001", ((PicItem) i.getSerializableExtra("content")).nid);
		a.findViewById(R.id.common_return).performClick();
		assertTrue(a.isFinishing());
		// The back key also finishes the screen and clears the static manactivity reference.
		open("3001").onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(a.isFinishing());
		assertNull(ManHuaInfoActivity.manactivity);
	}

	@Test
	public void failedRequestShowsNetworkError() throws Exception {
		open("3999");
		waitFor(() -> a.getString(R.string.network_error).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void favouriteTogglesAndOpensFromFavourites() throws Exception {
		fromComicsTab();
		// Favouriting flips the label, and the comic then appears on the comics page of the
		// favourites screen.
		a.findViewById(R.id.manhua_shouchang).performClick();
		assertEquals("取消\n收藏", text(R.id.manhua_shouchang_text));
		FavoritesActivity f = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
		find(f, "漫画").performClick();
		((View) find(f, "《少年剑客》").getParent()).findViewById(R.id.mdimage3).performClick();
		Intent i = shadowOf(f).getNextStartedActivity();
		assertEquals(ManHuaInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3001", ((PicItem) i.getSerializableExtra("picitem")).nid);
		a.findViewById(R.id.manhua_shouchang).performClick();
		assertEquals("收藏", text(R.id.manhua_shouchang_text));
		// Removing the favourite leaves the comic favourites table empty.
		assertNull(db.select_Obj("listitempicfamanhua", PicItem.class, null));
	}

	@Test
	public void downloadsThenReadsOffline() throws Exception {
		fromComicsTab();
		ImageView logo = (ImageView) a.findViewById(R.id.manhua_logo);
		waitFor(() -> logo.getDrawable() != null);
		a.findViewById(R.id.manhua_down).performClick();
		assertEquals(WAIT, text(R.id.manhua_down_text));
		// Polled with step because the progress task reposts itself and waitFor would not get past
		// it.
		step(() -> "离线\n阅读".equals(text(R.id.manhua_yuedu_text)));
		assertEquals("删除\n下载", text(R.id.manhua_down_text));
		assertEquals(OVER, pos("3001"));
		// The page list of the finished comic is written into the image cache.
		step(() -> FileUtils.isFileExist("pic_cache/bigimages/list3001.json"));
	}

	@Test
	public void leavingWhileTheDownloadStartsLetsItFinish() throws Exception {
		ActivityController<ManHuaInfoActivity> c = detail("3001");
		a = c.get();
		waitFor(() -> text(R.id.manhua_title).equals("《少年剑客》"));
		ActivityController<DownloadManagerActivity> m = Robolectric.buildActivity(DownloadManagerActivity.class).setup();
		a.findViewById(R.id.manhua_down).performClick();
		m.destroy();
		// Both screens are destroyed just after the download starts. The record must still reach
		// OVER, and the looper must go idle, which shows no progress poll is left running.
		c.destroy();
		// no screen is left to poll the progress
		step(() -> OVER.equals(db.select_oneDownmsg("3001") == null ? null : pos("3001")) && shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Test
	public void recordShownThenDeleted() throws Exception {
		rec("3002", OVER);
		// Fetching the icon first lets the logo show from the cache as soon as the screen opens.
		ImageLoadUtils.downloadFile("http://content.example/upload/manhua/3002.png", null);
		open("3002");
		assertEquals("《T3002》", text(R.id.manhua_title));
		assertEquals("离线\n阅读", text(R.id.manhua_yuedu_text));
		assertNotNull(((ImageView) a.findViewById(R.id.manhua_logo)).getDrawable());
		// For a finished record the download button deletes it and resets the label.
		a.findViewById(R.id.manhua_down).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals("立即\n下载", text(R.id.manhua_down_text));
		assertNull(db.select_oneDownmsg("3002"));
	}

	@Test
	public void tapWhileDownloadingCancels() {
		rec("3002", "正在\n下载");
		// For a record shown as downloading, the button cancels. The label becomes ERR and
		// CancelDown turns false.
		open("3002").findViewById(R.id.manhua_down).performClick();
		assertEquals(ERR, text(R.id.manhua_down_text));
		assertFalse(DownLoadQueue.CancelDown);
	}

	DownloadManagerActivity manager() {
		return Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
	}

	@Test
	public void managerRowsOpenAndClose() throws Exception {
		rec("3001", OVER);
		rec("3002", ERR);
		rec("3003", WAIT);
		ImageLoadUtils.downloadFile("http://content.example/upload/manhua/3001.png", null);
		open("3001");
		DownloadManagerActivity m = manager();
		ListView lv = (ListView) m.findViewById(R.id.download_mg_list);
		View r = lv.getChildAt(0);
		assertEquals("《T3001》", text(r, R.id.down_title));
		assertEquals("作者:阿木", text(r, R.id.down_name));
		assertEquals("时间:2013-05-08", text(r, R.id.down_filetime));
		assertNotNull(((ImageView) r.findViewById(R.id.down_msg_image)).getDrawable());
		assertEquals(OVER, text(r, R.id.down_pro_text));
		assertEquals(ERR, text(lv.getChildAt(1), R.id.down_pro_text));
		// A waiting row offers cancel instead of delete.
		assertEquals("取消\n下载", text(lv.getChildAt(2), R.id.manhua_downlist_delete_text));
		r.findViewById(R.id.down_list_pro).performClick();
		Intent i = shadowOf(m).getNextStartedActivity();
		assertEquals(ImageDetailActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3001", ((PicItem) i.getSerializableExtra("content")).nid);
		// set_zhu finishes the manager and also the detail screen opened before it.
		m.findViewById(R.id.set_zhu).performClick();
		assertTrue(m.isFinishing() && a.isFinishing());
		m = manager();
		m.findViewById(R.id.set_back).performClick();
		assertTrue(m.isFinishing());
	}

	@Test
	public void managerCancelsAndDeletes() throws Exception {
		rec("3003", WAIT);
		rec("3001", OVER);
		ListView lv = (ListView) manager().findViewById(R.id.download_mg_list);
		// The first click on the waiting row cancels it to ERR, and the second click on that retry
		// row deletes it. The finished record is left as it was.
		lv.getChildAt(0).findViewById(R.id.manhua_downlist_delete_btn).performClick();
		assertEquals(ERR, pos("3003"));
		waitFor(() -> ERR.equals(text(lv.getChildAt(0), R.id.down_pro_text)));
		lv.getChildAt(0).findViewById(R.id.manhua_downlist_delete_btn).performClick();
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertNull(db.select_oneDownmsg("3003"));
		assertEquals(OVER, pos("3001"));
	}

	@Test
	public void managerShowsADownloadScrolledIntoView() throws Exception {
		// Twelve records, and only the last one is downloading.
		for (int k = 0; k < 12; k++) {
			rec("31" + k, k == 11 ? "正在\n下载" : OVER);
		}
		ListView lv = (ListView) manager().findViewById(R.id.download_mg_list);
		// scrolled down, the last row reuses the view of a row that went off screen
		for (int k = 0; k < 6; k++) {
			// Six half-height scrolls bring the last row on screen in a recycled view.
			lv.scrollListBy(lv.getHeight() / 2);
		}
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// A fixed 50 tasks are run instead of step, since the poll never lets the looper go idle.
		for (int k = 0; k < 50; k++) {
			l.runOneTask();
		}
		assertEquals("正在\n下载", text(lv.getChildAt(lv.getChildCount() - 1), R.id.down_pro_text));
	}

	@Test
	public void managerRetryQueuesOneAtATime() throws Exception {
		new File(FileUtils.sdPath).mkdirs();
		// 3999 is the id the server has no data for, so its download fails back to ERR, while 3002
		// waits its turn and then finishes.
		rec("3999", ERR);
		rec("3002", ERR);
		ListView lv = (ListView) manager().findViewById(R.id.download_mg_list);
		lv.getChildAt(0).findViewById(R.id.down_list_pro).performClick();
		lv.getChildAt(1).findViewById(R.id.down_list_pro).performClick();
		// The second retry is only queued as WAIT while the first is being handled.
		assertEquals(WAIT, pos("3002"));
		step(() -> !WAIT.equals(pos("3999")));
		assertEquals("正在\n下载", pos("3999"));
		assertEquals(WAIT, pos("3002"));
		step(() -> OVER.equals(pos("3002")));
		assertEquals(ERR, pos("3999"));
		// Waiting until isCancel is false lets the queue settle before the test ends.
		step(() -> !DownLoadQueue.isCancel);
	}
}
