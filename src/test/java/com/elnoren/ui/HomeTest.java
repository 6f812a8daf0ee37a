/*
 * Checks the home screen with "set_user" already stored, so it starts as a returning user. Each of
 * the three part buttons opens MainActivity, passing its own id as the "type" extra and the
 * matching indicator id as "move". List rows open an article or a picture album, and the test
 * feeds each intent it captures straight into the target activity. The time t0, taken just before
 * the build, lets the ad test check when the delayed request was scheduled.
 */
package com.elnoren.ui;

import static com.galbefen.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galbefen.AppTest;
import com.galbefen.R;
import com.galbefen.TestSupport;
import com.utils.cache.PerfHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

public class HomeTest extends AppTest {
	HomeActivity a;
	ListView lv;
	long t0;

	@Before
	public void open() {
		PerfHelper.setInfo("set_user", "u1");
		// Taken just before the build, so the ad task's due time can be compared as exactly t0 +
		// 2000.
		t0 = SystemClock.uptimeMillis();
		a = Robolectric.buildActivity(HomeActivity.class).setup().get();
		lv = (ListView) a.findViewById(R.id.home_content);
	}

	Intent click(int id) {
		a.findViewById(id).performClick();
		return shadowOf(a).getNextStartedActivity();
	}

	Intent item(int pos) throws Exception {
		// Looking up a known title waits until the list is filled before any row is clicked.
		find(a, "少年剑客");
		lv.performItemClick(lv.getChildAt(pos), pos, pos);
		return shadowOf(a).getNextStartedActivity();
	}

	@Test
	public void buttonsOpenTabsAndItemsShowPictures() throws Exception {
		int[] parts = { R.id.main_part1, R.id.main_part2, R.id.main_part3 };
		int[] moves = { R.id.main_part1_move, R.id.main_part2_move, R.id.main_part3_move };
		for (int k = 0; k < 3; k++) {
			Intent i = click(parts[k]);
			assertEquals(MainActivity.class.getName(), i.getComponent().getClassName());
			assertEquals(parts[k], i.getIntExtra("type", 0));
			assertEquals(moves[k], i.getIntExtra("move", 0));
		}
		assertEquals(SettingActivity.class.getName(), click(R.id.title_right).getComponent().getClassName());
		find(a, "歌手新专辑发布");
		// Row 3 has a picture, and its drawable appears only after the image loads in the
		// background.
		ImageView iv = (ImageView) lv.getChildAt(3).findViewById(R.id.home_item_image);
		TestSupport.waitFor(() -> iv.getDrawable() != null);
	}

	@Test
	public void itemsOpenArticleAndAlbum() throws Exception {
		// The intent from row 0 builds ArticleActivity, whose web view URL must carry the action,
		// the platform and id 1001.
		ArticleActivity art = Robolectric.buildActivity(ArticleActivity.class, item(0)).setup().get();
		assertTrue(shadowOf(art.wv).getLastLoadedUrl().contains("action=article&mobile=android&id=1001"));
		ImageDetailActivity d = Robolectric.buildActivity(ImageDetailActivity.class, item(1)).setup().get();
		assertEquals("少年剑客", ((TextView) d.findViewById(R.id.draw_title)).getText().toString());
		ViewPager p = (ViewPager) d.findViewById(R.id.pager);
		TestSupport.waitFor(() -> p.getAdapter() != null);
		// The album opened from row 1 holds four pictures in the pager.
		assertEquals(4, p.getAdapter().getCount());
	}

	@Test
	public void adAskedAfterTwoSecondsShowsNothing() {
		ShadowLooper l = shadowOf(Looper.getMainLooper());
		// The latest task on the main looper is due 2000 ms after t0; this is the ad request.
		assertEquals(t0 + 2000, l.getLastScheduledTaskTime().toMillis());
		// Running that task must show no dialog and start no activity.
		l.idleFor(Duration.ofSeconds(2));
		assertNull(ShadowDialog.getLatestDialog());
		assertNull(shadowOf(a).getNextStartedActivity());
	}
}
