/*
 * Tests the novel catalogue screen for a PicItem passed as "picitem", with cid "1", a fixed title
 * and a nid set by each test. The book loads in the background, and fetched waits until data and
 * its list are set. Group rows are chapters and child rows are sections. Clicking a section opens
 * ArticleActivity with the section, the book and the favourites table name. Other tests check that
 * a second visit and the cached copy from list_fromDB agree, that an empty answer gives a toast,
 * and that the favourite icon toggles.
 */
package com.elnoren.ui;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.elnoren.entiy.Book;
import com.elnoren.entiy.Data;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class NovelCatalogTest extends AppTest {
	NovelCatalogActivity a;
	/**
	 * One PicItem is shared by every open in a test, so opening again changes only nid.
	 */
	PicItem p = new PicItem();

	@Before
	public void init() {
		ShareApplication.mImageWorker = new ImageFetcher(null, 100);
		p.cid = "1";
		p.title = "午夜回声";
	}

	void open(String nid) throws Exception {
		p.nid = nid;
		a = Robolectric.buildActivity(NovelCatalogActivity.class, new Intent().putExtra("picitem", p)).setup().get();
	}

	void fetched() throws Exception {
		waitFor(() -> a.data != null && a.data.list != null);
	}

	String text(int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Turns Data.child into one list of titles per chapter, so two loads can be compared with
	 * equals.
	 */
	static List<List<String>> titles(Data d) {
		List<List<String>> t = new ArrayList<List<String>>();
		for (List<Book> g : d.child) {
			List<String> s = new ArrayList<String>();
			for (Book b : g) {
				s.add(b.title);
			}
			t.add(s);
		}
		return t;
	}

	@Test
	public void showsBookAndOpensChapter() throws Exception {
		open("2001");
		fetched();
		assertEquals("惊悚屋", text(R.id.common_title));
		assertEquals("作者：林默", text(R.id.novel_author));
		assertEquals("时间：2013-04-01", text(R.id.novel_time));
		assertEquals("《午夜回声》是林默的作品，共2章。", text(R.id.novel_introduction));
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandable_novel_catalog);
		// Book 2001 has two chapters, so two group rows are shown before any is expanded.
		waitFor(() -> lv.getChildCount() == 2);
		assertEquals("第二章", ((TextView) lv.getChildAt(1).findViewById(R.id.novel_catalog_group)).getText());
		// Expanding group 0 switches its icon to mulu_gengduo_1 and puts its sections right after
		// it, so flat row 2 is the second section of chapter 1.
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		waitFor(() -> lv.getChildCount() > 2);
		assertEquals(R.drawable.mulu_gengduo_1, shadowOf(((ImageView) lv.getChildAt(0).findViewById(R.id.mulu_gengduo)).getDrawable()).getCreatedFromResId());
		assertEquals("午夜回声 第1章第2节", ((TextView) lv.getChildAt(2).findViewById(R.id.novel_catalog_child)).getText());
		// That section is nid 5002, and the table passed along is listitempicfa.
		lv.performItemClick(lv.getChildAt(2), 2, 0);
		Intent i = shadowOf(a).getNextStartedActivity();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("5002", ((Listitem) i.getSerializableExtra("item")).nid);
		assertEquals("2001", ((PicItem) i.getSerializableExtra("picitem")).nid);
		assertEquals("listitempicfa", i.getStringExtra("which"));
	}

	@Test
	public void groupTappedAfterScrollingOpens() throws Exception {
		open("2006");
		fetched();
		ExpandableListView lv = (ExpandableListView) a.findViewById(R.id.expandable_novel_catalog);
		waitFor(() -> lv.getChildCount() > 0);
		// Six half-height scrolls bring group 11 to the bottom. The click passes flat position 11
		// with the last visible view, and group 11 itself must expand.
		for (int k = 0; k < 6; k++) {
			lv.scrollListBy(lv.getHeight() / 2);
		}
		assertEquals(11, lv.getLastVisiblePosition());
		lv.performItemClick(lv.getChildAt(lv.getChildCount() - 1), 11, 0);
		assertTrue(lv.isGroupExpanded(11));
	}

	@Test
	public void cachedAndFetchedAgreeAfterTwoVisits() throws Exception {
		open("2001");
		fetched();
		// Opening the same book again must give the same titles as the first fetch and as the
		// cached copy.
		open("2001");
		fetched();
		List<List<String>> t = titles(a.data);
		assertEquals("[[午夜回声 第1章第1节, 午夜回声 第1章第2节, 午夜回声 第1章第3节], [午夜回声 第2章第1节, 午夜回声 第2章第2节]]", t.toString());
		// The copy read back from the database for book 2001 must list the same chapters and
		// sections in the same order.
		assertEquals(t, titles(a.list_fromDB(null, "2001", "2001", 0, 10, true)));
	}

	@Test
	public void noAnswerShowsNoData() throws Exception {
		open("2999");
		// Book 2999 gets no data back: a toast is shown and the progress bar is hidden with GONE.
		waitFor(() -> "无数据返回".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, a.findViewById(R.id.ProgressBar).getVisibility());
	}

	@Test
	public void iconTogglesFavouriteAndBackCloses() throws Exception {
		open("2001");
		ImageView fav = (ImageView) a.findViewById(R.id.novel_shouchang);
		// The first click stores the book and shows yishouchang with the collect_success toast.
		// The second click removes it and shows dianjishouchang with cancel_collect.
		fav.performClick();
		assertEquals(R.drawable.yishouchang, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.collect_success), ShadowToast.getTextOfLatestToast());
		assertEquals("2001", ((PicItem) DBHelper.getDBHelper().select_Obj("listitempicfa", PicItem.class, null)).nid);
		fav.performClick();
		assertEquals(R.drawable.dianjishouchang, shadowOf(fav.getDrawable()).getCreatedFromResId());
		assertEquals(a.getString(R.string.cancel_collect), ShadowToast.getTextOfLatestToast());
		assertNull(DBHelper.getDBHelper().select_Obj("listitempicfa", PicItem.class, null));
		a.findViewById(R.id.common_return).performClick();
		assertTrue(a.isFinishing());
	}
}
