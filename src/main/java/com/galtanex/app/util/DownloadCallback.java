package com.galtanex.app.util;

import android.util.Log;

import org.xutils.common.Callback;

/**
 * An xUtils download callback with empty bodies: subclasses override only what they need.
 * onLoading is passed on as onProgress and onError as onFailure.
 */
public class DownloadCallback<T> implements Callback.ProgressCallback<T> {

	/**
	 * Override to follow progress; xUtils calls onLoading, which arrives here.
	 */
	public void onProgress(long total, long current, boolean isDownloading) {
	}

	/**
	 * By default the failure is only logged; override to report it.
	 */
	public void onFailure(Throwable ex, boolean isOnCallback) {
		Log.w("DownloadCallback", "download failed", ex);
	}

	@Override
	public void onSuccess(T result) {
	}

	@Override
	public void onLoading(long total, long current, boolean isDownloading) {
		onProgress(total, current, isDownloading);
	}

	@Override
	public void onError(Throwable ex, boolean isOnCallback) {
		// Passed on so subclasses use the onFailure name.
		onFailure(ex, isOnCallback);
	}

	@Override
	public void onWaiting() {
	}

	@Override
	public void onStarted() {
	}

	@Override
	public void onCancelled(CancelledException cex) {
	}

	@Override
	public void onFinished() {
	}
}
