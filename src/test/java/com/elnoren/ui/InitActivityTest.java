/*
 * Launches the splash screen as the launcher would, waits until it finishes itself, and checks
 * what it started. Without a stored "set_user", it registers, stores a numeric id, starts
 * MainActivity and PushService, and fills the parts table with nine rows. A returning user keeps
 * the stored id and the splash takes at least two seconds. When registration cannot reach the
 * network, it starts nothing and shows a network_error toast.
 */
package com.elnoren.ui;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.dao.DataSource;
import com.ellavel.push.PushService;
import com.galbefen.AppTest;
import com.utils.cache.PerfHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class InitActivityTest extends AppTest {
	/**
	 * Limited to the app's package, so resolveActivity must find InitActivity as the launcher
	 * entry.
	 */
	static final Intent MAIN = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
			.setPackage("com.galbefen");

	/** No network: every HTTP request goes through a proxy that is not there. */
	public static void offline(boolean off) {
		if (off) {
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", "9");
		} else {
			// Only the host is cleared; without it, the proxy port setting is not used.
			System.clearProperty("http.proxyHost");
		}
	}

	InitActivity start() throws Exception {
		assertEquals(InitActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
				.resolveActivity(MAIN, 0).activityInfo.name);
		InitActivity a = Robolectric.buildActivity(InitActivity.class, MAIN).setup().get();
		// The splash layout is the first child of the content view, and its second child is the
		// title text.
		ViewGroup splash = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("悦读", ((TextView) splash.getChildAt(1)).getText().toString());
		// The next started activity is only read after the splash has finished.
		waitFor(a::isFinishing);
		return a;
	}

	String next(InitActivity a) {
		Intent i = shadowOf(a).getNextStartedActivity();
		return i == null ? null : i.getComponent().getClassName();
	}

	@Test
	public void firstRun() throws Exception {
		InitActivity a = start();
		assertEquals(MainActivity.class.getName(), next(a));
		assertEquals(PushService.class.getName(), shadowOf(a).getNextStartedService().getComponent().getClassName());
		assertTrue(PerfHelper.getStringData("set_user").matches("\\d+"));
		waitFor(() -> DataSource.count("parts", null) == 9);
	}

	@Test
	public void returningRun() throws Exception {
		PerfHelper.setInfo("set_user", "u1");
		long t = System.currentTimeMillis();
		InitActivity a = start();
		// Measured in wall time, because the returning path waits at least 2000 ms before moving
		// on.
		assertTrue(System.currentTimeMillis() - t >= 2000);
		assertEquals(MainActivity.class.getName(), next(a));
		assertEquals("u1", PerfHelper.getStringData("set_user"));
	}

	@Test
	public void registrationFails() throws Exception {
		offline(true);
		try {
			InitActivity a = start();
			assertNull(next(a));
			assertEquals(a.getString(com.galbefen.R.string.network_error), ShadowToast.getTextOfLatestToast());
		} finally {
			offline(false);
		}
	}
}
