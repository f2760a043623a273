package com.galtanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Matrix;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galtanex.app.activity.CarBrandActivity;
import com.galtanex.app.activity.FilterActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.adapter.CarGridAdapter;
import com.galtanex.app.adapter.SearchCarAdapter;
import com.galtanex.app.ui.refresh.PullToRefreshListView;
import com.galtanex.app.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

/** The buy tab: its list, paging, sort, price, brand and advanced filters. */
@RunWith(RobolectricTestRunner.class)
public class BuyCarTest extends AppTestBase {

	// ---- the features ----

	@Test
	public void buyList_pagesEndSwitchesAndBottomBar() throws Exception {
		Activity main = openBuyTab();
		List<String> first = column(main, R.id.tv_title);
		// A page holds 10 cars.
		assertEquals(10, first.size());

		pull(main, false);
		// Pages add 10, then 10, then 8 for 28 in all; the next pull only shows the no-more
		// footer.
		waitUntil(() -> rows(main) == 20);
		List<String> two = column(main, R.id.tv_title);
		// The second page follows the first unchanged, and no title repeats.
		assertEquals(first, two.subList(0, 10));
		assertEquals(20, new HashSet<>(two).size());
		pull(main, false);
		waitUntil(() -> rows(main) == 28);
		pull(main, false);
		View noMore = lastFooterText(main);
		waitUntil(() -> noMore.getVisibility() == View.VISIBLE);
		pull(main, false);
		assertEquals(View.VISIBLE, noMore.getVisibility()); // no further load started
		setOnline(false); // a failed refresh ends its indicator, so the next pull reloads
		pull(main, true);
		waitForToast("网络不可用，请检查网络连接");
		setOnline(true);
		pull(main, true);
		// A refresh goes back to the first 10 cars, in the same order.
		waitUntil(() -> rows(main) == 10);
		assertEquals(first, column(main, R.id.tv_title));

		// list and grid over the same cars
		main.findViewById(R.id.btn_list_style).performClick();
		assertTrue(adapter(main) instanceof CarGridAdapter);
		// Grid rows carry tv_title too, so column reads both styles.
		assertEquals(first, column(main, R.id.tv_title));
		main.findViewById(R.id.btn_list_style).performClick();
		assertTrue(adapter(main) instanceof SearchCarAdapter);

		// the two price displays
		assertTrue(column(main, R.id.tv_price1).get(0).endsWith("万"));
		main.findViewById(R.id.tv_price_three).performClick();
		assertTrue(column(main, R.id.tv_price1).get(0).startsWith("首付"));
		main.findViewById(R.id.tv_price_all).performClick();
		assertFalse(column(main, R.id.tv_price1).get(0).startsWith("首付"));

		// the bottom bar slides away on scrolling down and back on scrolling up
		View bar = main.findViewById(R.id.layout_bottom);
		idle(400);
		scrollToEnd(list(main).getListView(), 1, 50);
		idle(400);
		// A positive Y translation means the bar has moved down.
		assertTrue(slideEnd(bar) > 0);
		scrollToEnd(list(main).getListView(), -1, 50);
		idle(400);
		assertEquals(0, slideEnd(bar), 0);
	}

	@Test
	public void sort_orderPopupSetsOrderAndReloads() throws Exception {
		Activity main = openBuyTab();
		main.findViewById(R.id.tv_orderby).performClick();
		click(popup().getContentView(), "价格最高");
		waitUntil(() -> prices(main).get(0) == 39.8);
		assertEquals("价格最高", ((TextView) main.findViewById(R.id.tv_orderby)).getText().toString());
		pull(main, false);
		waitUntil(() -> rows(main) == 20);
		// The order holds across both pages.
		List<Double> prices = prices(main), sorted = new ArrayList<>(prices);
		sorted.sort(Collections.reverseOrder());
		assertEquals(sorted, prices);
	}

	@Test
	public void price_optionsAndSliderSetThePriceFilter() throws Exception {
		Activity main = openBuyTab();
		main.findViewById(R.id.tv_car_price).performClick();
		View content = popup().getContentView();
		pickTag((GridView) content.findViewById(R.id.gv_price), "10-15万");
		idle(300);
		waitForList(main, 2, "10-15万");
		for (double price : prices(main)) {
			// Lower bound included, upper bound excluded.
			assertTrue(price >= 10 && price < 15);
		}

		main.findViewById(R.id.tv_car_price).performClick();
		idle(100);
		// Reuses the first opening's content view, so the popup must show the same view each time.
		View seekBar = content.findViewById(R.id.seekBar);
		// Positions are on the 0-100 slider scale, not in 万; the chip shows the price they map to.
		slide(seekBar, 0, 21);
		slide(seekBar, 100, 41);
		content.findViewById(R.id.tv_price_sure).performClick();
		waitForList(main, 8, "10-21万");
		for (double price : prices(main)) {
			// Here the upper bound is included.
			assertTrue(price >= 10 && price <= 21);
		}

		// the left thumb just above zero keeps the upper bound
		main.findViewById(R.id.tv_car_price).performClick();
		idle(100);
		slide(seekBar, 21, 1);
		content.findViewById(R.id.tv_price_sure).performClick();
		waitForList(main, 10, "21万以下");
		for (double price : prices(main)) {
			assertTrue(price <= 21);
		}
	}

	@Test
	public void brandAndSeries_fromTheCachedBrandsAndTheSeriesPopup() throws Exception {
		Activity main = openBuyTab();
		Activity brands = openForResult(main, R.id.tv_car_brand, CarBrandActivity.class);
		GridView hot = brands.findViewById(R.id.gv_hot);
		assertEquals(Arrays.asList("奥迪", "宝马", "比亚迪", "大众", "丰田", "五菱"), texts(hot, R.id.tv_name));
		ListView lv = brands.findViewById(R.id.lv_brand);
		List<String> initials = new ArrayList<>();
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			TextView initial = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_initial);
			if (initial.getVisibility() == View.VISIBLE) {
				initials.add(initial.getText().toString());
			}
		}
		assertEquals(Arrays.asList("A", "B", "D", "F", "W", "X"), initials);
		// the side index "热※ABDFWX": F jumps to 丰田, the first brand under F
		View side = brands.findViewById(R.id.sideIndexBar);
		// The side index has 8 entries ("热※ABDFWX"). F is the sixth, so its centre lies at 5.5/8
		// of the height.
		touch(side, MotionEvent.ACTION_DOWN, side.getWidth() / 2f, side.getHeight() * 5.5f / 8);
		touch(side, MotionEvent.ACTION_UP, side.getWidth() / 2f, side.getHeight() * 5.5f / 8);
		idle(100);
		assertEquals("丰田", text(lv.getAdapter().getView(lv.getSelectedItemPosition(), null, lv), R.id.tv_name));

		// a hot brand opens its series popup; a series comes back as brand and series
		hot.performItemClick(null, 3, 0);
		pickSeries("大众", "朗逸");
		deliver(main, brands);
		waitForList(main, 2, "大众", "朗逸");

		// a brand row and 不限车系: the brand alone
		brands = openForResult(main, R.id.tv_car_brand, CarBrandActivity.class);
		lv = brands.findViewById(R.id.lv_brand);
		// texts puts "" for rows without a name, so the index is the adapter position.
		lv.performItemClick(null, texts(lv, R.id.tv_name).indexOf("大众"), 0);
		pickSeries("大众", null);
		deliver(main, brands);
		waitForList(main, 4, "大众");

		// 不限品牌: no brand filter
		brands = openForResult(main, R.id.tv_car_brand, CarBrandActivity.class);
		click(brands.getWindow().getDecorView(), "不限品牌");
		deliver(main, brands);
		waitForList(main, 10);
	}

	@Test
	public void advancedFilter_countsSubmitsAndResets() throws Exception {
		Activity main = openBuyTab();
		Activity filter = openForResult(main, R.id.tv_filter, FilterActivity.class);
		// 28 matches with no filter, the same as the 28 rows of the buy list.
		waitForCount(filter, "28");
		pickTag(filter.findViewById(R.id.gv_carType), "SUV");
		waitForCount(filter, "8");
		pickTag(filter.findViewById(R.id.gv_hottype), "准新车");
		waitForCount(filter, "2");
		filter.findViewById(R.id.tv_submit).performClick();
		deliver(main, filter);
		waitForList(main, 2, "SUV", "准新车");

		// reopened with the same choices; 重置 then submit clears them all
		Activity again = openForResult(main, R.id.tv_filter, FilterActivity.class);
		waitForCount(again, "2");
		again.findViewById(R.id.btn_right).performClick();
		waitForCount(again, "28");
		again.findViewById(R.id.tv_submit).performClick();
		deliver(main, again);
		waitForList(main, 10);
	}

	// ---- rules ----

	@Test
	public void chips_noMatchToasts_tapRemovesOne_clearRemovesAll() throws Exception {
		Activity main = openBuyTab();
		Activity filter = openForResult(main, R.id.tv_filter, FilterActivity.class);
		waitForCount(filter, "28"); // each answer shown before the next pick
		pickTag(filter.findViewById(R.id.gv_carType), "SUV");
		waitForCount(filter, "8");
		pickTag(filter.findViewById(R.id.gv_gearbox), "手动");
		// A zero count can still be submitted; the list then shows its no-data state.
		waitForCount(filter, "0");
		filter.findViewById(R.id.tv_submit).performClick();
		deliver(main, filter);
		waitUntil(() -> rows(main) == 0);
		assertEquals("没有找到车辆信息", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nodata).getVisibility());
		assertEquals(Arrays.asList("SUV", "手动"), chips(main));

		// Tapping a chip removes only that filter.
		click(main.findViewById(R.id.layout_tags), "手动");
		waitForList(main, 8, "SUV");
		main.findViewById(R.id.tv_tag_clear).performClick();
		waitForList(main, 10);
	}

	// ---- helpers ----

	private Activity openBuyTab() throws Exception {
		Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The brand cache must be filled before the brand screen can use it.
		waitUntil(() -> !CacheUtil.getString("carbrand", "data").isEmpty());
		main.findViewById(R.id.MainFragment_BuyTab).performClick();
		// The tab builds its list on the click; waits for the first page.
		waitUntil(() -> main.findViewById(R.id.lv_car) != null && rows(main) > 0);
		return main;
	}

	private static PullToRefreshListView list(Activity a) {
		return (PullToRefreshListView) a.findViewById(R.id.lv_car);
	}

	private static ListAdapter adapter(Activity a) {
		return ((HeaderViewListAdapter) list(a).getListView().getAdapter()).getWrappedAdapter();
	}

	private static int rows(Activity a) {
		return adapter(a).getCount();
	}

	/** The text of the given view in every row the list shows. */
	private static List<String> column(Activity a, int id) {
		List<String> out = new ArrayList<>();
		ListView lv = list(a).getListView();
		for (int i = 0; i < rows(a); i++) {
			out.add(((TextView) adapter(a).getView(i, null, lv).findViewById(id)).getText().toString());
		}
		return out;
	}

	private static View lastFooterText(Activity a) {
		ListView lv = list(a).getListView();
		// The footer's first child is the no-more text.
		return ((ViewGroup) lv.getAdapter().getView(lv.getAdapter().getCount() - 1, null, lv)).getChildAt(0);
	}

	/** A finger pulls the list down at its top (refresh) or pushes it up at its end (next page). */
	private static void pull(Activity a, boolean down) {
		// The list is scrolled to that end first, because the pull acts only at an end.
		scrollToEnd(list(a).getListView(), down ? -1 : 1, 50);
		View view = list(a);
		// 290 px in 5 steps of 58 px.
		float from = down ? 10 : 300, to = down ? 300 : 10;
		touch(view, MotionEvent.ACTION_DOWN, 50, from);
		for (int i = 1; i <= 5; i++) {
			touch(view, MotionEvent.ACTION_MOVE, 50, from + (to - from) * i / 5);
		}
		touch(view, MotionEvent.ACTION_UP, 50, to);
	}

	/** Drags a slider thumb from one value (0-100) to another. */
	private static void slide(View seekBar, float from, float to) {
		// Assumes a thumb radius of 12 dp. The track runs from padding + r to width - padding - r.
		// At density 1, no padding and width 224, value 50 lands at x = 12 + 200 × 0.5 = 112.
		float r = 12 * seekBar.getResources().getDisplayMetrics().density;
		float start = seekBar.getPaddingLeft() + r, end = seekBar.getWidth() - seekBar.getPaddingRight() - r;
		float y = seekBar.getHeight() / 2f;
		touch(seekBar, MotionEvent.ACTION_DOWN, start + (end - start) * from / 100, y);
		touch(seekBar, MotionEvent.ACTION_MOVE, start + (end - start) * to / 100, y);
		touch(seekBar, MotionEvent.ACTION_UP, start + (end - start) * to / 100, y);
	}

	private static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Taps the view showing this text. */
	private static void click(View root, String text) {
		List<View> found = new ArrayList<>();
		// FIND_VIEWS_WITH_TEXT matches parts of the text and ignores case; the equals check below
		// keeps only an exact match.
		root.findViewsWithText((ArrayList<View>) found, text, View.FIND_VIEWS_WITH_TEXT);
		for (View view : found) {
			if (((TextView) view).getText().toString().equals(text)) {
				view.performClick();
				return;
			}
		}
		throw new AssertionError("no " + text);
	}

	/** The text of the given view in every item of the adapter view. */
	private static List<String> texts(AdapterView<?> view, int id) {
		List<String> out = new ArrayList<>();
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			TextView text = view.getAdapter().getView(i, null, view).findViewById(id);
			out.add(text == null ? "" : text.getText().toString());
		}
		return out;
	}

	/** Taps the tag with this name in a tag grid. */
	private static void pickTag(GridView grid, String name) {
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			View item = grid.getAdapter().getView(i, null, grid);
			View tag = item.findViewById(R.id.tv_tag);
			if (((TextView) tag).getText().toString().equals(name)) {
				(tag.hasOnClickListeners() ? tag : item).performClick();
				return;
			}
		}
		throw new AssertionError("no tag " + name);
	}

	/** In the series popup of this brand, taps the series, or 不限车系 for null. */
	private static void pickSeries(String brand, String series) {
		ListView lv = popup().getContentView().findViewById(R.id.lv);
		// Position 0 is the header with the brand and 不限车系; series start at 1.
		View header = lv.getAdapter().getView(0, null, lv);
		assertEquals(brand, text(header, R.id.tv_brand));
		if (series == null) {
			click(header, "不限车系");
			return;
		}
		for (int i = 1; i < lv.getAdapter().getCount(); i++) {
			if (text(lv.getAdapter().getView(i, null, lv), R.id.tv_name).equals(series)) {
				lv.performItemClick(null, i, 0);
				return;
			}
		}
		throw new AssertionError("no series " + series);
	}

	/** Waits until the filter screen shows this match count. */
	private static void waitForCount(Activity filter, String count) throws Exception {
		TextView view = filter.findViewById(R.id.tv_car_count);
		try {
			waitUntil(() -> view.getText().toString().equals(count));
		} catch (AssertionError e) {
			// Fails with the count actually shown.
			throw new AssertionError("count " + view.getText());
		}
	}

	/** Waits until the buy list shows these chips (in any order) and this many rows. */
	private static void waitForList(Activity main, int rows, String... chips) throws Exception {
		try {
			// Compared as sets, so order is ignored and repeated chips collapse.
			waitUntil(() -> new HashSet<>(chips(main)).equals(new HashSet<>(Arrays.asList(chips))) && rows(main) == rows);
		} catch (AssertionError e) {
			throw new AssertionError("chips " + chips(main) + " rows " + rows(main));
		}
	}

	/**
	 * The intent from the last openForResult; deliver hands it back, so each open must be followed
	 * by its own deliver.
	 */
	private Intent requested;

	/** Taps the view and builds the screen it starts for a result. */
	private <T extends Activity> T openForResult(Activity main, int id, Class<T> screen) {
		main.findViewById(id).performClick();
		ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(screen.getName(), next.intent.getComponent().getClassName());
		requested = next.intent;
		// Parcelled so the extras go through a parcel as between real activities; a value that
		// cannot be parcelled fails here.
		return Robolectric.buildActivity(screen, parcelled(next.intent)).setup().get();
	}

	/** Hands the screen's result back to the buy tab that asked for it. */
	private void deliver(Activity main, Activity screen) {
		assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
		shadowOf(main).receiveResult(requested, Activity.RESULT_OK, parcelled(shadowOf(screen).getResultIntent()));
	}

	/** The intent as the system hands it on between activities: written to a parcel and read back. */
	private static Intent parcelled(Intent intent) {
		Parcel parcel = Parcel.obtain();
		intent.writeToParcel(parcel, 0);
		// Rewinds to the start before reading back.
		parcel.setDataPosition(0);
		Intent copy = Intent.CREATOR.createFromParcel(parcel);
		parcel.recycle();
		return copy;
	}

	/** The shown chips, in order. */
	private static List<String> chips(Activity a) {
		List<String> out = new ArrayList<>();
		View tags = a.findViewById(R.id.layout_tags);
		// Chips count only while their bar's parent is shown.
		if (((View) tags.getParent()).getVisibility() == View.VISIBLE) {
			collectTexts(tags, out);
		}
		return out;
	}

	/** The owner prices the list rows show, in 万. */
	private static List<Double> prices(Activity a) {
		List<Double> out = new ArrayList<>();
		for (String price : column(a, R.id.tv_price1)) {
			// "12.5万" becomes 12.5. This works only while rows show the 万 form, not 首付.
			out.add(Double.parseDouble(price.replace("万", "")));
		}
		return out;
	}

	/** How far down the bar is once its slide animation has run. */
	private static float slideEnd(View bar) {
		Animation anim = bar.getAnimation();
		if (anim == null) {
			return 0;
		}
		// Start time 0 and a read at 10000 ms give the end state of any animation shorter than 10
		// s.
		anim.initialize(bar.getWidth(), bar.getHeight(), 1, 1);
		anim.setStartTime(0);
		Transformation t = new Transformation();
		anim.getTransformation(10000, t);
		float[] values = new float[9];
		t.getMatrix().getValues(values);
		return values[Matrix.MTRANS_Y];
	}
}
