/*
 * Robolectric tests of car detail, bargaining, the sell tab, the web page screen, the JavaScript
 * bridge those pages use, and sharing. Screens are reached as a user reaches them. tapHomeCar
 * clicks the first recommended car, and the intent it starts opens CarDetailActivity, whose own
 * started intents open the next screens. Logins started by a notice or a page are completed
 * through login(), and its result is handed back with receiveResult; the JavaScript then evaluated
 * in the web view is checked. checkBridgePage is shared by the sell tab and web page tests and
 * covers the loaded URL, action dispatch, the login callback and the file chooser.
 */
package com.galtanex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galtanex.app.activity.App;
import com.galtanex.app.activity.BargainActivity;
import com.galtanex.app.activity.CarDetailActivity;
import com.galtanex.app.activity.MainActivity;
import com.galtanex.app.activity.SearchActivity;
import com.galtanex.app.activity.UserBargainActivity;
import com.galtanex.app.activity.UserCollectionActivity;
import com.galtanex.app.activity.UserLoginActivity;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.AppInitializer;
import com.galtanex.app.entity.Constants;
import com.galtanex.app.ui.MessageDialog;
import com.galtanex.app.ui.PriceInputDialog;
import com.galtanex.app.util.LoginHelper;
import com.galtanex.app.web.jsbridge.BridgeWebView;
import com.android.volley.RequestQueue;
import com.jaygoo.widget.RangeSeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Car detail, bargain, sell tab, web page screen, server actions and share. */
@RunWith(RobolectricTestRunner.class)
public class WebAndCarTest extends AppTestBase {

	/**
	 * Every login in these tests uses this one account.
	 */
	private static final String PHONE = "13900000414";

	/** Logs in through the login screen as a user does; returns the finished login screen. */
	private static Activity login() throws Exception {
		ActivityController<UserLoginActivity> c = loginAs(PHONE);
		// Drives the login screen to the end of its lifecycle; callers then read its result code
		// and result intent through the shadow.
		c.pause().stop().destroy();
		return c.get();
	}

	/** Taps the first recommended car on the home tab; returns the intent its action started. */
	private static Intent tapHomeCar() throws Exception {
		MainActivity main = startMain(true).get();
		ListView list = main.findViewById(R.id.lv);
		// Waits until the adapter holds at least one row beyond its headers.
		waitUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > list.getHeaderViewsCount());
		// The first position after the headers is the first recommended car.
		list.getAdapter().getView(list.getHeaderViewsCount(), null, list).performClick();
		return nextStarted(main);
	}

	private static CarDetailActivity openCarDetail() throws Exception {
		return Robolectric.buildActivity(CarDetailActivity.class, tapHomeCar()).setup().get();
	}

	private static ShadowWebView web(Activity a) {
		return shadowOf((BridgeWebView) a.findViewById(R.id.webView));
	}

	/**
	 * Presses OK on the latest dialog, which must be a MessageDialog or the cast fails.
	 */
	private static void confirmDialog() {
		((MessageDialog) ShadowDialog.getLatestDialog()).getOkButton().performClick();
	}

	@Test
	public void carDetail() throws Exception {
		Intent action = tapHomeCar();
		assertEquals(CarDetailActivity.class.getName(), action.getComponent().getClassName());
		String title = action.getStringExtra("title");
		CarDetailActivity detail = Robolectric.buildActivity(CarDetailActivity.class, action).setup().get();
		assertEquals(title, ((TextView) detail.findViewById(R.id.tv_title)).getText().toString());
		String url = web(detail).getLastLoadedUrl();
		// The loaded URL is the intent's URL followed by a query that includes the session id.
		assertTrue(url, url.startsWith(action.getStringExtra("url") + "?") && url.contains("sessionId="));
		ShadowActivity shadow = shadowOf(detail);

		// price-drop notice while logged out: login first, the page hears of it, then subscribing works
		detail.findViewById(R.id.layout_notice).performClick();
		confirmDialog();
		// The notice starts the login for a result with the native-login request code.
		ShadowActivity.IntentForResult loginIntent = shadow.getNextStartedActivityForResult();
		assertEquals(UserLoginActivity.class.getName(), loginIntent.intent.getComponent().getClassName());
		assertEquals(Constants.REQUEST_NATIVE_LOGIN, loginIntent.requestCode);
		Activity login = login();
		shadow.receiveResult(loginIntent.intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		// Once the login result is delivered, the page's loginHandler is called with the new
		// session id.
		String js = web(detail).getLastEvaluatedJavascript();
		assertTrue(js, js.contains("loginHandler") && js.contains(LoginHelper.getUserInfo().getSessionId()));
		// Logged in, the same notice now subscribes.
		detail.findViewById(R.id.layout_notice).performClick();
		confirmDialog();
		waitForToast("订阅成功");

		// favourite on: the button shows it and the favourites list has the car; then off
		View favour = detail.findViewById(R.id.btn_favour);
		favour.performClick();
		// The favourite request is asynchronous, so the wait is on the button's selected state.
		waitUntil(favour::isSelected);
		assertEquals("添加收藏成功", ShadowToast.getTextOfLatestToast());
		Activity favourites = Robolectric.buildActivity(UserCollectionActivity.class).setup().get();
		// The favourites list, loaded from the server, must contain this car's title.
		waitUntil(() -> texts(favourites).contains(title));
		favour.performClick();
		waitUntil(() -> !favour.isSelected());

		// consult and appointment numbers are dialled
		detail.findViewById(R.id.layout_advice).performClick();
		// The consult action only opens the dialler with the number; it does not place a call.
		Intent dial = shadow.getNextStartedActivity();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + action.getStringExtra("consult_telephone"), dial.getDataString());
		detail.findViewById(R.id.tv_see_car).performClick();
		assertEquals("tel:" + action.getStringExtra("appointment_telephone"), shadow.getNextStartedActivity().getDataString());

		// the bargain screen for this car
		detail.findViewById(R.id.layout_price_cut).performClick();
		Intent bargain = shadow.getNextStartedActivity();
		assertEquals(BargainActivity.class.getName(), bargain.getComponent().getClassName());
		// The bargain screen gets the same car id as the detail screen.
		assertEquals(action.getStringExtra("car_id"), bargain.getStringExtra("car_id"));

		// back (the key, then the title-bar arrow) steps through the page history first
		web(detail).pushEntryToHistory(url);
		// Two history entries give the web view a page to go back to.
		web(detail).pushEntryToHistory(url + "#photos");
		shadowOf(detail).setIsTaskRoot(false); // opened from the home tab
		// Back goes one step back in the page history, and the screen stays open.
		back(detail);
		assertEquals(1, web(detail).getGoBackInvocations());
		assertFalse(detail.isFinishing());
		// The title-bar arrow then finishes the screen.
		detail.findViewById(R.id.btn_back).performClick();
		assertTrue(detail.isFinishing());
	}

	@Test
	public void bargain() throws Exception {
		CarDetailActivity detail = openCarDetail();
		detail.findViewById(R.id.layout_price_cut).performClick();
		Intent cut = shadowOf(detail).getNextStartedActivity();
		BargainActivity out = Robolectric.buildActivity(BargainActivity.class, cut).setup().get();
		// Logged out, the bargain screen finishes at once and opens the login instead.
		assertTrue(out.isFinishing());
		assertEquals(UserLoginActivity.class.getName(), nextStarted(out).getComponent().getClassName());
		// After this login the same intent opens a working bargain screen.
		login();

		BargainActivity a = Robolectric.buildActivity(BargainActivity.class, cut).setup().get();
		TextView myPrice = a.findViewById(R.id.tv_my_price), chance = a.findViewById(R.id.tv_chance), tips = a.findViewById(R.id.tv_tips);
		// Waits for the car's data before reading prices and tips.
		waitUntil(() -> ((TextView) a.findViewById(R.id.tv_car_name)).length() > 0);
		String ownerPrice = ((TextView) a.findViewById(R.id.tv_price)).getText().toString(), firstTip = tips.getText().toString();
		// The screen starts at the owner's price with a 95% chance.
		assertEquals(ownerPrice, myPrice.getText().toString());
		assertEquals("95%", chance.getText().toString());
		assertFalse(firstTip.isEmpty());
		assertEquals("手动输入价格 >", ((TextView) a.findViewById(R.id.tv_toInput)).getText().toString());
		RangeSeekBar slider = a.findViewById(R.id.seekBar);
		// Setting the slider to 100 leaves the owner's price and the first tip in place.
		slider.setValue(100);
		assertEquals(ownerPrice, myPrice.getText().toString());
		assertEquals(firstTip, tips.getText().toString());
		slider.setValue(50);
		// At 50 the chance reads 62.50%.
		assertEquals("62.50%", chance.getText().toString());
		double mid = Double.parseDouble(myPrice.getText().toString());
		// The price at 50 lies strictly between 85% and 100% of the owner's price; e.g. an owner
		// price of 10 gives a value above 8.5 and below 10.
		assertTrue(mid < Double.parseDouble(ownerPrice) && mid > Double.parseDouble(ownerPrice) * 0.85);
		assertFalse(firstTip.equals(tips.getText().toString()));
		a.findViewById(R.id.btn_bargain).performClick();
		waitForToast("砍价成功");
		// A successful bargain closes the screen.
		assertTrue(a.isFinishing());

		// the manual price: empty asks for one, a rejected one keeps the screen, a typed one is sent
		BargainActivity b = Robolectric.buildActivity(BargainActivity.class, cut).setup().get();
		waitUntil(() -> ((TextView) b.findViewById(R.id.tv_car_name)).length() > 0);
		b.findViewById(R.id.tv_toInput).performClick();
		PriceInputDialog dialog = (PriceInputDialog) ShadowDialog.getLatestDialog();
		dialog.getOkButton().performClick();
		assertEquals("请输入价格", ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.et_dialog_price)).setText("0");
		// A price of 0 is refused with a toast that arrives asynchronously, and the screen stays
		// open.
		dialog.getOkButton().performClick();
		waitForToast("请输入正确的价格");
		assertFalse(b.isFinishing());
		((EditText) dialog.findViewById(R.id.et_dialog_price)).setText("9.5");
		// A valid typed price is sent and closes the screen; the records list shows it with two
		// decimals, e.g. 9.5 as "9.50万".
		dialog.getOkButton().performClick();
		waitUntil(b::isFinishing);
		Activity records = Robolectric.buildActivity(UserBargainActivity.class).setup().get();
		waitUntil(() -> texts(records).contains("9.50万"));
	}

	@Test
	public void sellTab() throws Exception {
		MainActivity main = startMain(true).get();
		main.findViewById(R.id.MainFragment_SaleTab).performClick();
		// The sell page is built asynchronously after the tab is tapped, so the wait is on its
		// progress view appearing.
		waitUntil(() -> main.findViewById(R.id.tv_sale_progress) != null);
		checkBridgePage(main, ApiUrls.SELL_CAR_URL);
		main.findViewById(R.id.tv_sale_progress).performClick();
		Intent progress = shadowOf(main).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), progress.getComponent().getClassName());
		// The progress link opens the web page screen on the sell schedule URL.
		assertEquals(ApiUrls.SELL_SCHEDULE_URL, progress.getStringExtra("url"));
	}

	@Test
	public void webPage() throws Exception {
		// The main screen is started before the page opens.
		startMain(true);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", ApiUrls.GUARANTEE_URL);
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		BridgeWebView view = page.findViewById(R.id.webView);
		// A title reported by the page replaces the screen's title text.
		shadowOf(view).getWebChromeClient().onReceivedTitle(view, "质保服务");
		assertEquals("质保服务", ((TextView) page.findViewById(R.id.ActionBarFrgment_mTitle)).getText().toString());
		checkBridgePage(page, ApiUrls.GUARANTEE_URL);
		List<String> ssl = new ArrayList<>();
		shadowOf(view).getWebViewClient().onReceivedSslError(view, new SslErrorHandler() {
			@Override
			public void proceed() {
				ssl.add("proceed");
			}

			@Override
			public void cancel() {
				ssl.add("cancel");
			}
		}, null);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Lets the dialog's answer reach the handler before it is checked.
		idle(0);
		assertEquals(Arrays.asList("cancel"), ssl); // a certificate error never goes on
		// Two history entries: the first back goes back a page, the second finishes the screen.
		shadowOf(view).pushEntryToHistory(ApiUrls.GUARANTEE_URL);
		shadowOf(view).pushEntryToHistory(ApiUrls.CAR_SCHOOL_URL);
		shadowOf(page).setIsTaskRoot(false); // opened from another screen
		back(page);
		assertFalse(page.isFinishing());
		back(page);
		assertTrue(page.isFinishing());
	}

	/**
	 * The web view loads the page with the common parameters; a page action is dispatched; a login
	 * the page starts is reported to its loginHandler; the file chooser answers null on cancel and
	 * the picked file otherwise.
	 */
	private static void checkBridgePage(Activity host, String page) throws Exception {
		BridgeWebView view = host.findViewById(R.id.webView);
		String url = shadowOf(view).getLastLoadedUrl();
		assertTrue(url, url.startsWith(page + "?") && url.contains("sessionId="));
		// The page talks to the app through the interface named "AppBridge"; send takes the
		// message JSON and a callback id.
		BridgeWebView.JsInterface bridge = (BridgeWebView.JsInterface) shadowOf(view).getJavascriptInterface("AppBridge");
		// An h5 action opens a screen carrying the given URL.
		bridge.send("{\"action\":{\"type\":\"h5\",\"param\":{\"url\":\"" + ApiUrls.CAR_SCHOOL_URL + "\"}}}", "1");
		assertEquals(ApiUrls.CAR_SCHOOL_URL, nextStarted(host).getStringExtra("url"));

		// A view action naming the login screen, with a handler to answer.
		bridge.send("{\"action\":{\"type\":\"view\",\"param\":{\"androidClassName\":\"UserLoginActivity\"}},\"handler\":\"loginHandler\"}", "2");
		ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
		// The login is started asynchronously, so the wait stores it through an array that the
		// lambda can write to.
		waitUntil(() -> (started[0] = shadowOf(host).getNextStartedActivityForResult()) != null);
		assertEquals(Constants.REQUEST_NATIVE_LOGIN, started[0].requestCode);
		Activity login = login();
		shadowOf(host).receiveResult(started[0].intent, shadowOf(login).getResultCode(), shadowOf(login).getResultIntent());
		String js = shadowOf(view).getLastEvaluatedJavascript();
		// The login result reaches the page through the named handler, carrying the new session
		// id.
		assertTrue(js, js.contains("loginHandler") && js.contains(LoginHelper.getUserInfo().getSessionId()));

		// Starts as "none", so a callback given null can be told from a callback never made.
		Object[] answer = {"none"};
		File file = new File(host.getCacheDir(), "licence.jpg");
		assertTrue(file.createNewFile());
		// First round cancels the chooser, second picks the file; a fresh callback is registered
		// each time.
		for (Uri picked : new Uri[] {null, Uri.fromFile(file)}) {
			ValueCallback<Uri[]> callback = uris -> answer[0] = uris;
			shadowOf(view).getWebChromeClient().onShowFileChooser(view, callback, null);
			ShadowActivity.IntentForResult chooser = shadowOf(host).getNextStartedActivityForResult();
			assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
			// A cancel returns no data, a pick returns the file's URI as the result data.
			shadowOf(host).receiveResult(chooser.intent, picked == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK,
					new Intent().setData(picked));
			if (picked == null) {
				// A cancel must answer the page with null.
				assertNull(answer[0]);
			} else {
				// A pick answers with an array whose first entry is the picked URI.
				assertEquals(picked, ((Uri[]) answer[0])[0]);
			}
		}
	}

	@Test
	public void serverActions() throws Exception {
		// a user-centre call without a session answers an action that opens the login screen
		CarDetailActivity detail = openCarDetail();
		// Logged out, the favour call gets a server answer that shows a toast and opens the login.
		detail.findViewById(R.id.btn_favour).performClick();
		waitForToast("请先登录");
		assertEquals(UserLoginActivity.class.getName(), nextStarted(detail).getComponent().getClassName());
		// The button stays unselected, since nothing was added.
		assertFalse(detail.findViewById(R.id.btn_favour).isSelected());
	}

	@Test
	public void share() throws Exception {
		CarDetailActivity detail = openCarDetail();
		detail.findViewById(R.id.btn_share).performClick();
		// Without mounted external storage the share stops with a toast and starts nothing.
		waitForToast("请先插入SD卡");
		assertNull(shadowOf(detail).getNextStartedActivity());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		detail.findViewById(R.id.btn_share).performClick();
		// The share starts a chooser that wraps the ACTION_SEND intent in EXTRA_INTENT.
		Intent chooser = nextStarted(detail);
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(detail.getIntent().getStringExtra("title"), send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The shared text ends with the car's page URL, and the subject is the car's title.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(detail.getIntent().getStringExtra("url")));
		File image = new File(AppInitializer.imageDir, "tmp0.png");
		// The share image is written as tmp0.png under the app's image directory and must not be
		// empty.
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
		assertTrue(image.length() > 0);
		waitForToast("分享成功");
	}

	/** The bridge's action rules: view with reqData and typed extras, logout, returnHTML "0", unknown screens. */
	@Test
	public void pageActions_dispatchRules() throws Exception {
		startMain(true);
		login();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebActivity.class).putExtra("url", ApiUrls.GUARANTEE_URL);
		WebActivity page = Robolectric.buildActivity(WebActivity.class, intent).setup().get();
		BridgeWebView.JsInterface bridge = (BridgeWebView.JsInterface) web(page).getJavascriptInterface("AppBridge");
		// reqParam is passed on as the reqData string. Each androidNativeParam value becomes an
		// extra of its JSON type: string, int, double and boolean.
		bridge.send("{\"action\":{\"type\":\"view\",\"param\":{\"androidClassName\":\"CarDetailActivity\","
				+ "\"reqParam\":{\"share\":[{\"key\":\"car_id\",\"value\":\"7\"}]},"
				+ "\"androidNativeParam\":{\"url\":\"u\",\"n\":2,\"d\":1.5,\"b\":true}}}}", "1");
		Intent view = nextStarted(page);
		assertEquals(CarDetailActivity.class.getName(), view.getComponent().getClassName());
		assertEquals("{\"share\":[{\"key\":\"car_id\",\"value\":\"7\"}]}", view.getStringExtra("reqData"));
		assertEquals("u", view.getStringExtra("url"));
		assertEquals(2, view.getIntExtra("n", 0));
		assertEquals(1.5, view.getDoubleExtra("d", 0), 0);
		assertTrue(view.getBooleanExtra("b", false));

		// An unknown screen name, a message with no action, and a logout start no screen and leave
		// the page open; the logout clears the stored user.
		bridge.send("{\"action\":{\"type\":\"view\",\"param\":{\"androidClassName\":\"NoSuchActivity\"}}}", "2");
		bridge.send("{\"handler\":\"x\"}", "3");
		bridge.send("{\"action\":{\"type\":\"logout\",\"param\":{}}}", "4");
		waitUntil(() -> LoginHelper.getUserInfo() == null);
		assertNull(shadowOf(page).getNextStartedActivity());
		assertFalse(page.isFinishing());

		// With returnHTML "0" the h5 action opens the URL and also finishes the current page.
		bridge.send("{\"action\":{\"type\":\"h5\",\"param\":{\"url\":\"" + ApiUrls.CAR_SCHOOL_URL + "\",\"returnHTML\":\"0\"}}}", "5");
		assertEquals(ApiUrls.CAR_SCHOOL_URL, nextStarted(page).getStringExtra("url"));
		assertTrue(page.isFinishing());
	}

	/** A tab's own result comes back once: the buy tab reloads once for a returned search. */
	@Test
	public void tabResults_handledOnce() throws Exception {
		MainActivity main = startMain(true).get();
		main.findViewById(R.id.MainFragment_BuyTab).performClick();
		waitUntil(() -> main.findViewById(R.id.et_search) != null);
		// Tapping the search field starts the search screen for a result.
		main.findViewById(R.id.et_search).performClick();
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		Activity search = Robolectric.buildActivity(SearchActivity.class, started.intent).setup().get();
		((EditText) search.findViewById(R.id.et_search)).setText("大众");
		search.findViewById(R.id.iv_search).performClick();
		int[] loads = {0};
		// The listener is added after the search is submitted, so it counts only queued search
		// requests caused by the result below.
		App.getRequestQueue().addRequestEventListener((request, event) -> loads[0] +=
				event == RequestQueue.RequestEvent.REQUEST_QUEUED && request.getUrl().equals(ApiUrls.SEARCH_CAR_URL) ? 1 : 0);
		// Delivering the one search result must queue exactly one search request.
		shadowOf(main).receiveResult(started.intent, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
		assertEquals(1, loads[0]);
	}

	/** Every shown text under the activity's window, after a layout pass. */
	private static List<String> texts(Activity a) {
		// A layout pass first, so the collected texts are those of the laid-out views.
		layout(a);
		return texts(a.getWindow().getDecorView());
	}
}
