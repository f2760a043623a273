/*
 * Shows a web page in a bridge-enabled WebView and connects that page to native code. onCreateView
 * takes the URL from the "url" argument or a default sell page, appends common request parameters,
 * and then initWebView loads it and installs the clients. Messages from the page reach the default
 * bridge handler, which reads "action" and "handler" from JSON and dispatches them through
 * JsBridgeHandler. onActivityResult finishes two flows: after a native login it sends the user id
 * and session id to the page's loginHandler, and after a file pick it hands the chosen file's URI
 * to the pending WebView file callback.
 */
package com.galtanex.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.galtanex.app.R;
import com.galtanex.app.activity.App;
import com.galtanex.app.activity.WebActivity;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.config.ApiUrls;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.entity.Constants;
import com.galtanex.app.entity.UserInfo;
import com.galtanex.app.util.FileUtils;
import com.galtanex.app.util.WebChromeHandler;
import com.galtanex.app.util.WebViewUtils;
import com.galtanex.app.web.WebViewClientImpl;
import com.galtanex.app.web.jsbridge.BridgeWebView;
import com.galtanex.app.web.jsbridge.CallBackFunction;
import com.galtanex.app.web.jsbridge.DefaultHandler;

import java.io.File;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 卖车
 * 
 */
public class SaleCarFragment extends BaseFragment {

	private BridgeWebView webView;
	private String url;
	/**
	 * Pending callback from the page's file input, kept until a pick result arrives and then
	 * cleared; it is left raw because it receives either a Uri or a Uri[].
	 */
	private ValueCallback filePathCallback;
	private LinearLayout layoutMain;
	private String defaultTitle = "";
	/**
	 * Holds the most recent title reported by onReceivedTitle.
	 */
	private String pageTitle = "";

    private String currentAction = "", lastAction = "";
	
	private Bundle arguments;


	/**
	 * Tells file-pick results apart from the login result in onActivityResult.
	 */
	private final int fileChooserRequestCode = 1000;

    WebChromeHandler chromeClient = new WebChromeHandler(getActivity()){
		@Override
		public void onReceivedTitle(WebView view, String title) {
			super.onReceivedTitle(view, title);
			pageTitle = title;
		}

		@Override
		@SuppressLint("NewApi")
		public boolean onShowFileChooser(WebView webView, ValueCallback<Uri []> valueCallback, WebChromeClient.FileChooserParams fileChooserParams) {
			// make sure there is no existing message
			if(filePathCallback != null) {
				// Answering the earlier callback with null cancels that request, so the WebView is
				// not left waiting on it.
				filePathCallback.onReceiveValue(null);
			}
			filePathCallback = valueCallback;
			// Asks for openable content of any MIME type through a system chooser with a fixed
			// title string.
			Intent i = new Intent(Intent.ACTION_GET_CONTENT);
			i.addCategory(Intent.CATEGORY_OPENABLE);
			i.setType("*/*");
			// Started from the fragment, so the result arrives in this fragment's
			// onActivityResult; returning true tells the WebView that the callback will be
			// answered.
			SaleCarFragment.this.startActivityForResult(Intent.createChooser(i, "\u8bf7\u9009\u62e9\u6587\u4ef6"), fileChooserRequestCode);
			return true;
		}

	};

	private void initWebView() {
		try {
			// An encoding failure is only logged, and the clients and bridge handler are still
			// installed afterwards.
			WebViewUtils.loadUrl(webView, url);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		webView.setWebViewClient(new WebViewClientImpl(getActivity(), webView){

		});

        webView.setWebChromeClient(chromeClient);

		registerJsHandler(getActivity());
	}


    /**
     * 执行Js方法
     * @param action
     */
    private void callAction(String action, String callback) {
        if (TextUtils.isEmpty(action))
            return;

        try {
            // Any exception from dispatch is logged and swallowed, so a bad message does not
            // propagate back into the bridge handler.
            new JsBridgeHandler().dispatch(getActivity(), action, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



	private void registerJsHandler(final Activity context) {
		webView.setDefaultHandler(new DefaultHandler() {
			@Override
			public void handler(String data, CallBackFunction function) {
                Log.i("handler", data);
                try {
                    JSONObject json = new JSONObject(data);
                    // A missing "action" leaves an empty string, so callAction returns without
                    // dispatching; a missing "handler" passes null. Malformed JSON is logged and
                    // dropped, and the CallBackFunction is never called here.
                    String action = "", handler = null;
					if(json.has("action"))
						action = json.getString("action");
					if(json.has("handler"))
                    	handler = json.getString("handler");
                    callAction(action, handler);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Login path; it runs only when the login screen returned RESULT_OK and the app now
		// reports a logged-in user.
		if (requestCode == Constants.REQUEST_NATIVE_LOGIN && resultCode == getActivity().RESULT_OK ) {
			if(App.getInstance().isUserLoggedIn()) {
				UserInfo user = App.getInstance().getUserInfo();
				JSONObject json = new JSONObject();
				try {
					json.put("userId", user.getId());
					json.put("sessionId", user.getSessionId());
				}
				catch (JSONException e) {
					e.printStackTrace();
				}
				// The call is sent only if sessionId made it into the JSON; the argument is the
				// object wrapped in parentheses, such as ({"userId":..,"sessionId":..}).
				if(json.has("sessionId"))
					webView.callHandler("loginHandler", "(" + json.toString() + ")", new CallBackFunction() {
						@Override
						public void onCallBack(String data) {
							Log.i("loginHandler", "onCallBack");
						}
					});
			}
		}
		// Checked separately from the login branch, and it needs a pending file callback.
		if(requestCode == fileChooserRequestCode && filePathCallback != null) {
			// A cancelled pick or a missing intent gives null, which cancels the page's request.
			Uri result = data == null || resultCode != getActivity().RESULT_OK ? null : data.getData();
			if(result == null) {
				filePathCallback.onReceiveValue(null);
				filePathCallback = null;
			}
			else {
				// Turns the content URI into a file path; if no path is found, the callback gets
				// null.
				String filePath = FileUtils.getPath(getActivity(), result);
				if(TextUtils.isEmpty(filePath)) {
					filePathCallback.onReceiveValue(null);
					filePathCallback = null;
				}
				else {
					Uri uri = Uri.fromFile(new File(filePath));
					// From Lollipop on, the callback is the Uri[] one from onShowFileChooser;
					// older versions expect a single Uri.
					if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
						filePathCallback.onReceiveValue(new Uri[]{uri});
					}
					else {
						filePathCallback.onReceiveValue(uri);
					}
					// Cleared in every branch so that the next chooser starts without a stale
					// callback.
					filePathCallback = null;
				}
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Cached here for onCreateView to read the optional "url" entry.
		arguments = getArguments();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_sale_car, null);
		layoutMain = (LinearLayout)findView(R.id.layout_main);
        webView = (BridgeWebView)findView(R.id.webView);

		// Clicks on the progress link are handled in onClick below.
		findViewByIdAndListen(R.id.tv_sale_progress, true);

		try {
			if (arguments != null && arguments.containsKey("url")) {
				url = arguments.getString("url");
			}
			// Falls back to the default sell URL when the argument is missing or empty.
			if(TextUtils.isEmpty(url)) {
				url = ApiUrls.SELL_CAR_URL;
			}
			url = RequestParams.appendQuery(url, RequestParams.getCommonParams());
			Log.i("debugurl", url);

		} catch (Exception e) {
			// Any failure while building the URL is only logged, and initWebView still runs with
			// whatever url holds.
			e.printStackTrace();
		}
		initWebView();
		return rootView;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.tv_sale_progress: {
				Intent intent = new Intent(getActivity(), WebActivity.class);
				// Opens the schedule page in WebActivity, passing the URL through the "url" extra.
				intent.putExtra("url", ApiUrls.SELL_SCHEDULE_URL);
				startActivity(intent);
				break;
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (layoutMain != null) {
			// The WebView is taken out of its parent before its children are removed and it is
			// destroyed.
			layoutMain.removeView(webView);
		}
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}

}
