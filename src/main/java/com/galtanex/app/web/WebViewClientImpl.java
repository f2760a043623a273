package com.galtanex.app.web;

import android.app.Activity;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.ui.SslErrorDialog;
import com.galtanex.app.web.jsbridge.BridgeWebView;

/**
 * 桥接WebView的WebViewClient: links in the app's scheme open the app, and a certificate error
 * shows a dialog whose buttons both cancel the load.
 */
public class WebViewClientImpl extends WebViewClient {

    private Activity activity;

    public WebViewClientImpl(Activity activity, BridgeWebView webView) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // True means handleAppScheme took the link, so the WebView does not load it; false lets
        // the WebView load the URL itself.
        return JsBridgeHandler.handleAppScheme(activity, url);
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
        // The load waits on the handler, which the dialog holds and later answers.
        new SslErrorDialog(activity, handler);
    }
}
