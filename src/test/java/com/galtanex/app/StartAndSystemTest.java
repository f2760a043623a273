/*
 * Covers start-up and system-facing behaviour: splash adverts, skipping and the offline timer, the
 * location permission prompt, the version update download with its notification and installer
 * intent, location capture, push receiver toasts, custom-scheme links and the exit confirmation.
 * Network traffic is observed by attaching recorder to the RequestQueue from App's static
 * accessor. Tests attach it themselves, and stopRecording detaches it after every test so
 * listeners do not pile up on that queue. Dialogs are found by filtering Robolectric's
 * shown-dialog list down to MessageDialog, and splash timing is driven through idle() in simulated
 * milliseconds.
 */
package com.galtanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.galtanex.app.activity.App;
import com.galtanex.app.activity.CityListActivity;
import com.galtanex.app.activity.LoadingActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.UserLoginActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.service.UpdateService;
import com.galtanex.app.ui.MessageDialog;
import com.tencent.android.tpush.XGPushBaseReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class StartAndSystemTest extends AppTestBase {
	/**
	 * The login phone number. ApiServer.lastCode looks up the check code sent to it.
	 */
	private static final String PHONE = "13900000101";
	/**
	 * Both location permissions, in the order the splash is expected to request them.
	 */
	private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.ACCESS_COARSE_LOCATION};

	private final Application app = RuntimeEnvironment.getApplication();
	/** Every request the app queues, with its form body, and the urls of those answered. */
	private final List<String> sent = new CopyOnWriteArrayList<>(), answered = new CopyOnWriteArrayList<>();
	/**
	 * A queued request is stored as its URL, "?" and its form body. Filtering on URL + "?"
	 * therefore matches requests to exactly that URL, whatever their body.
	 */
	private final RequestQueue.RequestEventListener recorder = (request, event) -> {
		if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
			sent.add(request.getUrl() + "?" + body(request));
		} else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
			answered.add(request.getUrl());
		}
	};

	@After
	public void stopRecording() {
		// Runs after each test, including tests that never attached the listener.
		App.getRequestQueue().removeRequestEventListener(recorder);
	}

	private static String body(Request<?> request) {
		try {
			// The body is decoded as UTF-8, and any exception from getBody or decoding is rethrown
			// as an AssertionError.
			return new String(request.getBody(), "UTF-8");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	private static Bitmap shown(ImageView view) {
		// Returns null while the image shows no bitmap drawable, so the wait loops keep polling
		// until an advert bitmap is set.
		return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
	}

	private static List<MessageDialog> messageDialogs() {
		List<MessageDialog> found = new ArrayList<>();
		// Keeps only MessageDialog instances, in the order they were shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof MessageDialog) {
				found.add((MessageDialog) dialog);
			}
		}
		return found;
	}

	/** Starts the app at the splash and taps 跳过: the main screen it opens. */
	private MainActivity openMain() throws Exception {
		Intent main = skipSplash(false);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		return Robolectric.buildActivity(MainActivity.class, main).setup().get();
	}

	private void sendPush(String type, int errorCode, String tag) {
		// The broadcast is limited to the app's own package.
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, type).putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, errorCode)
				.putExtra(XGPushBaseReceiver.EXTRA_TAG_NAME, tag);
		app.sendBroadcast(intent);
		// Idling the main looper lets the receiver run before the caller checks the toast.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void splashShowsAdvertsInTurnThenMain() throws Exception {
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		ImageView image = splash.findViewById(R.id.iv_loading);
		// The skip label shows from the start.
		assertEquals("跳过", text(splash.findViewById(R.id.tv_time)));
		List<Bitmap> adverts = new ArrayList<>();
		for (int i = 0; i < 3; i++) {
			boolean first = i == 0;
			if (!first) {
				// Each later advert follows 2000 ms after the one before. The first arrives from
				// the network, so it is polled in steps of 10 ms instead.
				idle(2000);
			}
			waitUntil(() -> {
				idle(first ? 10 : 0);
				// Each advert must be a bitmap not seen before, so three distinct adverts are
				// counted.
				return shown(image) != null && !adverts.contains(shown(image));
			});
			adverts.add(shown(image));
			// While the slideshow runs, the main screen is not opened.
			assertNull(shadowOf(splash).getNextStartedActivity());
		}
		// 2000 ms after the third advert, the splash opens the main screen and finishes itself.
		idle(2000);
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
		assertTrue(splash.isFinishing());
	}

	@Test
	public void skipAndOfflineReachMainOnce() throws Exception {
		App.getRequestQueue().addRequestEventListener(recorder);
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		splash.findViewById(R.id.tv_time).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
		// the adverts' answer, the slideshow and the 8 s timer must not open the main screen again
		waitUntil(() -> answered.contains(ApiUrls.STARTUP_ADVERT_URL));
		// 10 s covers the 8 s timer as well as the slideshow, so a second start of the main screen
		// would show up here.
		idle(10000);
		assertNull(shadowOf(splash).getNextStartedActivity());

		setOnline(false);
		splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		assertEquals("网络不可用，请检查网络连接", ShadowToast.getTextOfLatestToast());
		// Offline, the splash opens the main screen only through its 8 s timer: nothing at 7900
		// ms, opened by 8100 ms.
		idle(7900);
		assertNull(shadowOf(splash).getNextStartedActivity());
		idle(200);
		assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void missingPermissionsAreAskedFor() throws Exception {
		shadowOf(app).denyPermissions(LOCATION);
		ActivityController<LoadingActivity> denied = Robolectric.buildActivity(LoadingActivity.class).setup();
		// Request code 999, with both permissions in LOCATION's order.
		assertEquals(999, shadowOf(denied.get()).getLastRequestedPermission().requestCode);
		assertEquals(List.of(LOCATION), List.of(shadowOf(denied.get()).getLastRequestedPermission().requestedPermissions));
		int[] no = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		// Denying both permissions shows a MessageDialog, and its cancel button finishes the
		// splash.
		denied.get().onRequestPermissionsResult(999, LOCATION, no);
		MessageDialog dialog = messageDialogs().get(0);
		assertEquals("应用需要定位权限才能正常使用，请在设置中开启", text(dialog.getMessageText()));
		dialog.getCancelButton().performClick();
		assertTrue(denied.get().isFinishing());

		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
		// The permissions are granted before the callback so that the shadow's permission state
		// matches the granted result, after which the splash goes on to load its advert image.
		shadowOf(app).grantPermissions(LOCATION);
		int[] yes = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
		splash.onRequestPermissionsResult(999, LOCATION, yes);
		ImageView image = splash.findViewById(R.id.iv_loading);
		waitUntil(() -> {
			idle(10);
			return shown(image) != null;
		});
	}

	@Test
	public void newerVersionPromptsAndDownloadsOncePerHour() throws Exception {
		App.getRequestQueue().addRequestEventListener(recorder);
		MainActivity main = openMain();
		waitUntil(() -> !messageDialogs().isEmpty());
		MessageDialog dialog = messageDialogs().get(0);
		// The dialog shows the release notes from the version answer, and offers a visible cancel
		// choice.
		assertEquals("1. 砍价记录支持加价\n2. 车源筛选更快", text(dialog.getMessageText()));
		assertEquals("立即升级", text(dialog.getOkButton()));
		assertEquals("下次再说", text(dialog.getCancelButton()));
		assertEquals(View.VISIBLE, dialog.getCancelButton().getVisibility());
		// Accepting closes the dialog and starts UpdateService with the download URL under
		// "updataurl".
		dialog.getOkButton().performClick();
		assertFalse(dialog.isShowing());
		Intent update = shadowOf(main).getNextStartedService();
		assertEquals(UpdateService.class.getName(), update.getComponent().getClassName());
		assertTrue(update.getStringExtra("updataurl").endsWith("/download/galtanex-1.1.0.apk"));

		// startCommand is called with flags 0 and start id 1.
		Robolectric.buildService(UpdateService.class, update).create().startCommand(0, 1);
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Notification id 0 carries the download progress.
		Notification notification = shadowOf(notifications).getNotification(0);
		// The RemoteViews are inflated into a throwaway parent so their texts can be read.
		View progress = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("正在下载", text(progress.findViewById(R.id.notificationTitle)));
		Intent[] installer = new Intent[1];
		// Polls until the service starts the installer, which is a VIEW intent of the APK MIME
		// type pointing at a non-empty file.
		waitUntil(() -> (installer[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(Intent.ACTION_VIEW, installer[0].getAction());
		assertEquals("application/vnd.android.package-archive", installer[0].getType());
		File apk = new File(installer[0].getData().getPath());
		assertEquals("haocheji.apk", apk.getName());
		assertTrue(apk.length() > 0);
		// The notification object kept from before still holds its last content view, which reads
		// 100%, while the manager has no notifications left.
		progress = notification.contentView.apply(app, new FrameLayout(app));
		assertEquals("100%", text(progress.findViewById(R.id.notificationPercent)));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

		// within the hour the main screen does not ask again
		int asked = (int) sent.stream().filter(s -> s.startsWith(ApiUrls.VERSION_URL + "?")).count();
		// Exactly one version request was queued for the first main screen.
		assertEquals(1, asked);
		Robolectric.buildActivity(MainActivity.class).setup();
		// A second main screen built within the hour queues no further version request, and
		// recorder is still attached to see one.
		assertEquals(asked, sent.stream().filter(s -> s.startsWith(ApiUrls.VERSION_URL + "?")).count());
	}

	@Test
	public void locationFixIsSavedAndSentWithCityList() throws Exception {
		MainActivity main = openMain();
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.6);
		fix.setLongitude(114.1);
		fix.setTime(System.currentTimeMillis());
		// The fix at latitude 22.6 and longitude 114.1 is delivered on the main looper and stored
		// in App.getLocation.
		shadowOf(locations).simulateLocation(fix);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(22.6, App.getLocation().getLatitude(), 1e-4);

		main.findViewById(R.id.tv_home_location).performClick();
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, nextStarted(main)).setup().get();
		// The located city is filled in later, so the test waits until it reads 深圳.
		waitUntil(() -> "深圳".equals(text(cities.findViewById(R.id.tv_location))));
	}

	@Test
	public void withoutPermissionNothingListens() throws Exception {
		LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// With the default permissions, one location listener is registered on create and removed
		// on destroy. With permissions denied, none is registered.
		assertEquals(1, shadowOf(locations).getLocationUpdateListeners().size());
		main.destroy();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
		shadowOf(app).denyPermissions(LOCATION);
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(shadowOf(locations).getLocationUpdateListeners().isEmpty());
	}

	@Test
	public void pushTokenSentWithLoginAndMessagesToasted() throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		// The token is read once, right after splash setup, so it must already be stored by then.
		// waitUntil only waits for App.pushToken to match it.
		String token = app.getSharedPreferences("xg_push", Context.MODE_PRIVATE).getString("token", null);
		waitUntil(() -> token.equals(App.pushToken));

		App.getRequestQueue().addRequestEventListener(recorder);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.et_phone)).setText(PHONE);
		login.findViewById(R.id.tv_check_code).performClick();
		// The check code is read back from ApiServer and typed in before logging in.
		waitUntil(() -> ApiServer.lastCode(PHONE) != null);
		((TextView) login.findViewById(R.id.et_check_code)).setText(ApiServer.lastCode(PHONE));
		login.findViewById(R.id.btn_login).performClick();
		waitUntil(login::isFinishing);
		String request = sent.stream().filter(s -> s.startsWith(ApiUrls.login + "?")).findFirst().get();
		// The login request's form body carries the push token under chanerl_id.
		assertTrue(request, request.contains("chanerl_id=" + token));

		Intent message = new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE).setPackage(app.getPackageName())
				.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_TEXT_MESSAGE)
				.putExtra(XGPushBaseReceiver.EXTRA_TITLE, "降价").putExtra(XGPushBaseReceiver.EXTRA_CONTENT, "宝马3系降价")
				.putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, "{\"key\":\"car_12\"}");
		app.sendBroadcast(message);
		shadowOf(Looper.getMainLooper()).idle();
		// A text message is toasted with its content, and the "key" value from its custom JSON is
		// logged under the tag TPushReceiver.
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("收到消息:"));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("宝马3系降价"));
		assertTrue(ShadowLog.getLogsForTag("TPushReceiver").stream().anyMatch(l -> l.msg.equals("get custom value:car_12")));
	}

	@Test
	public void tagAndUnregisterResultsReported() {
		// Each row gives a result type, an error code and the expected toast. Code 0 reports
		// success, and any other code is shown after a failure text. For example, an unregister
		// with code 5 gives "反注册失败5", with no separator.
		String[][] cases = {{XGPushBaseReceiver.TYPE_SET_TAG, "0", "\"vip\"设置成功"},
				{XGPushBaseReceiver.TYPE_SET_TAG, "-3", "\"vip\"设置失败,错误码：-3"},
				{XGPushBaseReceiver.TYPE_DELETE_TAG, "0", "\"vip\"删除成功"},
				{XGPushBaseReceiver.TYPE_DELETE_TAG, "2", "\"vip\"删除失败,错误码：2"},
				{XGPushBaseReceiver.TYPE_UNREGISTER, "0", "反注册成功"},
				{XGPushBaseReceiver.TYPE_UNREGISTER, "5", "反注册失败5"}};
		for (String[] c : cases) {
			sendPush(c[0], Integer.parseInt(c[1]), "vip");
			assertEquals(c[2], ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void appLinkOpensSplash() throws Exception {
		String url = ApiUrls.HOST + "/h5/car_school.html";
		Intent page = new Intent(app, WebActivity.class).putExtra("url", url);
		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		WebView view = web.findViewById(R.id.webView);
		// A page on HOST is left to the WebView to load (false). A custom-scheme link is
		// intercepted (true) and forwarded to the splash as a VIEW intent that keeps the link as
		// its data.
		assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
		assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "haocheji://car?id=12"));
		Intent link = nextStarted(web);
		assertEquals(LoadingActivity.class.getName(), link.getComponent().getClassName());
		assertEquals(Intent.ACTION_VIEW, link.getAction());
		assertEquals(Uri.parse("haocheji://car?id=12"), link.getData());

		Intent outside = new Intent(Intent.ACTION_VIEW, Uri.parse("haocheji://car?id=12"))
				.addCategory(Intent.CATEGORY_BROWSABLE);
		// Outside the app, a browsable VIEW intent for the link resolves to LoadingActivity first,
		// and skipping from that splash still leads to the main screen.
		assertEquals(LoadingActivity.class.getName(),
				app.getPackageManager().queryIntentActivities(outside, 0).get(0).activityInfo.name);
		LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class, outside).setup().get();
		splash.findViewById(R.id.tv_time).performClick();
		assertEquals(MainActivity.class.getName(), nextStarted(splash).getComponent().getClassName());
	}

	@Test
	public void backOnMainAsksToConfirmExit() throws Exception {
		MainActivity main = openMain();
		back(main);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定要退出吗？", shadowOf(confirm).getMessage().toString());
		assertEquals("取消", confirm.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// AlertDialog button clicks reach their listener through a message handler, so the looper
		// must idle before the outcome is checked: cancel keeps the main screen, confirm finishes
		// it.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(main.isFinishing());
		back(main);
		confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定", confirm.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}
