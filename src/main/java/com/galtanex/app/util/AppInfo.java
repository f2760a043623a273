package com.galtanex.app.util;

import com.galtanex.app.activity.App;

public class AppInfo {

	/**
	 * The app's versionName, sent as "appVersion" with every request.
	 */
	public static String getAppVersion() {
		// Read from App on every call.
		return App.getVersionName();
	}
}
