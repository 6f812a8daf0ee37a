/*
 * Starts MainActivity on a chosen bottom tab and checks the list fragment it shows. Each test
 * calls tab(), which logs a user in, seeds the parts, starts the activity and waits for the
 * adapter to hold data. texts() flattens visible text into bar-joined strings, and these cover
 * headers, columns, rows, the footer and the colour of read titles. Tapping a row must start the
 * right detail activity for the right id. The last test turns the network off, checks that cached
 * rows and an error toast show, then turns it back on and checks that served rows replace the
 * cached ones.
 */
package com.elnoren.fragment;

import static com.elnoren.ui.InitActivityTest.offline;
import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.ellavel.fragment.ListFragment;
import com.elnoren.ui.ArticleActivity;
import com.elnoren.ui.MainActivity;
import com.elnoren.ui.ManHuaInfoActivity;
import com.elnoren.ui.NovelCatalogActivity;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class TabListsTest extends AppTest {
	ActivityController<MainActivity> c;
	MainActivity a;

	/**
	 * Sets the user and default parts first, because the tab reads both on start. The tab id goes
	 * in through the type extra, and the controller and activity are kept in c and a for the other
	 * helpers. It returns once the adapter holds at least one item.
	 */
	ListFragment<?> tab(int id) throws Exception {
		PerfHelper.setInfo("set_user", "u1");
		DBHelper.getDBHelper().initparts();
		a = (c = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("type", id)).setup()).get();
		ListFragment<?> f = (ListFragment<?>) a.frag;
		waitFor(() -> f.list_adapter.datas.size() > 0);
		return f;
	}

	/**
	 * Flattens a view tree into the visible TextView texts in child order, each followed by a bar.
	 * A hidden view adds nothing, and neither does its subtree. For example, a row with a visible
	 * title A and a hidden subtitle gives "A|".
	 */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		// The loop condition also tests for ViewGroup, so a plain view that is neither text nor
		// group adds an empty string.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * Clicks the i-th child of the second-level bar, which switches the list to that column.
	 */
	void column(ListFragment<?> f, int i) {
		((ViewGroup) f.getView().findViewById(R.id.seccond_allitem)).getChildAt(i).performClick();
	}

	Intent opened() {
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void pictureTabs() throws Exception {
		ListFragment<?> f = tab(R.id.main_part1);
		// The column names of the bar come first in the flattened text, followed by the row
		// titles.
		assertEquals("惊悚屋|玄幻宫|青春园|行云连载|《午夜回声》|《旧楼怪谈》|", texts(f.getView()));
		column(f, 1);
		// Switching columns reloads the list, so the text is polled until it holds the single row
		// of column 1.
		waitFor(() -> texts(f.listview).equals("《星河剑主》|"));
		f.listview.getChildAt(0).findViewById(R.id.mdimage3).performClick();
		Intent i = opened();
		assertEquals(NovelCatalogActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2003", ((PicItem) i.getSerializableExtra("picitem")).nid);
		a.findViewById(R.id.main_part3).performClick();
		ListFragment<?> m = (ListFragment<?>) a.frag;
		// Each comic list child is a group of cells. The second cell of the first child is tapped
		// next, which must open comic 3002.
		waitFor(() -> texts(m.listview).equals("《少年剑客》|《机甲学院》|"));
		((ViewGroup) m.listview.getChildAt(0)).getChildAt(1).findViewById(R.id.mdimage3).performClick();
		i = opened();
		assertEquals(ManHuaInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3002", ((PicItem) i.getSerializableExtra("picitem")).nid);
	}

	@Test
	public void articleTab() throws Exception {
		// Marking 1002 as read before the tab opens makes its row use the read title colour, while
		// row 1 keeps the normal one.
		DataSource.insertRead("1002");
		ListFragment<?> f = tab(R.id.main_part2);
		ListView lv = f.listview;
		assertEquals(16, f.list_adapter.datas.size());
		assertTrue(texts(f.getView()).startsWith("明星|电影|音乐|歌手新专辑发布|"));
		// Child 0 is the head row with an image, so article rows start at child 1. The wait lets
		// the head image load before the rows are read.
		waitFor(() -> ((ImageView) lv.getChildAt(0).findViewById(R.id.head_image)).getDrawable() != null);
		assertEquals("歌手新专辑发布|明星频道第1条：歌手新专辑发布。|作者:娱乐编辑部|时间: 2013-05-20 10:00|",
				texts(lv.getChildAt(1)));
		int[] colors = new int[2];
		for (int k = 0; k < 2; k++) {
			colors[k] = titleColor(lv.getChildAt(k + 1));
		}
		assertArrayEquals(new int[] { a.getColor(R.color.list_item_title_n), a.getColor(R.color.list_item_title_r) }, colors);
		// Position 2 is the row already shown in the read colour, and the intent shows it is
		// article 1002.
		lv.performItemClick(lv.getChildAt(2), 2, 2);
		Intent i = opened();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1002", ((Listitem) i.getSerializableExtra("item")).nid);
	}

	int titleColor(View row) {
		return ((TextView) row.findViewById(R.id.item_title)).getCurrentTextColor();
	}

	@Test
	public void readArticleMarkedOnReturn() throws Exception {
		ListView lv = tab(R.id.main_part2).listview;
		assertEquals(a.getColor(R.color.list_item_title_n), titleColor(lv.getChildAt(1)));
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		// The list is paused while the article screen runs and resumed after it finishes, the
		// order of a real return to the tab.
		c.pause();
		ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class, opened()).setup().get();
		ShadowWebView w = shadowOf(art.wv);
		// The shadow WebView loads no real page, so the page-finished callback is fired by hand
		// with the last loaded URL.
		w.getWebViewClient().onPageFinished(art.wv, w.getLastLoadedUrl());
		art.finish();
		c.resume();
		waitFor(() -> titleColor(lv.getChildAt(1)) == a.getColor(R.color.list_item_title_r));
	}

	@Test
	public void lastPageDropsFooter() throws Exception {
		ListFragment<?> f = tab(R.id.main_part2);
		ListView lv = f.listview;
		// The last adapter position is the load-more footer. getView builds it directly, so the
		// footer can be clicked without scrolling.
		View footer = lv.getAdapter().getView(lv.getCount() - 1, null, lv);
		assertEquals("点击加载更多|", texts(footer));
		footer.performClick();
		// The next page brings the list to 20 items. Once that page is loaded, the footer is
		// removed from the list.
		waitFor(() -> f.list_adapter.datas.size() == 20);
		assertEquals(0, lv.getFooterViewsCount());
		assertEquals("巡演首站落幕", ((Listitem) f.list_adapter.datas.get(19)).title);
	}

	@Test
	public void cacheFirstThenNet() throws Exception {
		Listitem old = new Listitem();
		old.cid = "101";
		old.nid = "9";
		old.title = "旧文";
		DBHelper.getDBHelper().insertObject(old, "listitemarticle");
		// The network is off only while the tab loads, and finally turns it back on even if a wait
		// times out, so later tests are not left offline.
		offline(true);
		ListFragment<?> f;
		try {
			f = tab(R.id.main_part2);
			waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
		} finally {
			offline(false);
		}
		assertEquals(a.getString(R.string.network_error), ShadowToast.getTextOfLatestToast());
		assertEquals("旧文|", texts(f.listview.getChildAt(0).findViewById(R.id.item_title)));
		// Leaving column 0 and coming back reloads it. The cached row shows first, and then the 16
		// served rows replace it.
		column(f, 1);
		column(f, 0);
		assertEquals("旧文", ((Listitem) f.list_adapter.datas.get(0)).title);
		waitFor(() -> f.list_adapter.datas.size() == 16);
		assertEquals("歌手新专辑发布", ((Listitem) f.list_adapter.datas.get(0)).title);
	}
}
