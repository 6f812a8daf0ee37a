/*
 * Checks the tabbed main screen: three tab images, an indicator under each, and one list fragment
 * in R.id.content whose parttype matches the tab. shown asserts the whole state for one selected
 * tab. Tests switch tabs with a click, then idle the main looper so the fragment transaction has
 * run before anything is checked. start stores a user and calls initparts before building, so the
 * parts exist when the screen opens.
 */
package com.elnoren.ui;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ellavel.fragment.ListFragment;
import com.elnoren.downloadservice.DownLoadQueue;
import com.elnoren.fragment.TestListFragment;
import com.elnoren.fragment.TestPicListFragment;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.DBHelper;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class MainActivityTest extends AppTest {

	static MainActivity start(Intent i) {
		PerfHelper.setInfo("set_user", "u1");
		DBHelper.getDBHelper().initparts();
		return Robolectric.buildActivity(MainActivity.class, i).setup().get();
	}

	void click(MainActivity a, int id) {
		a.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Parallel arrays indexed by tab position 0 to 2: button id, indicator id, highlighted
	 * drawable and normal drawable.
	 */
	static final int[] TAB = { R.id.main_part1, R.id.main_part2, R.id.main_part3 },
			MOVE = { R.id.main_part1_move, R.id.main_part2_move, R.id.main_part3_move },
			ON = { R.drawable.main_part_1_h, R.drawable.main_part_2_h, R.drawable.main_part_3_h },
			OFF = { R.drawable.main_part_1_n, R.drawable.main_part_2_n, R.drawable.main_part_3_n };

	void shown(MainActivity a, int n, Class<?> frag, String type) {
		for (int k = 0; k < 3; k++) {
			ImageView tab = a.findViewById(TAB[k]);
			// Only tab n shows its highlighted drawable and a visible indicator; the other
			// indicators are INVISIBLE rather than GONE.
			assertEquals(k == n ? ON[k] : OFF[k], shadowOf(tab.getDrawable()).getCreatedFromResId());
			assertEquals(k == n ? View.VISIBLE : View.INVISIBLE, a.findViewById(MOVE[k]).getVisibility());
		}
		// The activity's frag field must be the same object the fragment manager holds in the
		// content container.
		assertSame(a.frag, a.getSupportFragmentManager().findFragmentById(R.id.content));
		assertEquals(frag, a.frag.getClass());
		assertEquals(type, ((ListFragment<?>) a.frag).parttype);
	}

	@Test
	public void tabs() {
		// Cleared first, so the later assertNotNull proves that starting the screen connects the
		// download service.
		DownLoadQueue.mIService = null;
		MainActivity a = start(new Intent());
		shown(a, 0, TestPicListFragment.class, "xiaoshuo");
		assertNotNull(DownLoadQueue.mIService);
		click(a, R.id.main_part2);
		shown(a, 1, TestListFragment.class, "yule");
		// Clicking the tab that is already selected queues no transaction, so
		// executePendingTransactions returns false.
		a.findViewById(R.id.main_part2).performClick();
		assertFalse(a.getSupportFragmentManager().executePendingTransactions());
		click(a, R.id.main_part3);
		shown(a, 2, TestPicListFragment.class, "mhtx");
		click(a, R.id.setting_btn);
		assertEquals(CopyOfSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void recreatedScreenKeepsOneTab() {
		PerfHelper.setInfo("set_user", "u1");
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
		// After recreation, the first tab shows even if the second was chosen. The content
		// container keeps exactly one child, so no restored fragment is stacked under the new one.
		c.recreate();
		shown(c.get(), 0, TestPicListFragment.class, "xiaoshuo");
		click(c.get(), R.id.main_part2);
		shown(c.get(), 1, TestListFragment.class, "yule");
		c.recreate();
		shown(c.get(), 0, TestPicListFragment.class, "xiaoshuo");
		assertEquals(1, ((ViewGroup) c.get().findViewById(R.id.content)).getChildCount());
	}

	@Test
	public void typeExtraOpensTab() {
		// A "type" extra holding the third button's id opens the screen on that tab.
		shown(start(new Intent().putExtra("type", R.id.main_part3)), 2, TestPicListFragment.class, "mhtx");
	}
}
