/*
 * Robolectric tests that drive the account screens end to end. They cover logging in from the user
 * tab, the login code countdown and a server error, the settings screen's cache size, clearing and
 * logout, the user tab's links, and the sold-records search with its paged list. Helpers from
 * AppTestBase start the main screen, skip the splash, log in and wait. Here, tick moves the clock,
 * drag fakes a gesture, and rows and footer read the list.
 */
package com.galtanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtanex.app.activity.App;
import com.galtanex.app.activity.CarBrandActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.SettingActivity;
import com.galtanex.app.activity.SoldListActivity;
import com.galtanex.app.activity.SoldSettingActivity;
import com.galtanex.app.activity.UserAppointmenActivity;
import com.galtanex.app.activity.UserBargainActivity;
import com.galtanex.app.activity.UserBrowseActivity;
import com.galtanex.app.activity.UserCollectionActivity;
import com.galtanex.app.activity.UserLoginActivity;
import com.galtanex.app.activity.UserRemindActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.AppInitializer;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.List;

/** Login, settings, the account tab and the sold records. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest extends AppTestBase {

	/** This class's own phone numbers (the server keeps its users per JVM). */
	private static final String PHONE = "13905170001", PHONE_WRONG_CODE = "13905170002", PHONE_SETTINGS = "13905180001";

	/**
	 * Reads the latest toast; ShadowToast keeps it until reset, which is why the second sold-list
	 * search resets it before waiting for a new one.
	 */
	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void login() throws Exception {
		App.pushToken = null; // a fresh process: the splash's push registration sets it
		ActivityController<MainActivity> main = startMain(false);
		assertNotNull(App.pushToken);
		main.get().findViewById(R.id.MainFragment_UserTab).performClick();
		waitUntil(() -> main.get().findViewById(R.id.tv_user_name) != null);
		assertEquals("请先注册/登录", text(main.get(), R.id.tv_user_name));
		main.get().findViewById(R.id.tv_user_name).performClick();
		// nextStarted takes the intent that the user tab's click launched, and submitLogin builds
		// the login screen from it.
		Intent intent = nextStarted(main.get());
		assertEquals(UserLoginActivity.class.getName(), intent.getComponent().getClassName());

		UserLoginActivity login = submitLogin(intent, PHONE, null).get();
		waitUntil(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		assertTrue(App.getInstance().isUserLoggedIn());
		// Pausing and resuming makes the user tab read the saved user again, so the prompt gives
		// way to the phone number.
		main.pause().resume();
		assertEquals(PHONE, text(main.get(), R.id.tv_user_name));
	}

	/** Runs the main looper's clock on, a second at a time. */
	private static void tick(int seconds) {
		for (int i = 0; i < seconds; i++) {
			// idleFor moves the looper's clock and runs whatever has come due, so the countdown
			// advances one second per step.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
	}

	@Test
	public void loginAsksForPhoneCountsDownAndShowsServerError() throws Exception {
		skipSplash(false);
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// With the phone field empty, the code button only toasts and stays enabled, so no
		// countdown starts.
		login.findViewById(R.id.tv_check_code).performClick();
		assertEquals("请输入手机号", toast());
		assertTrue(login.findViewById(R.id.tv_check_code).isEnabled());

		// The server rejects this code, so its message shows as a toast while the screen stays
		// open and logged out.
		login = submitLogin(null, PHONE_WRONG_CODE, "0000000").get();
		waitUntil(() -> "验证码错误".equals(toast()));
		assertFalse(login.isFinishing());
		assertFalse(App.getInstance().isUserLoggedIn());
		TextView button = login.findViewById(R.id.tv_check_code);
		// Asking for a code started a 60-second countdown, so after one second the button reads
		// 59s.
		tick(1);
		assertEquals("(59s)后获取", button.getText().toString());
		// At 58 seconds the button is still disabled; three more seconds pass the 60-second mark,
		// and the original text and the enabled state come back.
		tick(57);
		assertFalse(button.isEnabled());
		tick(3);
		assertEquals("获取验证码", button.getText().toString());
		assertTrue(button.isEnabled());
	}

	@Test
	public void settings() throws Exception {
		skipSplash(false);
		// One file in the app's cache directory and one in the external cache directory, the two
		// places the settings screen sums.
		File[] cached = {new File(AppInitializer.cacheDir, "image.bin"),
				new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "tmp0.png")};
		for (File file : cached) {
			try (FileOutputStream out = new FileOutputStream(file)) {
				// 1536 bytes each: 3072 bytes is exactly 3 KB, shown as "3KB" once the trailing
				// zeros are stripped.
				out.write(new byte[1536]);
			}
		}
		SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals("1.0.0", text(settings, R.id.tv_app_version));
		assertEquals("3KB", text(settings, R.id.tv_cache_size));
		// The user is logged out, so the logout row is hidden.
		assertEquals(View.GONE, settings.findViewById(R.id.tv_logout).getVisibility());
		settings.findViewById(R.id.layout_clear_cache).performClick();
		assertEquals("0KB", text(settings, R.id.tv_cache_size));
		// Clearing removes the files but keeps the directories, and a fresh settings screen also
		// reads 0KB, so the size is measured again rather than just set.
		assertFalse(cached[0].exists() || cached[1].exists());
		assertEquals("0KB", text(Robolectric.buildActivity(SettingActivity.class).setup().get(), R.id.tv_cache_size));

		loginAs(PHONE_SETTINGS);
		settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertEquals(View.VISIBLE, settings.findViewById(R.id.tv_logout).getVisibility());
		settings.findViewById(R.id.tv_logout).performClick();
		assertFalse(App.getInstance().isUserLoggedIn());
		// Logout both clears the saved user and closes the screen.
		assertTrue(settings.isFinishing());
	}

	@Test
	public void myAccount() throws Exception {
		MainActivity main = startMain(false).get();
		main.findViewById(R.id.MainFragment_UserTab).performClick();
		waitUntil(() -> main.findViewById(R.id.tv_user_name) != null);
		// ids and screens are parallel, so each click's started activity is checked against the
		// class at the same index; while logged out, the name row opens login.
		int[] ids = {R.id.tv_user_name, R.id.tv_appointment, R.id.tv_bargain, R.id.tv_remind, R.id.tv_collection,
				R.id.tv_browse, R.id.btn_setting, R.id.tv_sale_progress, R.id.tv_feedback};
		Class<?>[] screens = {UserLoginActivity.class, UserAppointmenActivity.class, UserBargainActivity.class,
				UserRemindActivity.class, UserCollectionActivity.class, UserBrowseActivity.class, SettingActivity.class,
				WebActivity.class, WebActivity.class};
		for (int i = 0; i < ids.length; i++) {
			main.findViewById(ids[i]).performClick();
			assertEquals(screens[i].getName(), nextStarted(main).getComponent().getClassName());
		}
		// Both web rows open WebActivity, so they are clicked again to check the url each one
		// passes.
		main.findViewById(R.id.tv_sale_progress).performClick();
		assertEquals(ApiUrls.SELL_SCHEDULE_URL, nextStarted(main).getStringExtra("url"));
		main.findViewById(R.id.tv_feedback).performClick();
		assertEquals(ApiUrls.feedbackUrl, nextStarted(main).getStringExtra("url"));
		main.findViewById(R.id.tv_customer).performClick();
		Intent dial = nextStarted(main);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:400-000-0000", dial.getDataString());
	}

	/** A slow finger drag on the view from one height to another, held still before it lifts (no fling). */
	private static void drag(View view, float fromY, float toY) {
		// The DOWN time t stays fixed while event times step by 50 ms, giving 20 moves over one
		// second, so the drag stays slow.
		long t = SystemClock.uptimeMillis();
		touch(view, MotionEvent.ACTION_DOWN, 100, fromY, t, t);
		for (int i = 1; i <= 20; i++) {
			touch(view, MotionEvent.ACTION_MOVE, 100, fromY + (toY - fromY) * i / 20, t, t + i * 50);
		}
		// UP comes 1000 ms after the last move, at the same height, so no velocity is left and no
		// fling starts.
		touch(view, MotionEvent.ACTION_UP, 100, toY, t, t + 2000);
	}

	/** The car rows the sold list shows (its footer left out). */
	private static int rows(PullToRefreshListView list) {
		// The list's adapter is the header/footer wrapper, and the adapter it wraps counts only
		// the car rows.
		return ((HeaderViewListAdapter) list.getListView().getAdapter()).getWrappedAdapter().getCount();
	}

	/** The texts the sold list's footer shows. */
	private static List<String> footer(PullToRefreshListView list) {
		ListView lv = list.getListView();
		// The wrapper's last position is the footer holder, built here with a null convert view.
		return texts(lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv));
	}

	@Test
	public void soldRecords() throws Exception {
		MainActivity main = startMain(false).get();
		// Waits until the brand list is cached under "carbrand"/"data" and the home tab's service
		// rows exist, then taps the sold-records entry.
		waitUntil(() -> !CacheUtil.getString("carbrand", "data").isEmpty() && main.findViewById(R.id.tv_home_service4) != null);
		main.findViewById(R.id.tv_home_service4).performClick();
		SoldSettingActivity setting = Robolectric.buildActivity(SoldSettingActivity.class, nextStarted(main)).setup().get();
		setting.findViewById(R.id.btn_submit).performClick();
		// Submitting with no car chosen only toasts and starts nothing.
		assertEquals("请选择车型", toast());
		assertNull(shadowOf(setting).getNextStartedActivity());

		setting.findViewById(R.id.layout_brand).performClick();
		Intent brandIntent = shadowOf(setting).getNextStartedActivityForResult().intent;
		CarBrandActivity brands = Robolectric.buildActivity(CarBrandActivity.class, brandIntent).setup().get();
		ListView brandList = brands.findViewById(R.id.lv_brand);
		// Starts at row 1 and walks the brand list until a row shows 大众.
		int row = 1;
		while (!texts(brandList.getAdapter().getView(row, null, brandList)).contains("大众")) {
			row++;
		}
		brandList.performItemClick(null, row, 0);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.tv_brand_all).performClick();
		assertTrue(brands.isFinishing());
		// The brand screen's result is handed back to the setting screen by hand, with the request
		// intent, result code and result intent.
		shadowOf(setting).receiveResult(brandIntent, shadowOf(brands).getResultCode(), shadowOf(brands).getResultIntent());
		assertEquals("大众", text(setting, R.id.tv_car_brand));

		setting.findViewById(R.id.layout_date).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// The month is zero-based: 4 is May, hence "2018-05" below.
		date.updateDate(2018, 4, 1);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper runs anything the click posted before the date text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2018-05", text(setting, R.id.tv_date));
		setting.findViewById(R.id.btn_submit).performClick();

		SoldListActivity sold = Robolectric.buildActivity(SoldListActivity.class, nextStarted(setting)).setup().get();
		assertEquals(List.of("大众", "2018年", "5月"), texts(sold.findViewById(R.id.layout_tags)));
		PullToRefreshListView list = sold.findViewById(R.id.lv);
		// This search has one record, so the first page holds the whole result.
		waitUntil(() -> rows(list) == 1);
		assertTrue(texts(list.getListView().getAdapter().getView(0, null, list)).toString().contains("大众朗逸"));
		assertFalse(footer(list).contains("没有更多数据"));
		// Dragging up from 350 to 50 brings the list to rest at its end, which starts a load-more;
		// the next page adds nothing, the footer appears and the count stays 1.
		drag(list, 350, 50);
		waitUntil(() -> footer(list).contains("没有更多数据"));
		assertEquals(1, rows(list));
	}

	@Test
	public void soldListRefreshesWithoutDuplicatesAndReportsNoRecords() throws Exception {
		skipSplash(false);
		Bundle query = new Bundle();
		query.putString("brand_id", "4");
		query.putString("series_id", "");
		query.putString("brand_name", "大众");
		query.putString("series_name", "");
		query.putString("license_time", "");
		SoldListActivity sold = Robolectric.buildActivity(SoldListActivity.class,
				new Intent().putExtras(query)).setup().get();
		assertEquals(List.of("大众"), texts(sold.findViewById(R.id.layout_tags)));
		PullToRefreshListView list = sold.findViewById(R.id.lv);
		// The brand-only query has two records.
		waitUntil(() -> rows(list) == 2);
		drag(list, 350, 50);
		waitUntil(() -> footer(list).contains("没有更多数据"));
		// Dragging down from the top opens the refresh header, which closes to height 0 once the
		// refresh has finished.
		drag(list, 0, 600);
		View header = list.getChildAt(0);
		assertTrue(header.getLayoutParams().height > 0);
		waitUntil(() -> header.getLayoutParams().height == 0);
		// The refresh replaces the rows instead of appending them, so there are still two, and
		// paging comes back on, which hides the footer.
		assertEquals(2, rows(list));
		assertFalse(footer(list).contains("没有更多数据"));

		// A licence month with no records leaves the list empty, and a toast reports it.
		query.putString("license_time", "2020-01");
		ShadowToast.reset();
		sold = Robolectric.buildActivity(SoldListActivity.class, new Intent().putExtras(query)).setup().get();
		waitUntil(() -> "没有找到记录".equals(toast()));
		assertEquals(0, rows(sold.findViewById(R.id.lv)));
	}
}
