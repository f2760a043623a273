/*
 * Hooks that ApiRequester.post calls during one request: start, success, finish and each error
 * kind.
 */
package com.galtanex.app.net;

public interface RequestCallback {
	void onStart(String tag);

	void onSuccess(String result);

	void onFinish();

	void onNoConnection();

	void onTimeout();

	void onNetworkError();

	void onServerError();
}
