package com.galtanex.app.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galtanex.app.activity.App;

/**
 * A key/value text cache: each name is a SharedPreferences file holding its keys.
 */
public class CacheUtil {

	private static SharedPreferences prefs(String name) {
		return App.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Note the order: the value comes before its key.
	 */
	public static void save(String name, String value, String key) {
		// commit writes before returning, so a getString right after sees the value.
		prefs(name).edit().putString(key, value).commit();
	}

	/**
	 * @return the stored text, or "" when nothing is stored
	 */
	public static String getString(String name, String key) {
		// A stored empty string and a missing key read the same.
		return prefs(name).getString(key, "");
	}
}
