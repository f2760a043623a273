package com.galtanex.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.activity.App;
import com.galtanex.app.activity.LoadingActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.UserLoginActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import stub.ApiServer;

/** Starts the stand-in API server and offers the waits and look-ups the tests share. */
public abstract class AppTestBase {

	@Before
	public void startServerAndGrantPermissions() throws Exception {
		// Runs before every test.
		ApiServer.start();
		Application app = RuntimeEnvironment.getApplication();
		// Grants every permission the manifest requests, so the screens' permission checks pass.
		String[] permissions = app.getPackageManager()
				.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
		shadowOf(app).grantPermissions(permissions);
	}

	/** Runs the main looper, in real time, until the condition holds; fails after 15 s. */
	public static void waitUntil(Callable<Boolean> condition) throws Exception {
		// Real-time budget of 15000 ms. idle() runs only tasks due now, so work from other
		// threads, such as network answers, lands between rounds.
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not met in time");
			}
			// Gives background threads time before the next round.
			Thread.sleep(20);
		}
	}

	/** The next activity the given one started, waiting for it. */
	public static Intent nextStarted(final Activity activity) throws Exception {
		final Intent[] found = new Intent[1];
		// An array holds the result because the lambda cannot assign a local. Each
		// getNextStartedActivity call takes one intent, so repeated calls return later starts.
		waitUntil(() -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
		return found[0];
	}

	/** Runs the main looper's clock on by the given time. */
	public static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Presses the back key on the screen. */
	public static void back(Activity activity) {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Holds what setOnline(false) took away; it is null until then.
	 */
	private static NetworkInfo network;

	/** Takes the device's network away, or gives back the one it had. */
	public static void setOnline(boolean online) {
		ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		if (!online) {
			// Saved before clearing, so setOnline(true) can restore it.
			network = manager.getActiveNetworkInfo();
		}
		shadowOf(manager).setActiveNetworkInfo(online ? network : null);
	}

	/** Waits until the latest toast shows this text. */
	public static void waitForToast(String text) throws Exception {
		waitUntil(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/**
	 * Starts the app at its splash (push registration, folders) and taps 跳过, first waiting for the push
	 * token (App.pushToken) if asked; returns the intent that starts the main screen.
	 */
	public static Intent skipSplash(boolean waitForPushToken) throws Exception {
		Activity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		if (waitForPushToken) {
			waitUntil(() -> App.pushToken != null);
		}
		// tv_time is the 跳过 view.
		splash.findViewById(R.id.tv_time).performClick();
		return nextStarted(splash);
	}

	/** The main screen the splash's 跳过 opens (see skipSplash), set up. */
	public static ActivityController<MainActivity> startMain(boolean waitForPushToken) throws Exception {
		return Robolectric.buildActivity(MainActivity.class, skipSplash(waitForPushToken)).setup();
	}

	/**
	 * Opens the login screen with the intent (may be null), types the phone, sends the code, types the given
	 * code (the one the server sent if null) and taps login; returns the screen, not waiting for it to close.
	 */
	public static ActivityController<UserLoginActivity> submitLogin(Intent intent, String phone, String code)
			throws Exception {
		ActivityController<UserLoginActivity> controller = Robolectric.buildActivity(UserLoginActivity.class, intent).setup();
		UserLoginActivity login = controller.get();
		((TextView) login.findViewById(R.id.et_phone)).setText(phone);
		login.findViewById(R.id.tv_check_code).performClick();
		// The code is read only after the server confirmed sending, so lastCode has it.
		waitForToast("验证码发送成功");
		((TextView) login.findViewById(R.id.et_check_code)).setText(code != null ? code : ApiServer.lastCode(phone));
		login.findViewById(R.id.btn_login).performClick();
		return controller;
	}

	/** Logs in as a user does with the code the server sent; returns the login screen once it has closed. */
	public static ActivityController<UserLoginActivity> loginAs(String phone) throws Exception {
		ActivityController<UserLoginActivity> login = submitLogin(null, phone, null);
		waitUntil(login.get()::isFinishing);
		return login;
	}

	/** The text the view shows. */
	public static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text the view with this id under the root shows. */
	public static String text(View root, int id) {
		return text(root.findViewById(id));
	}

	/** The text the view with this id in the activity shows. */
	public static String text(Activity activity, int id) {
		return text(activity.findViewById(id));
	}

	/** Every shown text under the view, in order. */
	public static void collectTexts(View view, List<String> out) {
		// GONE and INVISIBLE views are skipped, and so is everything under them.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Empty texts are left out.
			if (text != null && text.length() > 0) {
				out.add(text.toString());
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				collectTexts(group.getChildAt(i), out);
			}
		}
	}

	/** Every shown text under the view, in order. */
	public static List<String> texts(View view) {
		List<String> out = new ArrayList<>();
		collectTexts(view, out);
		return out;
	}

	/** Measures and lays out the activity's window at 1080 x 1920. */
	public static void layout(Activity activity) {
		layout(activity, 1080, 1920);
	}

	/** Measures and lays out the activity's window at the given size. */
	public static void layout(Activity activity, int width, int height) {
		View root = activity.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
	}

	/** Dispatches one touch event at (x, y) to the view, its gesture and itself happening now. */
	public static void touch(View view, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		touch(view, action, x, y, now, now);
	}

	/** Dispatches one touch event at (x, y) to the view, its gesture begun at downTime and itself at eventTime. */
	public static void touch(View view, int action, float x, float y, long downTime, long eventTime) {
		// Every event of one gesture must carry the same downTime.
		MotionEvent event = MotionEvent.obtain(downTime, eventTime, action, x, y, 0);
		view.dispatchTouchEvent(event);
		event.recycle();
	}

	/**
	 * Scrolls the list a screen at a time up (-1) or down (1), at most maxScrolls times, until it goes no
	 * further; whether it reached that end.
	 */
	public static boolean scrollToEnd(ListView list, int direction, int maxScrolls) {
		// maxScrolls bounds the loop for a list that keeps growing; it stops early once the list
		// cannot move.
		for (int i = 0; i < maxScrolls && list.canScrollList(direction); i++) {
			list.scrollListBy(direction * list.getHeight());
		}
		return !list.canScrollList(direction);
	}
}
