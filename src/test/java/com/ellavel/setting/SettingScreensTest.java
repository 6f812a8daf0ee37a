/*
 * Robolectric tests for the settings screens. They check that a chosen text size is stored and
 * then appears in the article page address, that the version screen shows the package version, and
 * that feedback refuses an empty form, then posts a filled one and closes.
 */
package com.ellavel.setting;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.ellavel.entity.Listitem;
import com.elnoren.ui.ArticleActivity;
import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SettingScreensTest extends AppTest {

	@Test
	public void chosenTextSizeReachesArticle() {
		PerfHelper.setInfo("set_user", "u1");
		TextSize t = Robolectric.buildActivity(TextSize.class).setup().get();
		// With nothing stored under set_text, the small option starts checked.
		assertEquals(R.id.samll, ((RadioGroup) t.findViewById(R.id.textsize)).getCheckedRadioButtonId());
		t.findViewById(R.id.big).performClick();
		// Clicking the large option saves b under set_text at once, with no confirm step.
		assertEquals("b", PerfHelper.getStringData("set_text"));
		Listitem item = new Listitem();
		item.nid = "1001";
		ArticleActivity a = Robolectric.buildActivity(ArticleActivity.class,
				new Intent().putExtra("item", item).putExtra("which", "listitemfa")).setup().get();
		// The article page reads set_text when it loads, so its address carries both the item id
		// and fontsize=b.
		assertTrue(shadowOf(a.wv).getLastLoadedUrl().contains("id=1001&fontsize=b"));
	}

	@Test
	public void versionShowsPackageVersion() {
		Version v = Robolectric.buildActivity(Version.class).setup().get();
		assertEquals("1.0", ((TextView) v.findViewById(R.id.version_code)).getText().toString());
	}

	@Test
	public void feedBackRefusesEmptyAndPosts() throws Exception {
		FeedBack f = Robolectric.buildActivity(FeedBack.class).setup().get();
		f.findViewById(R.id.send).performClick();
		// With both fields empty, the send button only shows the not-null warning.
		assertEquals(f.getString(R.string.feed_back_data_not_null), ShadowToast.getTextOfLatestToast());
		((EditText) f.findViewById(R.id.suggest_info)).setText("字太小");
		((EditText) f.findViewById(R.id.qq_info)).setText("a@b.c");
		f.findViewById(R.id.send).performClick();
		// The post completes off the main thread, so the test polls for the thank-you toast
		// instead of checking at once.
		waitFor(() -> "感谢您的反馈".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(f.isFinishing());
	}
}
