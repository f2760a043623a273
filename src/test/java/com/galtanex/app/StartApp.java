/*
 * Launches the app the way the launcher would and records its home screen. It resolves the launch
 * intent's activity class by name and builds it, then advances the main looper until that activity
 * starts another one, and builds the started activity from its intent. It then lays out and idles
 * the window repeatedly at 1080×1920 so that late content arrives, prints every collected text,
 * and draws the decor view into a PNG file.
 */
package com.galtanex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start, not a test: runs the app from its launcher with the stand-in server, through the
 * splash to the main screen, prints what the home tab shows and saves a screenshot to
 * target/home.png. Run with: mvn test -Pstart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Class<? extends Activity> launcher =
				(Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();
		Intent main = null;
		// Up to 200 rounds of 100 ms of looper time (20 simulated seconds). The real 20 ms sleep
		// in each round gives work on other threads wall-clock time to finish.
		for (int i = 0; i < 200 && main == null; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(20);
			main = shadowOf(splash).getNextStartedActivity();
		}
		Activity home = Robolectric.buildActivity(
				(Class<? extends Activity>) Class.forName(main.getComponent().getClassName()), main).setup().get();
		final View root = home.getWindow().getDecorView();
		// 150 rounds of measure, layout and 50 ms of looper time, 7.5 simulated seconds in all, so
		// content that loads later is laid out before the capture.
		for (int i = 0; i < 150; i++) {
			root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 1080, 1920);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(30);
		}
		List<String> texts = new ArrayList<>();
		collectTexts(root, texts);
		System.out.println("Home screen shows:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// The bitmap matches the layout size. Native graphics mode makes draw() produce real
		// pixels.
		Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/home.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect, and try-with-resources
			// closes the stream.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
