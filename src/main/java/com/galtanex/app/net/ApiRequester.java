/*
 * Sends one form-encoded POST through Volley and reports its progress to a RequestCallback. With
 * no network it calls onNoConnection and then onFinish, and queues nothing. Otherwise it calls
 * onStart, and on a response parses a BaseBean. Any action in that bean goes to the newest
 * activity on the stack, and an error_code of "0" then leads to onSuccess, while other codes lead
 * to onFinish and a toast. Volley errors call onFinish first and then the matching error hook; the
 * app version is read once and kept in a static field.
 */
package com.galtanex.app.net;

import android.app.Activity;
import android.util.Log;

import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galtanex.app.activity.App;
import com.galtanex.app.activity.base.BaseFragmentActivity;
import com.galtanex.app.bridge.JsBridgeHandler;
import com.galtanex.app.entity.BaseBean;
import com.galtanex.app.util.AppInfo;
import com.galtanex.app.util.JsonUtil;
import com.galtanex.app.util.Logger;
import com.galtanex.app.util.NetworkUtils;
import com.galtanex.app.util.ParamsUtils;
import com.galtanex.app.util.ToastUtils;

import java.util.Map;

/**
 * 网络请求
 */
public class ApiRequester {

	/**
	 * Filled on the first post call and then sent as the appVersion parameter with every request.
	 */
	private static String appVersion;

	/**
	 * 
	 * 
	 * @param url
	 *            请求的URL
	 * @param params
	 *            请求的参数
	 * @param callback
	 *            返回事件的监听器
	 */
	public static void post(final String url,
			final Map<String, String> params, final RequestCallback callback) {
		Log.d("debug_params", ParamsUtils.buildQuery(params));
		if (appVersion == null)
			appVersion = AppInfo.getAppVersion();
		// When offline, onStart is never called: the callback sees onNoConnection followed by
		// onFinish.
		if (!NetworkUtils.isNetworkAvailable()) {
			callback.onNoConnection();
			callback.onFinish();
			return;
		}
		callback.onStart(url);
		Logger.log("debug_url", url);
		StringRequest requestPost = new StringRequest(
				Request.Method.POST, url, new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						Log.i("debug_json", result);
						BaseBean baseBean = JsonUtil.fromJson(result, BaseBean.class);
						// A response action is dispatched to the most recently added activity in
						// activityStack, before error_code is checked.
						if(baseBean.getAction()!=null && BaseFragmentActivity.activityStack.size()>0){
							Activity topActivity = BaseFragmentActivity.activityStack.get(BaseFragmentActivity.activityStack.size()-1);

							try {
								new JsBridgeHandler().dispatch(topActivity, baseBean.getAction(), null);
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
						// On this success path the method itself never calls onFinish, so the
						// callback's onSuccess must finish its own work.
						if (baseBean.getError_code().equals("0")) {
							callback.onSuccess(result);
						} else {
							callback.onFinish();
							// Any other code ends the request and shows the server's error_msg to
							// the user.
							ToastUtils.showMessage(baseBean.getError_msg());
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// onFinish always comes first; an error that is none of the four listed
						// types gets only onFinish.
						callback.onFinish();
						if (error instanceof NoConnectionError)
							callback.onNoConnection();
						else if (error instanceof TimeoutError)
							callback.onTimeout();
						else if (error instanceof NetworkError)
							callback.onNetworkError();
						else if (error instanceof ServerError) {
							callback.onServerError();
						}
						// 系统错误的信息由调用者在回调中自行决定
					}
				}) {
			/**
			 * 返回请求的参数
			 */
			@Override
			protected Map<String, String> getParams() {
				// Volley reads the parameters when it sends the request, so these keys are written
				// into the caller's own map at that point and replace any same-named entries.
				params.put("phoneModel", "android");
				params.put("appVersion", appVersion);
				return params;
			}

			@Override
			protected String getParamsEncoding() {
				return "UTF-8";
			}
		};
		// A 60-second timeout with zero retries means the POST is sent at most once.
		requestPost.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
				60000, 0, 1.0F));
		App.addRequest(requestPost, url);
	}

}
