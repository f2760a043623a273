/*
 * Reports whether the device has a connected network, asking the system connectivity service
 * through the application instance.
 */
package com.galtanex.app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galtanex.app.activity.App;

public class NetworkUtils {

	/**
	 * @return whether the device has a connected network
	 */
	public static boolean isNetworkAvailable() {
		ConnectivityManager manager = (ConnectivityManager) App.getInstance()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null info, which counts as offline.
		return info != null && info.isConnected();
	}
}
