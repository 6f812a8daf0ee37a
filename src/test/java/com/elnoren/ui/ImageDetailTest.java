/*
 * Covers the picture detail screen, which the tests reach in three ways: a "content" PicItem whose
 * pictures were unpacked into the big-image cache, the "current_item", "current_index" and
 * "current_items" extras whose pictures come from the server, and failures that leave a message in
 * the nodata view. Before each test, the shared image worker and the static comic-screen reference
 * are reset. The favourite icon is checked against the listitempicfa table, and the close button
 * against the comic screen.
 */
package com.elnoren.ui;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.elnoren.downloadservice.ZipUtil;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.FileUtils;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageDetailTest extends AppTest {
	ImageDetailActivity a;
	ViewPager pager;

	@Before
	public void init() {
		ShareApplication.mImageWorker = new ImageFetcher(null, 100);
		// Cleared so a comic screen kept from an earlier test is never finished by set_zhu here.
		ManHuaInfoActivity.manactivity = null;
	}

	void open(Intent i) {
		a = Robolectric.buildActivity(ImageDetailActivity.class, i).setup().get();
		pager = (ViewPager) a.findViewById(R.id.pager);
	}

	void open(String nid) {
		PicItem p = new PicItem();
		p.nid = nid;
		open(new Intent().putExtra("content", p));
	}

	/**
	 * The message is set after a background load, so the wait lasts until nodata both holds the
	 * given string resource and is shown.
	 */
	void nodata(int id) throws Exception {
		TextView t = (TextView) a.findViewById(R.id.nodata);
		waitFor(() -> t.getText().toString().equals(a.getString(id)) && t.isShown());
	}

	@Test
	public void downloadedComicShownFromItsFiles() throws Exception {
		File zip = File.createTempFile("zip", ".zip");
		// REPLACE_EXISTING is needed because createTempFile has already created the file; without
		// it Files.copy would throw FileAlreadyExistsException.
		try (InputStream in = new URL("http://nsns.vendor.example/offline/manhua_3001.zip").openStream()) {
			Files.copy(in, zip.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
		}
		// Unpacks the archive into the big-image cache, where pictures for nid 3001 are then found
		// without a server call.
		new ZipUtil(4096).unZip(zip.getPath(), FileUtils.sdPath + "pic_cache/bigimages/");
		open("3001");
		waitFor(() -> pager.getAdapter() != null);
		// The unpacked archive gives three pages, and the first one already has its image.
		assertEquals(3, pager.getAdapter().getCount());
		assertNotNull(((ImageView) pager.getChildAt(0)).getDrawable());
	}

	@Test
	public void homeItemShownFromServer() throws Exception {
		PicItem p = new PicItem();
		p.title = "机甲学院";
		Listitem li = new Listitem();
		li.nid = "3002";
		ArrayList<Listitem> items = new ArrayList<Listitem>();
		items.add(li);
		// Index 0 picks the only Listitem, so pictures for nid 3002 are fetched, while the title
		// comes from the PicItem.
		open(new Intent().putExtra("current_item", p).putExtra("current_index", 0).putExtra("current_items", items));
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals("机甲学院", ((TextView) a.findViewById(R.id.draw_title)).getText().toString());
	}

	@Test
	public void brokenListOrNetworkShowMessages() throws Exception {
		new File(FileUtils.sdPath + "pic_cache/bigimages").mkdirs();
		// A cached list file holding just "x" cannot be parsed, so nid 3001 shows no_data. nid
		// 3999 has no cached list and shows network_error.
		Files.write(new File(FileUtils.sdPath + "pic_cache/bigimages/list3001.json").toPath(), "x".getBytes());
		open("3001");
		nodata(R.string.no_data);
		open("3999");
		nodata(R.string.network_error);
	}

	@Test
	public void favouriteToggles() {
		open("3002");
		ImageView fav = (ImageView) a.findViewById(R.id.draw_fav);
		fav.performClick();
		// The first click stores the item in listitempicfa and shows the faved drawable. The
		// second click deletes it, leaving the table empty, and restores the plain icon.
		assertEquals(R.drawable.pic_faved_btn, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals("3002", ((PicItem) DBHelper.getDBHelper().select_Obj("listitempicfa", PicItem.class, null)).nid);
		fav.performClick();
		assertEquals(R.drawable.pic_favorites_btn, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertNull(DBHelper.getDBHelper().select_Obj("listitempicfa", PicItem.class, null));
	}

	@Test
	public void closeAlsoClosesComicScreen() {
		PicItem p = new PicItem();
		p.nid = "3002";
		ManHuaInfoActivity m = Robolectric.buildActivity(ManHuaInfoActivity.class, new Intent().putExtra("picitem", p)).setup().get();
		open("3002");
		// set_zhu finishes the detail screen and the comic screen held in
		// ManHuaInfoActivity.manactivity, and sets that field back to null.
		a.findViewById(R.id.set_zhu).performClick();
		assertTrue(a.isFinishing() && m.isFinishing());
		assertNull(ManHuaInfoActivity.manactivity);
	}
}
