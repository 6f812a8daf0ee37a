/*
 * Exercises the tip-off screen, which has text, name and phone fields, an optional picture from
 * the gallery or camera, and a send button. send fills the fields, clicks send and waits for the
 * expected toast. When success is expected, it also checks that the loading view shows while the
 * post is in flight. choose opens the picture dialog and returns the intent started for a result,
 * which the test answers with receiveResult. A first run with no stored user registers when the
 * screen opens.
 */
package com.elnoren.ui;

import static com.galbefen.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.galbefen.AppTest;
import com.galbefen.R;
import com.utils.cache.PerfHelper;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class ReporterTest extends AppTest {

	static ReporterActivity start(boolean registered) {
		if (registered) {
			PerfHelper.setInfo("set_user", "u1");
		}
		return Robolectric.buildActivity(ReporterActivity.class).setup().get();
	}

	static void send(ReporterActivity a, String text, String name, String phone, String toast) throws Exception {
		((EditText) a.findViewById(R.id.rep_content)).setText(text);
		((EditText) a.findViewById(R.id.reporter_name)).setText(name);
		((EditText) a.findViewById(R.id.reporter_phone)).setText(phone);
		// Runs main-thread work queued by setting the three fields before the click.
		shadowOf(Looper.getMainLooper()).idle();
		a.findViewById(R.id.rep_check).performClick();
		// A successful send posts from another thread. The loop sleeps until a task reaches the
		// main looper, then runs only that one, so view_load can be seen as VISIBLE before the
		// later steps hide it.
		if (toast.equals("发送成功")) {
			while (shadowOf(Looper.getMainLooper()).isIdle()) {
				Thread.sleep(5);
			}
			shadowOf(Looper.getMainLooper()).runOneTask();
			assertEquals(View.VISIBLE, a.view_load.getVisibility());
		}
		waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * The positive button leads to the gallery and the negative button to the camera; each returns
	 * the intent whose result the test then supplies.
	 */
	static Intent choose(ReporterActivity a, int button) {
		a.findViewById(R.id.rep_img).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return shadowOf(a).getNextStartedActivityForResult().intent;
	}

	@Test
	public void firstRunRegistersThenTipIsSent() throws Exception {
		ReporterActivity a = start(false);
		// Opening without a stored user fills set_user through registration.
		assertFalse(PerfHelper.getStringData("set_user").isEmpty());
		send(a, "街头偶遇明星", "小李", "13800000000", "发送成功");
		assertTrue(a.isFinishing());
		// After the success toast, the screen finishes and the loading view is GONE again.
		assertEquals(View.GONE, a.view_load.getVisibility());
	}

	@Test
	public void missingFieldsAreRefused() throws Exception {
		ReporterActivity a = start(true);
		send(a, "", "小李", "13800000000", "评语不能为空");
		send(a, "爆料", "", "13800000000", "请输入用户名");
		// A seven-digit phone number is refused with its own toast.
		send(a, "爆料", "小李", "1380000", "正确输入手机号码");
	}

	@Test
	public void galleryAndCameraPicturesAreShownAndSent() throws Exception {
		ReporterActivity a = start(true);
		Intent pick = choose(a, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		Bitmap b = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// A gallery result carrying a bitmap in the "data" extra is shown as that same Bitmap
		// object.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("data", b));
		assertSame(b, ((BitmapDrawable) a.imageView.getDrawable()).getBitmap());
		Intent cam = choose(a, DialogInterface.BUTTON_NEGATIVE);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, cam.getAction());
		// The camera writes to the path stored under the "image" preference. The test puts a 40 by
		// 20 PNG there because no camera runs.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png",
				new File(PerfHelper.getStringData("image")));
		shadowOf(a).receiveResult(cam, Activity.RESULT_OK, null);
		Bitmap shown = ((BitmapDrawable) a.imageView.getDrawable()).getBitmap();
		// The 40 by 20 photo is shown at 10 by 5, a quarter of each side.
		assertEquals(10, shown.getWidth());
		assertEquals(5, shown.getHeight());
		send(a, "爆料", "小李", "13800000000", "发送成功");
	}

	@Test
	public void backAndHomeClose() {
		ReporterActivity a = start(true);
		// set_back only finishes this screen.
		a.findViewById(R.id.set_back).performClick();
		assertTrue(a.isFinishing());
		// Set to a comic activity that was built but never set up. set_zhu finishes it too, and
		// the field is cleared afterwards so no later test sees it.
		ManHuaInfoActivity.manactivity = Robolectric.buildActivity(ManHuaInfoActivity.class).get();
		a = start(true);
		a.findViewById(R.id.set_zhu).performClick();
		assertTrue(a.isFinishing() && ManHuaInfoActivity.manactivity.isFinishing());
		ManHuaInfoActivity.manactivity = null;
	}
}
