/*
 * Hosts social fragments in a bare FragmentActivity and drives their rows. One test deletes a
 * cached article from the part list through a long press and its confirm dialog, then switches the
 * bar to show served rows. The other lays out a served status timeline and checks user name, time,
 * source, comment count and the hidden retweet block. Taps on images start a viewer whose path
 * extra is read back, and a row click opens the detail screen with the status serialized. Each
 * test hosts one fragment, and close() tears the host down afterwards.
 */
package com.elnoren.fragment;

import static com.galbefen.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ellavel.app.ShareApplication;
import com.ellavel.entity.Listitem;
import com.ellavel.weibo.WeiboInfoActivity;
import com.ellavel.weibo.WeiboItemInfor;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.galbefen.TestSupport;
import com.utils.cache.DBHelper;
import com.utils.cache.ImageFetcher;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

public class SocialFragmentsTest extends AppTest {
	/**
	 * Controller of the current host, kept so close() can pause, stop and destroy it after each
	 * test.
	 */
	ActivityController<FragmentActivity> c;
	FragmentActivity h;

	@Before
	public void images() {
		// A new image fetcher goes into the shared static slot before each test, so no fetcher
		// carries over from an earlier test.
		ShareApplication.mImageWorker = new ImageFetcher(null, 100);
	}

	/**
	 * Each call builds a new host and replaces c and h. The commit is not executed at once, so
	 * callers look views up through find afterwards.
	 */
	void host(Fragment f) {
		c = Robolectric.buildActivity(FragmentActivity.class).setup();
		h = c.get();
		h.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
	}

	/** Images that arrive after the test would lay out the rows again in the next one. */
	@After
	public void close() {
		c.pause().stop().destroy();
	}

	static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	/**
	 * getNextStartedActivity removes the intent it returns, so each call must follow the click
	 * that started it, in the same order.
	 */
	String next() {
		return shadowOf(h).getNextStartedActivity().getStringExtra("path");
	}

	@Test
	public void partBarDeletesArticlesThenShowsTimeline() throws Exception {
		Listitem li = new Listitem();
		li.nid = "1001";
		li.title = "文乙";
		DBHelper.getDBHelper().insertObject(li, "listitemarticle");
		host(PartFragment.newInstance("news"));
		find(h, "文乙");
		ListView lv = (ListView) h.findViewById(R.id.list_content);
		// A long press on the first row opens a confirm dialog, and its positive button does the
		// delete.
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getChildAt(0), 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs the work the delete posts before the database is queried.
		shadowOf(Looper.getMainLooper()).idle();
		// With a null condition, select_Obj returns null once the table holds no article at all.
		assertNull(DBHelper.getDBHelper().select_Obj("listitemarticle", Listitem.class, null));
		find(h, "图片收藏").performClick();
		find(h, "电影节今日开幕");
	}

	@Test
	@Config(qualifiers = "h1500dp")
	public void timelineShowsStatusesAndOpensThem() throws Exception {
		host(TestWeiboListFragment.newInstance("1704582547"));
		find(h, "新专辑封面曝光");
		ListView lv = (ListView) h.findViewById(R.id.list_content);
		// Row 2 is a status without a retweet, so its retweet block must be GONE. Row 1, checked
		// below, carries a retweet.
		View r = lv.getChildAt(2);
		assertEquals("掌上娱乐", text(r, R.id.wb_user_name));
		// The time comes from epoch milliseconds in the default time zone, so the expected text is
		// formatted the same way instead of being written out.
		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(1369108800000L)),
				text(r, R.id.wb_create_time));
		assertEquals("来自新浪微博", text(r, R.id.wb_source));
		assertEquals("2", text(r, R.id.wb_pinglun_count));
		assertEquals(View.GONE, r.findViewById(R.id.wv_retweeted).getVisibility());
		ImageView u = (ImageView) r.findViewById(R.id.wb_user_img);
		TestSupport.waitFor(() -> u.getDrawable() != null);
		// Tapping a status image starts a viewer, with the large image URL in the path extra.
		r.findViewById(R.id.myimageview).performClick();
		assertEquals("https://api.weibo.com/images/bmiddle/3580000000000102.png", next());
		View rt = lv.getChildAt(1);
		assertEquals("新闻速递", text(rt, R.id.wb_zf_username));
		assertEquals("电影节今日开幕，红毯星光熠熠。", text(rt, R.id.wb_status));
		rt.findViewById(R.id.wb_img).performClick();
		assertEquals("https://api.weibo.com/images/bmiddle/3580000000000002.png", next());
		// A click on row 1 starts WeiboInfoActivity with the status serialized under the weoboInfo
		// extra key, spelled as the code spells it.
		lv.performItemClick(rt, 1, 1);
		Intent i = shadowOf(h).getNextStartedActivity();
		assertEquals(WeiboInfoActivity.class.getName(), i.getComponent().getClassName());
		assertEquals("3580000000000103", ((WeiboItemInfor) i.getSerializableExtra("weoboInfo")).getId());
	}
}
