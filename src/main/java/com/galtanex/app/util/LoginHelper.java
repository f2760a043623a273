package com.galtanex.app.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.galtanex.app.activity.App;
import com.galtanex.app.activity.UserLoginActivity;
import com.galtanex.app.entity.Constants;
import com.galtanex.app.entity.UserInfo;

/**
 * The logged-in user, kept as the login answer's JSON in SharedPreferences.
 */
public class LoginHelper {

	private static final String PREFS_NAME = "user_info";
	private static final String USER_INFO_KEY = "USER_INFO_KEY";

	private static SharedPreferences prefs() {
		return App.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static void saveUserInfo(String json) {
		// commit writes before returning, so a getUserInfo right after sees the user.
		prefs().edit().putString(USER_INFO_KEY, json).commit();
	}

	/**
	 * @return the saved user, or null when logged out
	 */
	public static UserInfo getUserInfo() {
		// With a null default, a missing key and an empty string both count as logged out.
		String json = prefs().getString(USER_INFO_KEY, null);
		if (TextUtils.isEmpty(json)) {
			return null;
		}
		// Text that does not parse as UserInfo also gives null.
		return JsonUtil.fromJson(json, UserInfo.class);
	}

	public static void logout() {
		// Removes only the user key; other preference files stay.
		prefs().edit().remove(USER_INFO_KEY).commit();
	}

	/**
	 * Opens the login screen; its result comes back under Constants.REQUEST_NATIVE_LOGIN (1).
	 */
	public static void startLogin(Activity activity) {
		activity.startActivityForResult(new Intent(activity, UserLoginActivity.class),
				Constants.REQUEST_NATIVE_LOGIN);
	}
}
