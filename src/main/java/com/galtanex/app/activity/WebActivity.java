/*
 * Hosts a bridge-enabled web view that loads a URL passed in the launching intent, with common
 * request parameters appended to it. Setup runs from BaseActivity.initLayout into initContent,
 * which reads the extras, and then into initWebView, which loads the page and installs the page
 * client, the chrome client built in the constructor and the default bridge handler. Each bridge
 * message is parsed as JSON and passed to JsBridgeHandler by its action name. onActivityResult
 * completes two round trips: a native login, whose user id and session id are pushed to the page
 * through "loginHandler", and a file pick, whose result goes back to the page's pending file
 * callback.
 */
package com.galtanex.app.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galtanex.app.R;
import com.galtanex.app.activity.base.BaseActivity;
import com.galtanex.app.config.RequestParams;
import com.galtanex.app.bridge.JsBridgeHandler;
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

public class WebActivity extends BaseActivity {
    private String url;
    private String title;
    private String itemId;
    private String pic;
    private String imageUrl;

    private String shareUrl;
    private BridgeWebView webView;
    WebChromeHandler chromeClient;

    private TextView titleView;
    private LinearLayout mainLayout;
    private final int fileChooserRequestCode = 1000;
    /**
     * Holds the page's pending file-chooser callback between onShowFileChooser and
     * onActivityResult. Every answering path sets it back to null, so each callback receives one
     * value.
     */
    private ValueCallback fileCallback;

    private String tempTitle = "";

    public WebActivity() {
        title = "";
        imageUrl = "";

        shareUrl = "";

        // The chrome client is built here, before any view exists, and is attached to the web view
        // later in initWebView.
        chromeClient = new WebChromeHandler(this) {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Page titles replace the bar title as they arrive. setTitleText ignores empty
                // titles, but the field is overwritten whatever arrives.
                setTitleText(title);
                WebActivity.this.title = title;
            }

            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(
                    WebView webView, ValueCallback<Uri[]> filePathCallback,
                    WebChromeClient.FileChooserParams fileChooserParams) {
                // A chooser that is still waiting is answered with null first, so the earlier
                // request is closed rather than left pending when the new callback replaces it.
                if (fileCallback != null) {
                    fileCallback.onReceiveValue(null);
                }

                fileCallback = filePathCallback;
                Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
                chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);
                chooserIntent.setType("*/*");

                startActivityForResult(Intent.createChooser(chooserIntent, "请选择文件"), fileChooserRequestCode);
                // Returning true tells WebView that the activity has taken the request and will
                // answer the callback itself.
                return true;
            }

        };
    }

    private void setupJsBridge(Activity activity) {
        webView.setDefaultHandler(new DefaultHandler() {

            @Override
            public void handler(String data, CallBackFunction function) {
                Log.i("handler", data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // A missing "action" becomes an empty string, which handleBridgeAction drops.
                    // A missing "handler" becomes null and is passed on unchanged. For example,
                    // {"action":"x"} dispatches "x" with a null param. The CallBackFunction is not
                    // called on any path here.
                    String action = jsonObject.has("action") ? jsonObject.getString("action") : "";
                    String param = jsonObject.has("handler") ? jsonObject.getString("handler") : null;
                    handleBridgeAction(action, param);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

        });
    }

    private void handleBridgeAction(String action, String param) {
        // Null or empty actions return before a dispatcher is built. Each message gets a new
        // JsBridgeHandler, and any exception it throws is only logged.
        if (TextUtils.isEmpty(action)) return;
        try {
            JsBridgeHandler handler = new JsBridgeHandler();
            handler.dispatch(this, action, param);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void initWebView(){
        try {
            // If encoding fails, finish() is requested, but the remaining setup lines below still
            // run during this call.
            WebViewUtils.loadUrl(webView, url);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            finish();
        }
        
        webView.setWebViewClient(new WebViewClientImpl(this, webView) {
            

        });
        webView.setWebChromeClient(chromeClient);
        setupJsBridge(this);
    }

    @Override
    protected int getContentLayoutId() {
        return R.layout.activity_web;
    }

    @Override
    protected void initContent() {
        super.initContent();
        mainLayout = (LinearLayout) findViewById(R.id.layout_main);
        webView = (BridgeWebView) findViewById(R.id.webView);

        // This runs once per creation, from BaseActivity.initLayout inside onCreate. With no
        // extras, url stays null and initWebView is still called.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            try {
                if (bundle.containsKey("url")) {
                    url = bundle.getString("url");
                }

                // shareUrl falls back to an empty string when the extra is absent.
                shareUrl = bundle.containsKey("shareUrl") ? bundle
                        .getString("shareUrl") : "";
                if (bundle.containsKey("title")) {
                    title = bundle.getString("title");
                    setTitleText(title);
                }
                // pic and itemId are read only when both "id" and "pic" are present.
                if (bundle.containsKey("id") && bundle.containsKey("pic")) {
                    pic = bundle.getString("pic");
                    itemId = bundle.getString("id");
                }
                if (bundle.containsKey("imageUrl")) {
                    imageUrl = bundle.getString("imageUrl");
                }
                // Common parameters are appended only after every other extra has been read.
                url = RequestParams.appendQuery(url, RequestParams.getCommonParams());
                Log.i("debugurl", url);
                
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        initWebView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The session is sent only when the login screen returned RESULT_OK and the app reports a
        // logged-in user.
        if (requestCode == Constants.REQUEST_NATIVE_LOGIN && resultCode == RESULT_OK) {
            if (App.getInstance().isUserLoggedIn()) {
                UserInfo userInfo = App.getInstance().getUserInfo();

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("userId", userInfo.getId());
                    jsonObject.put("sessionId", userInfo.getSessionId());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // org.json drops a key that is put with a null value, and a failed put of userId
                // skips the sessionId put. In either case the key is missing and nothing is sent.
                if (jsonObject.has("sessionId")) {
                    // The payload is wrapped in parentheses, so {"userId":1,"sessionId":"s"} is
                    // sent as ({"userId":1,"sessionId":"s"}).
                    webView.callHandler("loginHandler", "(" + jsonObject.toString() + ")", new CallBackFunction() {
                        @Override
                        public void onCallBack(String data) {
                            Log.i("loginHandler", "onCallBack");
                        }
                    });
                }
            }
        }


        // This check is separate from the login branch, and it only runs while a page callback is
        // waiting.
        if (requestCode == fileChooserRequestCode && fileCallback != null) {
            // A cancelled pick or missing result data counts as no file.
            Uri result = data != null && resultCode == RESULT_OK ? data.getData() : null;

            if (result == null) {
                fileCallback.onReceiveValue(null);
                fileCallback = null;
            } else {
                // The picked content Uri is resolved to a filesystem path. An empty path answers
                // the page with null.
                String filePath = FileUtils.getPath(this, result);
                if (TextUtils.isEmpty(filePath)) {
                    fileCallback.onReceiveValue(null);
                    fileCallback = null;
                } else {
                    Uri fileUri = Uri.fromFile (new File(filePath));
                    // From Lollipop on, the callback takes a Uri array. Below that, it takes a
                    // single Uri.
                    if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                        fileCallback.onReceiveValue(new Uri[]{fileUri});
                    }else{
                        fileCallback.onReceiveValue(fileUri);
                    }
                    fileCallback = null;
                }
            }


        }

    }



    @Override
    public void onBackPressed() {
        // The back key reaches this method through BaseFragmentActivity.onKeyDown when no fragment
        // handles it and no exit dialog is shown. Web history is walked first, and the activity is
        // left only when there is none.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back button is routed through onBackPressed, so it steps through web history.
            // This override does not call super, so BaseActivity's finish-on-back is not reached.
            case R.id.btn_back: // 返回按钮
                onBackPressed();
                break;

            default:
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The web view is detached from its parent and its children are removed before destroy()
        // is called on it.
        if (mainLayout != null) {
            mainLayout.removeView(webView);
        }
        if (null != webView) {
            webView.removeAllViews();
            webView.destroy();
        }
    }
}
