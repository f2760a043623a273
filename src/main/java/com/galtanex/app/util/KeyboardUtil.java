package com.galtanex.app.util;

import android.app.Activity;
import android.view.WindowManager;
import android.widget.EditText;

public class KeyboardUtil {

	/**
	 * Focuses the field and opens the soft keyboard once the screen shows (called while the
	 * screen is being set up, before its window has focus).
	 */
	public static void showKeyboard(Activity activity, EditText editText) {
		editText.requestFocus();
		// Asks for the keyboard when the window gains focus, which has not happened yet at this
		// point.
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
	}
}
