/*
 * Robolectric tests of the user-centre list screens. Each test logs in with its own phone number,
 * then seeds records over HTTP or through the screens and checks what the lists show. checkTabs
 * and deleteRows carry the shared flow: wait for the first tab's rows, enter edit mode, tap rows,
 * submit, wait for the reload, and check that switching tab leaves edit mode. Every row and title
 * read goes through refreshView. refreshView picks the pull-to-refresh list of the current pager
 * page, or of the window when the screen has no pager. Paging is driven by synthetic touch drags
 * built in drag.
 */
package com.galtanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.activity.BargainActivity;
import com.galtanex.app.activity.LoadingActivity;
import com.galtanex.app.activity.UserAppointmenActivity;
import com.galtanex.app.activity.UserBargainActivity;
import com.galtanex.app.activity.UserBrowseActivity;
import com.galtanex.app.activity.UserCollectionActivity;
import com.galtanex.app.activity.UserLoginActivity;
import com.galtanex.app.activity.UserRemindActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.ui.LineTab;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.ParamsUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** The user-centre lists (appointments, bargains, reminders, favourites, browse history). */
@RunWith(RobolectricTestRunner.class)
public class UserListsTest extends AppTestBase {

	@Test
	public void appointments() throws Exception {
		login("13800000000");
		// This account is expected to hold two appointments on each tab, so checkTabs deletes only
		// row 0 of the first tab.
		checkTabs(Robolectric.buildActivity(UserAppointmenActivity.class).setup().get(), 2, 2);
	}

	@Test
	public void bargainRecordsAndRaise() throws Exception {
		login("13806060020");
		// Bargains on two cars through the real screen; a successful bargain finishes the
		// activity, and the loop waits for that before opening the next car.
		for (String carId : new String[] {"2", "29"}) {
			BargainActivity bargain = Robolectric.buildActivity(BargainActivity.class,
					new Intent().putExtra("car_id", carId)).setup().get();
			// The bargain button is pressed only once the price text has arrived.
			waitUntil(() -> text(bargain, R.id.tv_price).length() > 0);
			bargain.findViewById(R.id.btn_bargain).performClick();
			waitUntil(bargain::isFinishing);
		}
		UserBargainActivity a = Robolectric.buildActivity(UserBargainActivity.class).setup().get();
		// Of the two bargains, one shows on the first tab; checkTabs below expects the other on
		// the second tab.
		waitUntil(() -> titles(a).size() == 1);
		row(a, 0).findViewById(R.id.tv_add_price).performClick();
		// The raise dialog shows the user's current offer, e.g. "12.5万"; stripping the unit and
		// adding 1 gives 13.5 as the accepted raise.
		Dialog offer = ShadowDialog.getLatestDialog();
		String mine = ((TextView) offer.findViewById(R.id.tv_dialog_price2)).getText().toString();
		double raised = Double.parseDouble(mine.replace("万", "")) + 1;
		EditText input = offer.findViewById(R.id.et_dialog_price);
		// An empty input is refused before anything is sent.
		offer.findViewById(R.id.dialog_okbtn).performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		// Re-entering the same offer is refused with a toast that arrives asynchronously, and the
		// dialog stays open.
		input.setText(mine.replace("万", ""));
		offer.findViewById(R.id.dialog_okbtn).performClick();
		waitUntil(() -> "加价须高于您的出价".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(offer.isShowing());
		input.setText(String.valueOf(raised));
		offer.findViewById(R.id.dialog_okbtn).performClick();
		// The higher price both succeeds and closes the dialog, so the wait checks both.
		waitUntil(() -> "加价成功".equals(ShadowToast.getTextOfLatestToast()) && !offer.isShowing());
		pullDown(a);
		// After a reload the row shows the raise with two decimals, e.g. 13.5 becomes "13.50万".
		// Locale.ROOT keeps the decimal point independent of the device locale.
		waitUntil(() -> ((TextView) row(a, 0).findViewById(R.id.tv_myprice)).getText().toString()
				.equals(String.format(Locale.ROOT, "%.2f万", raised)));
		checkTabs(a, 1, 1);
	}

	@Test
	public void priceDropReminders() throws Exception {
		login("13806060021");
		// Subscriptions are made straight through the API. With three rows on the first tab,
		// checkTabs deletes rows 0 and 2.
		for (String carId : new String[] {"3", "9", "10", "30"}) post("/api/car/subscribe_price", "car_id", carId);
		checkTabs(Robolectric.buildActivity(UserRemindActivity.class).setup().get(), 3, 1);
	}

	@Test
	public void favourites() throws Exception {
		login("13806060022");
		for (String carId : new String[] {"5", "30", "31"}) post("/api/car/add_favour", "car_id", carId);
		checkTabs(Robolectric.buildActivity(UserCollectionActivity.class).setup().get(), 1, 2);
	}

	@Test
	public void browseHistory() throws Exception {
		login("13806060023");
		// Opening the detail pages of cars 6 and 8 records them in this account's history.
		browse(6, 8);
		UserBrowseActivity a = Robolectric.buildActivity(UserBrowseActivity.class).setup().get();
		waitUntil(() -> titles(a).size() == 2);
		List<String> before = titles(a);
		// Deleting the first of the two rows must leave exactly the second.
		deleteRows(a, 0);
		assertEquals(before.subList(1, 2), titles(a));
	}

	/** Logged out, every list screen opens the login and closes. */
	@Test
	public void listsNeedLogin() throws Exception {
		for (Class<? extends Activity> screen : Arrays.asList(UserAppointmenActivity.class, UserBargainActivity.class,
				UserRemindActivity.class, UserCollectionActivity.class, UserBrowseActivity.class)) {
			Activity a = Robolectric.buildActivity(screen).setup().get();
			// The login screen must be the next started activity, and the list screen finishes
			// instead of loading.
			assertEquals(UserLoginActivity.class.getName(), nextStarted(a).getComponent().getClassName());
			assertTrue(a.isFinishing());
		}
	}

	/** Deleting with nothing chosen (none tapped, one tapped twice, or chosen on the other tab) asks for a choice. */
	@Test
	public void deletingNothingAsksForAChoice() throws Exception {
		login("13806060024");
		for (String carId : new String[] {"12", "33"}) post("/api/car/add_favour", "car_id", carId);
		UserCollectionActivity a = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
		waitUntil(() -> titles(a).size() == 1);
		// Enters edit mode without choosing any row.
		a.findViewById(R.id.btn_right).performClick();
		a.findViewById(R.id.tv_edit_submit).performClick();
		assertEquals("请选择要取消记录", ShadowToast.getTextOfLatestToast());
		// A second tap on the same row deselects it, so the count returns to zero.
		row(a, 0).performClick();
		row(a, 0).performClick();
		assertEquals("已选0条", text(a, R.id.tv_edit_num));
		// Clears the earlier toast of the same text, so the next assertion sees a new one.
		ShadowToast.reset();
		a.findViewById(R.id.tv_edit_submit).performClick();
		assertEquals("请选择要取消记录", ShadowToast.getTextOfLatestToast());
		// Selects a row, then switches tab; the selection must not survive the return to the first
		// tab.
		row(a, 0).performClick();
		List<Integer> reselected = new ArrayList<>();
		((LineTab) a.findViewById(R.id.tab)).setOnTabReselectedListener(reselected::add);
		switchTab(a, 1);
		switchTab(a, 0);
		switchTab(a, 0);
		assertEquals(Arrays.asList(0), reselected); // only a tap on the current tab reselects it
		// Re-enters edit mode after the tab switch left it; submitting must again find nothing
		// chosen.
		a.findViewById(R.id.btn_right).performClick();
		ShadowToast.reset();
		a.findViewById(R.id.tv_edit_submit).performClick();
		assertEquals("请选择要取消记录", ShadowToast.getTextOfLatestToast());
		// Nothing was deleted by any of the three submits.
		assertEquals(1, titles(a).size());
	}

	/**
	 * No history at all is told; pages append on pull-up until an empty one ends the list; pull-down restarts,
	 * also after a failed one.
	 */
	@Test
	public void pagingAndItsEnd() throws Exception {
		login("13806060025");
		UserBrowseActivity a = Robolectric.buildActivity(UserBrowseActivity.class).setup().get();
		// A fresh account has no history, which is reported by toast.
		waitUntil(() -> "没有找到记录".equals(ShadowToast.getTextOfLatestToast()));
		browse(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
		pullDown(a);
		// Twelve records load as a first page of 10; a pull-up appends the remaining 2.
		waitUntil(() -> titles(a).size() == 10);
		pullUp(a);
		waitUntil(() -> titles(a).size() == 12);
		pullUp(a);
		// A third pull-up gets an empty page, and the footer reports the end without changing the
		// rows.
		waitUntil(() -> shown(a, "没有更多数据"));
		assertEquals(12, titles(a).size());
		setOnline(false); // a failed refresh ends its indicator, so the next pull reloads
		pullDown(a);
		waitForToast("网络不可用，请检查网络连接");
		setOnline(true);
		pullDown(a);
		// A successful pull-down goes back to the first page of 10 and clears the end-of-list
		// footer.
		waitUntil(() -> titles(a).size() == 10 && !shown(a, "没有更多数据"));
		// The reloaded first page must not repeat any title.
		assertEquals(10, new HashSet<>(titles(a)).size());
	}

	// ---- helpers ----

	/**
	 * The two tabs show their server rows; editing the first tab, choosing rows shows the count and deleting
	 * them reloads the tab without them; switching tab leaves edit mode.
	 */
	private static void checkTabs(Activity a, int first, int second) throws Exception {
		waitUntil(() -> titles(a).size() == first);
		List<String> left = titles(a);
		// More than two rows means rows 0 and 2 are deleted, otherwise row 0 alone; e.g. three
		// rows A, B, C leave only B.
		int[] rows = first > 2 ? new int[] {0, 2} : new int[] {0};
		deleteRows(a, rows);
		// Removes by index from the highest down, so earlier removals don't shift later ones: rows
		// {0, 2} on [A, B, C] remove C, then A.
		for (int i = rows.length - 1; i >= 0; i--) left.remove(rows[i]);
		assertEquals(left, titles(a));
		// Enters edit mode again, so the tab switch below must be what leaves it.
		a.findViewById(R.id.btn_right).performClick();
		switchTab(a, 1);
		assertEquals("编辑", text(a, R.id.btn_right));
		assertEquals(View.GONE, a.findViewById(R.id.layout_edit).getVisibility());
		waitUntil(() -> titles(a).size() == second);
	}

	private static void deleteRows(Activity a, int... rows) throws Exception {
		// The count before deleting sets the size the reload must reach.
		int count = titles(a).size();
		TextView edit = a.findViewById(R.id.btn_right);
		edit.performClick();
		assertEquals("完成", edit.getText().toString());
		assertEquals(View.VISIBLE, a.findViewById(R.id.layout_edit).getVisibility());
		// Each tap on a row's view toggles that row's selection; the label then shows how many are
		// chosen.
		for (int row : rows) row(a, row).performClick();
		assertEquals("已选" + rows.length + "条", text(a, R.id.tv_edit_num));
		a.findViewById(R.id.tv_edit_submit).performClick();
		// Deleting reloads the list; the wait ends when it is smaller by the number of chosen
		// rows.
		waitUntil(() -> titles(a).size() == count - rows.length);
		// A finished delete leaves edit mode and resets the chosen count.
		assertEquals("编辑", edit.getText().toString());
		assertEquals(View.GONE, a.findViewById(R.id.layout_edit).getVisibility());
		assertEquals("已选0条", text(a, R.id.tv_edit_num));
	}

	/** Starts the app (the splash registers push, whose token the login sends), then logs in. */
	private static void login(String phone) throws Exception {
		Robolectric.buildActivity(LoadingActivity.class).setup();
		loginAs(phone);
		// Clears the login's toasts so later toast checks don't match them.
		ShadowToast.reset();
	}

	/** Test setup: a form POST, with the logged-in common params, to an endpoint the app calls. */
	private static void post(String path, String... keysAndValues) throws Exception {
		Map<String, String> params = RequestParams.getCommonParams();
		// Arguments come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException
		// on the missing value.
		for (int i = 0; i < keysAndValues.length; i += 2) params.put(keysAndValues[i], keysAndValues[i + 1]);
		HttpURLConnection http = (HttpURLConnection) new URL(ApiUrls.HOST + path).openConnection();
		// Asking for output makes HttpURLConnection send a POST instead of a GET.
		http.setDoOutput(true);
		try (OutputStream out = http.getOutputStream()) {
			// The body is the form-encoded query built from the merged params.
			out.write(ParamsUtils.buildQuery(params).getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, http.getResponseCode());
		// The response body is opened and closed after the status check, completing the exchange.
		http.getInputStream().close();
	}

	/** Test setup: fetches the cars' detail pages as CarDetailActivity loads them, which records the history. */
	private static void browse(int... carIds) throws Exception {
		for (int id : carIds) {
			// The common params go on the query string of the page URL.
			String url = RequestParams.appendQuery(ApiUrls.HOST + "/h5/car/" + id + ".html", RequestParams.getCommonParams());
			try (InputStream in = new URL(url).openStream()) {
				// The whole body is read so the request runs to completion before the next car.
				in.readAllBytes();
			}
		}
	}

	private static PullToRefreshListView refreshView(Activity a) {
		ViewPager pager = a.findViewById(R.id.viewPager);
		// Tabbed screens keep one list per pager page, so the list is looked up in the view of the
		// current item's fragment.
		View root = pager == null ? a.getWindow().getDecorView()
				: ((FragmentPagerAdapter) pager.getAdapter()).getItem(pager.getCurrentItem()).getView();
		return root.findViewById(R.id.lv);
	}

	private static ListView list(Activity a) {
		return refreshView(a).getListView();
	}

	/** The row at the position, as the list shows it. */
	private static View row(Activity a, int position) {
		ListView list = list(a);
		// No view is passed for recycling, so each call binds a new row view to the adapter's
		// current data at that position.
		return list.getAdapter().getView(position, null, list);
	}

	private static List<String> titles(Activity a) {
		List<String> titles = new ArrayList<>();
		ListView list = list(a);
		// Footer positions are left out, so the load-more footer never counts as a record.
		for (int i = 0; i < list.getCount() - list.getFooterViewsCount(); i++) {
			titles.add(((TextView) row(a, i).findViewById(R.id.tv_title)).getText().toString());
		}
		return titles;
	}

	/** The list's footer shows the text. */
	private static boolean shown(Activity a, String text) {
		ListView list = list(a);
		// The last adapter position is the footer, whose texts are searched.
		return texts(list.getAdapter().getView(list.getCount() - 1, null, list)).contains(text);
	}

	/**
	 * The tab strip's first child holds one clickable view per tab, indexed as the tabs are.
	 */
	private static void switchTab(Activity a, int tab) {
		((ViewGroup) ((ViewGroup) a.findViewById(R.id.tab)).getChildAt(0)).getChildAt(tab).performClick();
	}

	private static void pullDown(Activity a) throws Exception {
		// The list must first reach its top, within 20 tries, or no pull-down can start.
		assertTrue(scrollToEnd(list(a), -1, 20));
		// Drags from y 0 through 100 and 400 down to 700, so the drag goes downward from the top.
		drag(refreshView(a), 0, 100, 400, 700);
	}

	private static void pullUp(Activity a) throws Exception {
		// The list must reach its bottom, within 20 tries, before the upward drag.
		assertTrue(scrollToEnd(list(a), 1, 20));
		// With only two points the drag is a DOWN at 600 and an UP at 100, with no MOVE in
		// between.
		drag(refreshView(a), 600, 100);
	}

	private static void drag(View view, float... ys) {
		// All events share one down time. Event times step by 50 ms at a fixed x of 50: for {0,
		// 100, 400, 700} that is DOWN at t, MOVE at t+50 and t+100, UP at t+150.
		long t = SystemClock.uptimeMillis();
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			touch(view, action, 50, ys[i], t, t + i * 50);
		}
	}
}
