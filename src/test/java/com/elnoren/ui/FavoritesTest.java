/*
 * Exercises the favourites screen, which reads three favourite tables, each seeded with one row
 * before every test: an article in listitemfa, a novel in listitempicfa and a comic in
 * listitempicfamanhua. The activity is built only after the inserts, so its lists come from those
 * rows. Tab clicks switch the shown list and the highlighted tab colour. Item clicks are checked
 * through the intent of the next started activity and its serializable extras.
 */
package com.elnoren.ui;

import static com.galbefen.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.entity.PicItem;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class FavoritesTest extends AppTest {
	FavoritesActivity a;
	ListView lv;

	@Before
	public void open() {
		DBHelper db = DBHelper.getDBHelper();
		Listitem li = new Listitem();
		li.nid = "1001";
		li.title = "文甲";
		db.insertObject(li, "listitemfa");
		db.insertObject(pic("2001", "书甲"), "listitempicfa");
		db.insertObject(pic("3001", "漫甲"), "listitempicfamanhua");
		// Gives the shared static image worker a new fetcher before the activity is built.
		ShareApplication.mImageWorker = new ImageFetcher(null, 100);
		a = Robolectric.buildActivity(FavoritesActivity.class).setup().get();
	}

	static PicItem pic(String nid, String title) {
		PicItem p = new PicItem();
		p.nid = nid;
		p.title = title;
		// Both picture items get the same icon path; only nid and title differ.
		p.icon = "/upload/book/2001.png";
		return p;
	}

	Intent next() {
		return shadowOf(a).getNextStartedActivity();
	}

	/**
	 * After switching to the articles tab, find is asked for the seeded title, so the row is on
	 * screen before lv is read and clicked.
	 */
	void articles() throws Exception {
		find(a, "文章").performClick();
		find(a, "文甲");
		lv = (ListView) a.findViewById(R.id.list_content);
	}

	@Test
	public void tabsShowFavouritesAndOpenThem() throws Exception {
		assertEquals("我的收藏", ((TextView) a.findViewById(R.id.head_ttile)).getText().toString());
		TextView t1 = (TextView) find(a, "小说");
		int juse = a.getResources().getColor(R.color.juse);
		// The selected tab uses the juse colour. After another tab is chosen, the old one turns
		// white, 0xFFFFFFFF, as the assert after articles() checks.
		assertEquals(juse, t1.getCurrentTextColor());
		find(a, "《书甲》");
		// The novel entry opens NovelCatalogActivity with the whole PicItem as the "picitem"
		// extra, so nid 2001 arrives intact.
		a.findViewById(R.id.mdimage3).performClick();
		Intent i = next();
		assertEquals(NovelCatalogActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("2001", ((PicItem) i.getSerializableExtra("picitem")).nid);
		articles();
		assertEquals(0xFFFFFFFF, t1.getCurrentTextColor());
		assertEquals(juse, ((TextView) find(a, "文章")).getCurrentTextColor());
		lv.performItemClick(lv.getChildAt(0), 0, 0);
		i = next();
		assertEquals(ArticleActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("1001", ((Listitem) i.getSerializableExtra("item")).nid);
		find(a, "漫画").performClick();
		find(a, "《漫甲》");
		a.findViewById(R.id.back).performClick();
		assertTrue(a.isFinishing());
	}

	@Test
	public void longPressDeletesArticle() throws Exception {
		articles();
		// a press held on the row
		View row = lv.getChildAt(0);
		// Down and up share this down time. Between them the main looper is advanced two seconds,
		// longer than the long-press timeout, so the gesture counts as a long press. The assert
		// that no activity was started shows the ordinary item click did not fire.
		long t = SystemClock.uptimeMillis();
		lv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		lv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 10, row.getTop() + 10, 0));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(next());
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("您确认要删除本条记录吗？", shadowOf(d).getMessage().toString());
		// Confirming removes the row from the list and from listitemfa, which is then empty, so
		// select_Obj returns null.
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, lv.getCount());
		assertNull(DBHelper.getDBHelper().select_Obj("listitemfa", Listitem.class, null));
	}
}
