package com.galtanex.app.net;

import android.content.Context;

import com.galtanex.app.ui.LoadingDialog;
import com.galtanex.app.util.ToastUtils;

/**
 * The callback most requests use: it shows a LoadingDialog while the request runs when it is given
 * a context (with null as the message the dialog shows its default text), toasts the connection,
 * timeout, network and server errors, and reports every failure once through onFailure().
 */
public abstract class ResponseCallback implements RequestCallback {

	private Context context;
	private String message;
	private LoadingDialog loadingDialog;

	public ResponseCallback(Context context, String message) {
		this.context = context;
		this.message = message;
	}

	@Override
	public void onStart(String tag) {
		// The tag is ignored.
		onStart();
	}

	/**
	 * Runs before the request is sent.
	 */
	public void onStart() {
		// Without a context there is no dialog, and dismissDialog does nothing.
		if (context != null) {
			loadingDialog = new LoadingDialog(context, message);
			loadingDialog.show();
		}
	}

	/**
	 * ApiRequester calls no onFinish on success, so the dialog is closed here; subclasses call
	 * super first and then read the JSON text.
	 */
	@Override
	public void onSuccess(String result) {
		// A subclass that overrides this must call super, or the dialog stays open.
		dismissDialog();
	}

	/**
	 * ApiRequester calls this exactly once on every failure path (offline, error_code other than
	 * "0", any Volley error) and never on success, so it is where a failure is reported.
	 */
	@Override
	public void onFinish() {
		// The dialog is closed before onFailure, so failure handlers see it gone.
		dismissDialog();
		onFailure();
	}

	/**
	 * Called once for every failed request.
	 */
	public void onFailure() {
	}

	@Override
	public void onNoConnection() {
		ToastUtils.showMessage("网络不可用，请检查网络连接");
	}

	@Override
	public void onTimeout() {
		ToastUtils.showMessage("请求超时");
	}

	@Override
	public void onNetworkError() {
		ToastUtils.showMessage("网络错误");
	}

	@Override
	public void onServerError() {
		ToastUtils.showMessage("服务器错误");
	}

	private void dismissDialog() {
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			// Clearing it makes a second dismiss harmless, and the next onStart builds a new
			// dialog.
			loadingDialog = null;
		}
	}
}
