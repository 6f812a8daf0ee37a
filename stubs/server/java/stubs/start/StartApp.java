/*
 * The start, not a test: starts the stand-in server, launches the app's launcher activity under
 * Robolectric (the app's host), lets it reach the main screen with its first tab loaded, prints the
 * texts the screen shows and writes a picture of it to target/start.png.
 * Run: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
package stubs.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.ellavel.fragment.ListFragment;
import com.elnoren.ui.MainActivity;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		stubs.server.ContentServer.ensureStarted();
		// the native graphics set up their decoder, canvas and NIO-buffer classes on first use;
		// let that be on this thread, not on the image fetcher's workers
		Bitmap sample = BitmapFactory.decodeFile("stubs/data/upload/book/2001.png");
		Bitmap small = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		new Canvas(small).drawBitmap(sample, 0, 0, null);
		small.copyPixelsToBuffer(ByteBuffer.allocate(small.getByteCount()));
		small.compress(Bitmap.CompressFormat.PNG, 100, new ByteArrayOutputStream());
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setPackage("com.galbefen");
		String first = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launcher, 0)
				.activityInfo.name;
		Activity init = Robolectric.buildActivity(Class.forName(first).asSubclass(Activity.class), launcher)
				.setup().get();
		waitFor(init::isFinishing);
		Intent next = shadowOf(init).getNextStartedActivity();
		if (next == null) {
			throw new AssertionError("the app did not open its main screen");
		}
		MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
		ListFragment<?> tab = (ListFragment<?>) main.frag;
		waitFor(() -> tab.list_adapter.datas.size() > 0);
		// let the pictures arrive
		long end = System.currentTimeMillis() + 2000;
		waitFor(() -> System.currentTimeMillis() > end);
		View screen = main.getWindow().getDecorView();
		System.out.println("Screen texts:");
		print(screen);
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Wrote target/start.png (" + screen.getWidth() + "x" + screen.getHeight() + ")");
	}

	static void print(View v) {
		if (!v.isShown()) {
			return;
		}
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			System.out.println("  " + ((TextView) v).getText());
		}
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			print(((ViewGroup) v).getChildAt(i));
		}
	}

	static void waitFor(BooleanSupplier cond) throws InterruptedException {
		long end = System.currentTimeMillis() + 20000;
		while (!cond.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}
}
