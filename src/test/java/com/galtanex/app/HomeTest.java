/*
 * Drives the home tab of the main screen under Robolectric: banner, pull-to-refresh, hot-brand
 * strip, shortcut buttons, city picker and search screen with its history. Each test gets a fresh
 * MainActivity from home(), taps a view, then reads the outcome back through buyTab, rows and
 * chips. The city list and the search screen return results, so each is built from the intent that
 * main started, acted on until it finishes, and its result is handed back to main with
 * receiveResult. history() builds a new SearchActivity on every call, so the history it reads must
 * outlive the screens that wrote it.
 */
package com.galtanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.activity.App;
import com.galtanex.app.activity.CityListActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.SearchActivity;
import com.galtanex.app.activity.SoldSettingActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.entity.TagBean;
import com.galtanex.app.util.CacheUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The home feed, hot brands, home shortcuts, city choice and search. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends AppTestBase {

	@Test
	public void homeFeed_bannerAutoScrollsTapOpensSlideAndPullDownReloadsWithoutDuplicates() throws Exception {
		MainActivity main = home();
		ListView list = main.findViewById(R.id.lv);
		// These rows are captured before the banner and refresh steps so that the last assertion
		// can check the list was reloaded in place.
		List<String> rows = rows(list);
		// rows() skips header and footer views, so this counts data rows only.
		assertEquals(10, rows.size());

		ViewGroup dots = main.findViewById(R.id.BannerView_mSlideIndicator);
		// One indicator dot per banner slide, so the banner holds three slides.
		assertEquals(3, dots.getChildCount());
		ViewPager pager = main.findViewById(R.id.BannerView_mInfiniteViewPager);
		// Polls in steps of 200 ms of looper time, for at most 30 steps or 6 simulated seconds,
		// until the banner advances on its own from slide 0 to slide 1. It re-lays out between
		// steps so the pager can settle on the new page.
		for (int i = 0; i < 30 && pager.getCurrentItem() != 1; i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
			layout(main);
		}
		assertEquals(1, pager.getCurrentItem());
		// The indicator follows the page: the second dot now shows the circle_red drawable.
		assertEquals(R.mipmap.circle_red, shadowOf(((ImageView) dots.getChildAt(1)).getDrawable()).getCreatedFromResId());
		// slide() finds the page by its Integer tag rather than by child index, because the
		// pager's child order need not match page positions.
		slide(pager, 1).performClick();
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		assertTrue(web.getStringExtra("url").endsWith("/h5/guarantee.html"));

		View refresh = main.findViewById(R.id.FrgmentHome_mPullToTefreshLisView);
		// The refresh view's first child is its header label, whose text and height show the
		// refresh state.
		TextView header = (TextView) ((ViewGroup) refresh).getChildAt(0);
		// A 300 px pull: drag() sends moves at y = 10, 30, … 310, which is 16 move events, before
		// lifting.
		drag(refresh, 300);
		assertEquals("正在刷新...", header.getText().toString());
		// The refresh is over once the header has collapsed to height 0.
		waitUntil(() -> header.getLayoutParams().height == 0);
		// The same rows in the same order show that the reload replaced the list rather than
		// appending to it.
		assertEquals(rows, rows(list));
	}

	@Test
	public void hotBrands_cachedFillTheStripAndTapOpensBuyTabFilteredByBrand() throws Exception {
		MainActivity main = home();
		// The hot-brand answer must already be cached under "carbrand"/"data" by the time home()
		// returns.
		assertTrue(CacheUtil.getString("carbrand", "data").contains("hot_brand_list"));
		GridView strip = main.findViewById(R.id.gv_home_cars);
		List<String> brands = new ArrayList<>();
		collectTexts(strip, brands);
		assertEquals(Arrays.asList("奥迪", "宝马", "比亚迪", "大众", "丰田", "五菱"), brands);
		// Child 1 is the second cell, 宝马, in the order asserted above.
		strip.getChildAt(1).performClick();
		List<String> found = buyTab(main);
		// The brand comes through as a filter chip, and every row found must begin with that
		// brand's name.
		assertTrue(chips(main).contains("宝马"));
		for (String row : found) {
			assertTrue(row, row.startsWith("宝马"));
		}
	}

	@Test
	public void homeShortcuts_priceKeywordServicesAndFooter() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.tv_home_price1).performClick();
		buyTab(main);
		// The price shortcut sets exactly one chip.
		assertEquals(Arrays.asList("3万以下"), chips(main));
		for (String row : rows(main.findViewById(R.id.lv))) {
			// Each row needs a price of 0.00 to 2.99 万 right after "公里 ". For example, "… 2.5万公里
			// 2.80万 …" passes, while 3.10万 or 12.00万 fails because only one digit from 0 to 2 may
			// precede the point.
			assertTrue(row, row.matches(".*公里 [0-2]\\.\\d\\d万 .*"));
		}
		// buyTab() leaves main on the buy tab, so a new home screen is built for the next
		// shortcut.
		main = home();
		main.findViewById(R.id.tv_home_car3).performClick();
		for (String row : buyTab(main)) {
			assertTrue(row, row.contains("SUV"));
		}
		assertEquals(Arrays.asList("SUV"), chips(main));

		main = home();
		main.findViewById(R.id.tv_home_service1).performClick();
		Intent web = nextStarted(main);
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// Each service shortcut opens its own target: two open web pages with fixed URLs and one
		// opens the sold-setting screen.
		assertEquals(ApiUrls.CAR_SCHOOL_URL, web.getStringExtra("url"));
		main.findViewById(R.id.tv_home_service3).performClick();
		assertEquals(ApiUrls.GUARANTEE_URL, nextStarted(main).getStringExtra("url"));
		main.findViewById(R.id.tv_home_service4).performClick();
		assertEquals(SoldSettingActivity.class.getName(), nextStarted(main).getComponent().getClassName());
		main.findViewById(R.id.tv_home_service2).performClick();
		// This service shortcut switches to the buy tab with no filter, so all 10 rows show.
		assertEquals(10, buyTab(main).size());
		main = home();
		main.findViewById(R.id.layout_more).performClick();
		assertEquals(10, buyTab(main).size());
	}

	@Test
	public void city_groupedListSideIndexLocatedCityAndChoiceKept() throws Exception {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// GPS is enabled before home() builds the screen, so the app can register for location
		// updates at start-up.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		MainActivity main = home();
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(120.2);
		fix.setLatitude(30.3);
		fix.setTime(System.currentTimeMillis());
		// This fix, at longitude 120.2 and latitude 30.3, is the one that the city list later
		// shows as 杭州.
		shadowOf(lm).simulateLocation(fix);
		main.findViewById(R.id.tv_home_location).performClick();
		Intent open = nextStarted(main);
		// The city list is built from the intent main started, so it gets whatever extras main put
		// there.
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class, open).setup().get();
		ListView list = cities.findViewById(R.id.lv_city);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		// A 300 px tall layout keeps only a few rows on screen, so after the index jump the first
		// visible row is the row that was jumped to.
		layout(cities, 480, 300);
		assertEquals("杭州", ((TextView) cities.findViewById(R.id.tv_location)).getText().toString());
		// rows() joins each row's texts. The first city in a letter group carries its initial ("C
		// 成都"), while later cities in that group ("重庆") carry none.
		assertEquals(Arrays.asList("B 北京", "C 成都", "重庆", "G 广州", "H 杭州", "N 南京", "S 上海", "深圳", "T 天津",
				"W 武汉", "X 西安"), rows(list));
		View index = cities.findViewById(R.id.sideIndexBar);
		// The side index lists "全" followed by the nine initials of the groups, ten entries in
		// all.
		String letters = "全BCGHNSTWX";
		// The touch lands in the middle of the slot for S (index 6): y = 6.5 × height / 10, so a
		// 300 px bar gives y = 195.
		touch(index, MotionEvent.ACTION_DOWN, 10, (letters.indexOf('S') + 0.5f) * index.getHeight() / letters.length());
		touch(index, MotionEvent.ACTION_UP, 10, 0);
		layout(cities, 480, 300);
		// After the jump, 上海 with initial S is the top visible row, and it is clicked at its own
		// adapter position.
		int first = list.getFirstVisiblePosition();
		View shanghai = list.getChildAt(0);
		assertEquals("上海", ((TextView) shanghai.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("S", ((TextView) shanghai.findViewById(R.id.tv_initial)).getText().toString());
		list.performItemClick(shanghai, first, first);
		assertTrue(cities.isFinishing());

		// The city list's result is handed back to main by hand, as if the started screen had
		// returned.
		shadowOf(main).receiveResult(open, shadowOf(cities).getResultCode(), shadowOf(cities).getResultIntent());
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_home_location)).getText().toString());
		// Picking 上海 stores city id "2" in App's current city.
		assertEquals("2", App.getCity().getCityId());
		main.findViewById(R.id.MainFragment_BuyTab).performClick();
		List<String> found = buyTab(main);
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_city)).getText().toString());
		// Both the buy tab and a newly built home screen are narrowed to the chosen city's three
		// cars.
		assertEquals(found.toString(), 3, found.size());
		main = home();
		assertEquals("上海", ((TextView) main.findViewById(R.id.tv_home_location)).getText().toString());
		List<String> recommended = rows(main.findViewById(R.id.lv));
		assertEquals(recommended.toString(), 3, recommended.size());
		assertTrue(recommended.get(0).startsWith("宝马Z4"));
	}

	@Test
	public void search_keywordComesBackAsBuyTabChipAndIntoHistory() throws Exception {
		MainActivity main = home();
		main.findViewById(R.id.iv_home_search).performClick();
		Intent open = nextStarted(main);
		assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, open).setup().get();
		GridView hot = search.findViewById(R.id.gv_search_hot);
		assertEquals(9, hot.getAdapter().getCount());
		EditText edit = search.findViewById(R.id.et_search);
		// The blanks around the keyword are trimmed: the chip and the history both read just "宝马".
		edit.setText(" 宝马 ");
		// The keyboard's search action submits the keyword just as the search button does.
		edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertTrue(search.isFinishing());
		shadowOf(main).receiveResult(open, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		for (String row : buyTab(main)) {
			assertTrue(row, row.contains("宝马"));
		}
		assertEquals(Arrays.asList("宝马"), chips(main));
		assertEquals(Arrays.asList("宝马"), history());
	}

	@Test
	public void searchHistory_newestFirstNoRepeatsAtMostTenClearableAndEmptyInputIgnored() throws Exception {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("   ");
		search.findViewById(R.id.iv_search).performClick();
		assertFalse(search.isFinishing());
		assertTrue(history().isEmpty());

		// Eleven submissions with "一" given twice. A repeat moves to the front instead of adding
		// an entry, so ten distinct keys remain, newest first, with "二" oldest.
		String[] keys = {"一", "二", "一", "三", "四", "五", "六", "七", "八", "九", "十"};
		for (String key : keys) {
			// A fresh search screen is built for each key, because a submit finishes the screen.
			SearchActivity s = Robolectric.buildActivity(SearchActivity.class).setup().get();
			((EditText) s.findViewById(R.id.et_search)).setText(key);
			s.findViewById(R.id.iv_search).performClick();
		}
		assertEquals(Arrays.asList("十", "九", "八", "七", "六", "五", "四", "三", "一", "二"), history());
		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		GridView hot = search.findViewById(R.id.gv_search_hot);
		// Hot tag 0 is 大众. It comes back as a TagBean under "keyword" and enters the history at
		// the front, which pushes out the oldest entry, "二", to keep ten.
		hot.performItemClick(null, 0, 0);
		assertEquals("大众", ((TagBean) shadowOf(search).getResultIntent()
				.getSerializableExtra("keyword")).getTagValue());
		assertEquals(Arrays.asList("大众", "十", "九", "八", "七", "六", "五", "四", "三", "一"), history());

		search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		View clear = search.findViewById(R.id.tv_history_clear);
		// Clearing empties the history and hides the clear button.
		clear.performClick();
		assertEquals(View.GONE, clear.getVisibility());
		assertTrue(history().isEmpty());
	}

	@Test
	public void cityList_withoutFixNoLocatedCityToPick() throws Exception {
		CityListActivity cities = Robolectric.buildActivity(CityListActivity.class).setup().get();
		ListView list = cities.findViewById(R.id.lv_city);
		waitUntil(() -> list.getVisibility() == View.VISIBLE);
		TextView located = cities.findViewById(R.id.tv_location);
		// No fix was simulated, so the located-city label keeps its placeholder and tapping it
		// does not pick a city.
		assertEquals("正在定位", located.getText().toString());
		located.performClick();
		assertFalse(cities.isFinishing());
	}

	// ---- helpers ----

	/** A fresh main screen, once the home tab shows its recommended cars and hot brands. */
	private MainActivity home() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Lays out on every poll so that views filled in later get built. The adapter count
		// includes any header and footer views (rows() skips them), so the wait asks for more than
		// two entries rather than any.
		waitUntil(() -> {
			layout(main);
			ListView list = main.findViewById(R.id.lv);
			GridView strip = main.findViewById(R.id.gv_home_cars);
			return list != null && strip != null && strip.getChildCount() > 0 && list.getAdapter().getCount() > 2;
		});
		return main;
	}

	/** Waits for the buy tab's list and returns its rows. */
	private List<String> buyTab(MainActivity main) throws Exception {
		waitUntil(() -> {
			layout(main);
			// The buy tab is known to be in the tree once lv_car can be found. Rows come from the
			// list found under R.id.lv once that list has data rows.
			return main.findViewById(R.id.lv_car) != null && !rows(main.findViewById(R.id.lv)).isEmpty();
		});
		return rows(main.findViewById(R.id.lv));
	}

	private static List<String> chips(Activity activity) {
		// Chips are the texts of the filter tags shown in layout_tags.
		return texts(activity.findViewById(R.id.layout_tags));
	}

	/** Each data row's texts joined by blanks. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<>();
		ListAdapter adapter = list.getAdapter();
		// Skips headers at the start and footers at the end. For example, with 1 header, 10 rows
		// and 1 footer, the count is 12 and i runs from 1 to 10.
		for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row view, so reading does
			// not depend on which rows are on screen.
			rows.add(String.join(" ", texts(adapter.getView(i, null, list))));
		}
		return rows;
	}

	private List<String> history() {
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
		List<String> keys = new ArrayList<>();
		ListView list = search.findViewById(R.id.lv_search_history);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			collectTexts(list.getAdapter().getView(i, null, list), keys);
		}
		return keys;
	}

	private static View slide(ViewGroup pager, int position) {
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Comparing against an Integer works when the tag is null or of another type: such
			// pages are simply skipped.
			if (Integer.valueOf(position).equals(pager.getChildAt(i).getTag())) {
				return pager.getChildAt(i);
			}
		}
		// The test fails and names the page position that no child carried.
		throw new AssertionError("no page " + position);
	}

	/** A finger put down at the top of the view and drawn down by the given distance, then lifted. */
	private static void drag(View view, int distance) {
		touch(view, MotionEvent.ACTION_DOWN, 10, 10);
		for (int y = 10; y <= 10 + distance; y += 20) {
			touch(view, MotionEvent.ACTION_MOVE, 10, y);
		}
		touch(view, MotionEvent.ACTION_UP, 10, 10 + distance);
	}
}
