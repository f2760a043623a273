/*
 * Lets page script and app code exchange JSON messages over a WebView. Calls from the page enter
 * through the AppBridge object, are moved to the main thread and go to the default handler. The
 * handler's answer is evaluated back into the page, tagged with the page's callback id. A call
 * from the app gets a fresh id, and its callback waits in responseCallbacks until the page's
 * response with that id removes and runs it.
 */
package com.galtanex.app.web.jsbridge;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 带JS桥的WebView
 *
 * Page to app: the page calls window.AppBridge.send(data, callbackId); data goes to the default
 * handler, and its answer comes back as
 * window.WebViewJavascriptBridge._handleMessageFromNative('{"responseId":callbackId,"responseData":answer}').
 * App to page: callHandler sends
 * window.WebViewJavascriptBridge._handleMessageFromNative('{"handlerName":..,"data":..,"callbackId":..}'),
 * and the page answers with window.AppBridge.response(callbackId, responseData).
 */
public class BridgeWebView extends WebView {

    /**
     * Until setDefaultHandler runs, every page message gets DefaultHandler's fixed reply.
     */
    private BridgeHandler defaultHandler = new DefaultHandler();
    /**
     * An entry leaves only when the page answers its id; an id the page never answers stays in the
     * map.
     */
    private Map<String, CallBackFunction> responseCallbacks = new HashMap<String, CallBackFunction>();
    /**
     * Counts up once per callHandler call, so the ids run java_cb_1, java_cb_2 and so on.
     */
    private long uniqueId = 0;
    private Handler mainHandler = new Handler(Looper.getMainLooper());

    public BridgeWebView(Context context) {
        super(context);
        init();
    }

    public BridgeWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // The page sees this object as window.AppBridge, and only its @JavascriptInterface methods
        // can be called.
        addJavascriptInterface(new JsInterface(), "AppBridge");
    }

    public void setDefaultHandler(BridgeHandler handler) {
        defaultHandler = handler;
    }

    /**
     * Sends a named message to the page; the page's answer is given to callBack.
     */
    public void callHandler(String handlerName, String data, CallBackFunction callBack) {
        String callbackId = "java_cb_" + (++uniqueId);
        // The callback is registered before the message is sent, so the page's answer can find it.
        responseCallbacks.put(callbackId, callBack);
        try {
            JSONObject message = new JSONObject();
            message.put("handlerName", handlerName);
            message.put("data", data);
            message.put("callbackId", callbackId);
            dispatchMessage(message);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void dispatchMessage(JSONObject message) {
        // JSONObject.quote turns the message into an escaped string literal, so the page receives
        // one string argument and parses it itself.
        evaluateJavascript("window.WebViewJavascriptBridge._handleMessageFromNative("
                + JSONObject.quote(message.toString()) + ");", null);
    }

    /**
     * The object the page reaches as window.AppBridge. Its calls arrive on the bridge thread and
     * are handled on the main thread.
     */
    public class JsInterface {

        @JavascriptInterface
        public void send(final String data, final String callbackId) {
            // WebView calls JavascriptInterface methods on a background thread, so the work is
            // posted to the main thread, where the handler and evaluateJavascript run.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    defaultHandler.handler(data, new CallBackFunction() {
                        @Override
                        public void onCallBack(String responseData) {
                            // A page message sent without a callback id expects no answer, so none
                            // is sent back.
                            if (TextUtils.isEmpty(callbackId)) {
                                return;
                            }
                            try {
                                JSONObject message = new JSONObject();
                                message.put("responseId", callbackId);
                                message.put("responseData", responseData);
                                dispatchMessage(message);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            });
        }

        @JavascriptInterface
        public void response(final String callbackId, final String responseData) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // remove rather than get, so each callback runs at most once; a repeated or
                    // unknown id finds null and is dropped.
                    CallBackFunction function = responseCallbacks.remove(callbackId);
                    if (function != null) {
                        function.onCallBack(responseData);
                    }
                }
            });
        }
    }
}
