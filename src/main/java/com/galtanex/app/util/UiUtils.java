/*
 * Holds screen, keyboard and toast helpers that read the application context when the class first
 * loads, so App.getInstance() must already be set by then.
 */
package com.galtanex.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.galtanex.app.activity.App;

public final class UiUtils {

	private static Context appContext;

	static {
		appContext = App.getInstance().getApplicationContext();
	}

	/**
	 *
	 * @return 屏幕的宽度
	 */
	public static int getScreenWidth() {
		return appContext.getResources().getDisplayMetrics().widthPixels;
	}

	public static int dipToPx(Context context,float dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds to the nearest pixel: for example, 10 dip at density
		// 1.5 gives 15.5, which becomes 15.
		return (int) (dip * scale + 0.5f);
	}

	/**
	 * 隐藏键盘
	 *
	 * @param activity
	 *            当前界面
	 */
	public static void hideKeyboard(Activity activity) {
		InputMethodManager m = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);

		if (activity.getWindow() != null) {
			Window w = activity.getWindow();
			// When no view has focus there is no window token to pass, so the window's soft-input
			// mode is set to always hidden instead.
			if (w.getCurrentFocus() != null) {
				m.hideSoftInputFromWindow(w.getCurrentFocus().getWindowToken(),
						0);
			} else {
				w.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		}
	}

	private static Toast toast;

	public static void showToast(String msg) {
		toast = Toast.makeText(appContext, msg,
				Toast.LENGTH_SHORT);
		if (toast == null) {
			toast = Toast.makeText(appContext, msg,
					Toast.LENGTH_SHORT);
		} else {
			toast.setText(msg);
		}
		// The toast is centred, then shifted 10 px upward by the negative y offset.
		toast.setGravity(Gravity.CENTER, 0, -10);
		toast.show();
	}
}
