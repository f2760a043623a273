package com.galtanex.app.util;

import android.util.Log;

import com.galtanex.app.activity.App;

public class Logger {

	/**
	 * A debug log, written only when App.isDebug is on.
	 */
	public static void log(String tag, String msg) {
		// Checked on each call, so a change to App.isDebug takes effect at once.
		if (App.isDebug) {
			Log.d(tag, msg);
		}
	}
}
