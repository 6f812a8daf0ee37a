/*
 * Drives ArticleActivity for article 1001 through its shadow WebView. Each test calls open(),
 * which builds a new activity and replaces the controller, activity and shadow fields. Tests
 * follow the load source (network URL, saved html file or bundled error page), the favourite
 * toggles for both tables, and night mode and font size. They also cover saving the scroll
 * position, the refresh menu, the three share entries, link handling and the saved html copy.
 * Shared preferences and the database persist between open() calls in one test, which is how state
 * is checked across reopenings.
 */
package com.elnoren.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.ellavel.app.ShareApplication;
import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.entity.ShareURL;
import com.ellavel.ui.ShowWebInfo;
import com.ellavel.weibo.WeibofenxiangActivity;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.galbefen.TestSupport;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class ArticleActivityTest extends AppTest {
	/**
	 * Base of the test server; expected share and link URLs are built from it.
	 */
	static final String U = "http://nsns.vendor.example/";
	ActivityController<ArticleActivity> c;
	ArticleActivity a;
	ShadowWebView w;

	@Before
	public void user() {
		PerfHelper.setInfo("set_user", "u1");
	}

	/**
	 * Each call builds a new activity for article 1001 and picture 2002, with which naming the
	 * favourites table. It replaces c, a and w, so references taken before a reopen point at the
	 * old activity.
	 */
	void open(String which) {
		Listitem it = new Listitem();
		it.nid = "1001";
		it.title = "歌手新专辑发布";
		it.getMark();
		Intent i = new Intent().putExtra("item", it).putExtra("which", which);
		PicItem p = new PicItem();
		p.nid = "2002";
		c = Robolectric.buildActivity(ArticleActivity.class, i.putExtra("picitem", p)).setup();
		a = c.get();
		w = shadowOf(a.wv);
	}

	/**
	 * Saved copy of article 1001. Its presence on open decides between a file URL and the network
	 * URL.
	 */
	File html() {
		return new File(FileUtils.sdPath + "html/1001.html");
	}

	/**
	 * The shadow WebView never loads pages, so page-finished is called by hand and then the main
	 * looper runs the work it posted.
	 */
	void pageDone() {
		w.getWebViewClient().onPageFinished(a.wv, w.getLastLoadedUrl());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Returns the resource id the button's drawable was created from, so icon states are compared
	 * as ids.
	 */
	int icon(int id) {
		return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	void click(int id) {
		a.findViewById(id).performClick();
	}

	String toast() {
		return ShadowToast.getTextOfLatestToast().toString();
	}

	/**
	 * With no active network info, the activity sees itself as offline.
	 */
	void offline() {
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
	}

	/**
	 * The network URL is article_url plus the id, the fontsize preference and
	 * ShareApplication.mainurl. With set_text "b", for example, it contains "1001&fontsize=b".
	 */
	String netUrl() {
		return a.getString(R.string.article_url) + "1001&fontsize=" + PerfHelper.getStringData("set_text")
				+ ShareApplication.mainurl;
	}

	@Test
	public void opens() throws Exception {
		PerfHelper.setInfo("set_text", "b");
		open("listitemfa");
		// mainurl starts with &uid=u1& because @Before sets the user u1.
		assertTrue(ShareApplication.mainurl.startsWith("&uid=u1&"));
		assertEquals(netUrl(), w.getLastLoadedUrl());
		assertEquals(View.VISIBLE, a.load.getVisibility());
		pageDone();
		assertEquals(View.GONE, a.load.getVisibility());
		// On the second open an empty saved file exists, so the page loads as a file URL with
		// ?fontsize=b appended.
		html().getParentFile().mkdirs();
		html().createNewFile();
		open("listitemfa");
		assertEquals("file://" + html() + "?fontsize=b", w.getLastLoadedUrl());
		html().delete();
		// On the third open there is neither file nor network, so the bundled error page from
		// assets is loaded.
		offline();
		open("listitemfa");
		assertEquals("file:///android_asset/errorzh.html", w.getLastLoadedUrl());
		assertTrue(a.getAssets().open("errorzh.html").read() > 0);
	}

	@Test
	public void favourite() {
		for (String t : new String[] { "listitemfa", "listitempicfa" }) {
			// Article favourites are matched by the article id and picture favourites by the
			// picture id 2002, since the two tables store different items.
			String where = "nid='" + (t.equals("listitemfa") ? "1001'" : "2002'");
			open(t);
			click(R.id.article_favorite_btn);
			assertEquals(a.getString(R.string.collect_success), toast());
			assertEquals(1, DataSource.count(t, where));
			// Reopening shows the filled icon, so the favourite state is read back from the
			// database on open.
			open(t);
			assertEquals(R.drawable.down_shouchang, icon(R.id.article_favorite_btn));
			click(R.id.article_favorite_btn);
			assertEquals(a.getString(R.string.cancel_collect), toast());
			assertEquals(0, DataSource.count(t, where));
			assertEquals(R.drawable.article_favorites_btn, icon(R.id.article_favorite_btn));
		}
	}

	@Test
	public void nightMode() {
		open("listitemfa");
		for (boolean n : new boolean[] { true, false }) {
			// Each click toggles night mode, on for the first pass and off for the second. The
			// preference, the injected script, the icon and both colours must change together.
			click(R.id.article_date_btn);
			assertEquals(n, PerfHelper.getBooleanData("isdate"));
			assertEquals(n ? "javascript:nightMode()" : "javascript:dayMode()", w.getLastLoadedUrl());
			assertEquals(n ? R.drawable.article_night_btn_r : R.drawable.article_night_btn_n, icon(R.id.article_date_btn));
			assertEquals(a.getResources().getColor(n ? R.color.black : R.color.white), w.getBackgroundColor());
			assertEquals(a.getResources().getColor(n ? R.color.white : R.color.black), a.loadtext.getCurrentTextColor());
		}
	}

	@Test
	public void textSize() {
		open("listitemfa");
		click(R.id.textsize);
		assertEquals(View.VISIBLE, a.findViewById(R.id.text).getVisibility());
		View m = a.findViewById(R.id.big_text_huakuai_ImageView);
		Animation an = null;
		int[] ids = { R.id.big_text_btn, R.id.zhong_text_btn, R.id.small_text_btn };
		for (int k = 0; k < 3; k++) {
			click(ids[k]);
			// The big, middle and small buttons store b, m and s in that order, so k picks the
			// matching letter. The slider must get a new animation object on each click.
			String s = "bms".substring(k, k + 1);
			assertEquals(s, PerfHelper.getStringData("set_text"));
			assertEquals("javascript:fontSize('" + s + "')", w.getLastLoadedUrl());
			assertNotSame(an, an = m.getAnimation());
		}
	}

	@Test
	public void keepsPosition() {
		open("listitemfa");
		// With position memory on, destroying the activity saves the WebView scroll offset under
		// read_position plus the id.
		click(R.id.jiyi);
		assertEquals(R.drawable.jiyi_open, icon(R.id.jiyi));
		a.wv.scrollTo(0, 300);
		c.pause().stop().destroy();
		assertEquals(300, PerfHelper.getIntData("read_position1001"));
		open("listitemfa");
		assertEquals(R.drawable.jiyi_open, icon(R.id.jiyi));
		pageDone();
		// The saved offset is applied after a delay, so the looper is advanced 500 ms before
		// scrollY is read.
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(300, a.wv.getScrollY());
		click(R.id.jiyi);
		assertEquals(R.drawable.jiyi_btn, icon(R.id.jiyi));
		// Turning memory off makes the next destroy store 0 in place of the saved offset.
		c.pause().stop().destroy();
		assertEquals(0, PerfHelper.getIntData("read_position1001"));
	}

	@Test
	public void menuRefresh() throws Exception {
		html().getParentFile().mkdirs();
		html().createNewFile();
		open("listitemfa");
		pageDone();
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		// Item 1 is absent. Clicking item 2 deletes the saved html and shows the loading view, and
		// the reload itself is posted.
		assertNull(menu.findItem(1));
		((RoboMenuItem) menu.findItem(2)).click();
		assertFalse(html().exists());
		assertEquals(View.VISIBLE, a.load.getVisibility());
		ShadowLooper.idleMainLooper();
		assertEquals(netUrl(), w.getLastLoadedUrl());
	}

	/**
	 * Opens the share dialog and, when item is zero or more, picks that entry; -1 only returns the
	 * dialog so its items can be read.
	 */
	ShadowAlertDialog share(int item) {
		click(R.id.article_share_btn);
		ShadowAlertDialog d = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		if (item >= 0) {
			d.clickOnItem(item);
		}
		return d;
	}

	@Test
	public void share() throws Exception {
		// lastReq is static, so it is cleared first to keep a request from another test out of the
		// wait below.
		WXAPIFactory.lastReq = null;
		open("listitemfa");
		assertArrayEquals(a.getResources().getStringArray(R.array.article_wb_list_name), share(-1).getItems());
		// Entry 0 starts the share screen with sname sina and the article id in aid.
		share(0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(WeibofenxiangActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("sina", i.getStringExtra("sname"));
		assertEquals("1001", i.getStringExtra("aid"));
		share(1);
		// Entry 1 sets the request asynchronously, so the test waits for it; its web page URL is
		// the article API URL for id 1001.
		TestSupport.waitFor(() -> WXAPIFactory.lastReq != null);
		assertEquals(U + "api_v2.php?action=article&id=1001", WXAPIFactory.lastReq.message.mediaObject.webpageUrl);
		// Entry 2 starts a system send intent with the article title as its subject.
		share(2);
		i = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, i.getAction());
		assertEquals("歌手新专辑发布", i.getStringExtra(Intent.EXTRA_SUBJECT));
		offline();
		// Offline, the share button shows the network error toast instead of the dialog.
		click(R.id.article_share_btn);
		assertEquals(a.getString(R.string.network_error), toast());
	}

	@Test
	public void links() throws Exception {
		open("listitemfa");
		WebViewClient wc = w.getWebViewClient();
		String img = U + "upload/yule/big/1001.png";
		// An image URL is taken over by the page: true is returned and a popup shows the large
		// image once it loads.
		assertTrue(wc.shouldOverrideUrlLoading(a.wv, img));
		assertTrue(a.pop.isShowing());
		ImageView big = a.pop.getContentView().findViewById(R.id.articl_big_image);
		TestSupport.waitFor(() -> big.getDrawable() != null);
		// Media links start a viewer whose MIME type follows the extension; any other link opens
		// in ShowWebInfo with the same URL.
		wc.shouldOverrideUrlLoading(a.wv, U + "a.mp3");
		assertEquals("audio/mp3", shadowOf(a).getNextStartedActivity().getType());
		wc.shouldOverrideUrlLoading(a.wv, U + "a.mp4");
		assertEquals("video/mp4", shadowOf(a).getNextStartedActivity().getType());
		wc.shouldOverrideUrlLoading(a.wv, U + "x.html");
		ShowWebInfo s = Robolectric.buildActivity(ShowWebInfo.class, shadowOf(a).getNextStartedActivity()).setup().get();
		assertEquals(U + "x.html", shadowOf((WebView) s.findViewById(R.id.webview)).getLastLoadedUrl());
	}

	@Test
	public void savesCopy() throws Exception {
		open("listitemfa");
		pageDone();
		// The object registered under loadhtml is the one the page script calls to hand over its
		// html.
		ArticleActivity.LoadHtml js = (ArticleActivity.LoadHtml) w.getJavascriptInterface("loadhtml");
		String page = "<head><title>x</title></head><body><img src=\"/upload/yule/big/1001.png\"></body>";
		js.showHTML("1001", "1001", page);
		// A second save with different content leaves the first text in place, so an existing copy
		// is not overwritten.
		js.showHTML("1001", "1001", page.replace("x", "y"));
		assertEquals(page, new String(Files.readAllBytes(html().toPath()), "UTF-8"));
		// The image src from the saved page is stored as the share image of the readitem row for
		// 1001.
		ShareURL su = (ShareURL) DBHelper.getDBHelper().select_Obj("readitem", ShareURL.class, "nid='1001'");
		assertEquals("/upload/yule/big/1001.png", su.share_image);
	}
}
