/*
 * Application subclass holding process-wide state in static fields: the screen size measured at
 * startup, a Volley request queue created on first use, a cached version name, and the last
 * location and city kept in SharedPreferences. onCreate stores the running instance, and every
 * static helper goes through getInstance, so they are meant to be called after onCreate. Login
 * state is not cached: it is read again from LoginHelper on each call.
 */
package com.galtanex.app.activity;

import org.xutils.x;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.content.res.Configuration;
import android.location.Location;
import android.support.multidex.MultiDexApplication;
import android.text.TextUtils;
import android.view.WindowManager;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.galtanex.app.entity.City;
import com.galtanex.app.entity.UserInfo;
import com.galtanex.app.util.LoginHelper;

import java.util.LinkedList;
import java.util.List;

public class App extends MultiDexApplication {
	private static String USER_INFO_KEY = "USER_INFO_KEY";

	public static int screenWidth;
	public static int screenHeight;

	public static Boolean isDebug = false;
	private static App instance = null;
	private static String versionName;

	public static String pushToken;

	public static Boolean isLoggedIn = false;

	private static RequestQueue requestQueue = null;

	private String tag = getClass().getName();


	/**
	 * Returns the instance stored by onCreate; before onCreate has run it creates a new App with
	 * new instead.
	 */
	public static App getInstance() {
		if (instance == null) {
			instance = new App();
		}
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		x.Ext.init(this);
		// Replaces any instance made by getInstance so that the helpers below use the running
		// application's context.
		instance = this;
		WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Measured once in onCreate; onConfigurationChanged only calls super, so these keep the
		// orientation the process started in.
		screenWidth = wm.getDefaultDisplay().getWidth();
		screenHeight = wm.getDefaultDisplay().getHeight();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}


	public static void saveLocation(Location location) {
		SharedPreferences pref = getInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
		Editor editor = pref.edit();
		// Coordinates are narrowed to float, so about seven significant digits survive; commit
		// writes synchronously.
		editor.putFloat("latitude", (float) location.getLatitude());
		editor.putFloat("longitude", (float) location.getLongitude());
		editor.commit();
	}

	public static City getCity() {
		SharedPreferences pref = getInstance().getSharedPreferences("city", Context.MODE_PRIVATE);
		City city = new City();
		// With no saved city this returns id "0" and the default nationwide name.
		city.setCityId(pref.getString("id", "0"));
		city.setCityName(pref.getString("name", "全国"));
		return city;
	}

	public static Location getLocation() {
		SharedPreferences pref = getInstance().getSharedPreferences("location", Context.MODE_PRIVATE);
		// Rebuilt with provider "network"; when nothing was saved both coordinates come back as 0.
		Location location = new Location("network");
		location.setLatitude(pref.getFloat("latitude", 0));
		location.setLongitude(pref.getFloat("longitude", 0));
		return location;
	}

	public UserInfo getUserInfo() {
		// Reloads from LoginHelper on every call, so isUserLoggedIn is true exactly when
		// LoginHelper returns a non-null user.
		this.userInfo = LoginHelper.getUserInfo();
		return this.userInfo;
	}

	public boolean isUserLoggedIn() {
		if (getUserInfo() == null) {
			return false;
		}
		return true;
	}

	private UserInfo userInfo;
	private String userIdName = "USERID_NAME";
	private String userIdKey = "USERID_KEY";

	private String cityDefault = "haocheji";
	private int cityCount = 1;
	private String token = "";

	public static String getAppPackageName() {
		return getInstance().getPackageName();
	}

	public static RequestQueue getRequestQueue() {
		// Built once with the application context and reused for all later requests.
		if (requestQueue == null)
			requestQueue = Volley.newRequestQueue(getInstance());

		return requestQueue;
	}

	public static void addRequest(Request<?> request, String tag) {
		// The tag lets callers cancel their requests as a group; response caching is turned off
		// for every request added here.
		request.setTag(tag);
		request.setShouldCache(false);
		getRequestQueue().add(request);
	}

	public static String getVersionName() {
		// Looked up only while empty; if the lookup fails, null is returned and the next call
		// tries again because isEmpty treats null as empty.
		if (TextUtils.isEmpty(versionName)) {
			PackageManager pm = App.getInstance().getPackageManager();
			try {
				versionName = pm.getPackageInfo(App.getInstance().getPackageName(), 0).versionName;
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
		}
		return versionName;
	}

	private static List<Activity> activityStack = new LinkedList<Activity>();
}
