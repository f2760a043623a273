/*
 * Shows short toasts on the application context, so no activity is needed; the resource form
 * resolves its string first.
 */
package com.galtanex.app.util;

import android.widget.Toast;

import com.galtanex.app.activity.App;

public class ToastUtils {

	public static void showMessage(String message) {
		Toast.makeText(App.getInstance(), message, Toast.LENGTH_SHORT).show();
	}

	public static void showMessage(int resId) {
		showMessage(App.getInstance().getString(resId));
	}
}
