package com.galtanex.app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Checks and asks for the runtime permissions the app needs: location (the main screen's city
 * fixes) and, below Android 13 where it can still be granted, storage (the app's directories,
 * the update download and shared images).
 */
public class PermissionHelper {

	public interface PermissionCallback {
		/**
		 * Some permission was denied for good ("don't ask again"); the message names them.
		 */
		void showPermissionDialog(String message);

		void onPermissionGranted();

		void onPermissionDenied();
	}

	/**
	 * Eager and stateless, so a single shared instance serves every screen.
	 */
	private static final PermissionHelper instance = new PermissionHelper();

	public static PermissionHelper getInstance() {
		return instance;
	}

	private static String[] permissions() {
		List<String> permissions = new ArrayList<>();
		permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
		permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
		// From Android 13 this permission is no longer granted, so asking for it would count as a
		// denial every time.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
			permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		}
		return permissions.toArray(new String[0]);
	}

	/**
	 * Tells the callback at once when everything is granted; otherwise asks for the missing
	 * permissions, whose answer the activity passes to handleRequestResult.
	 */
	public void checkPermissions(Activity activity, int requestCode, PermissionCallback callback) {
		List<String> missing = new ArrayList<>();
		for (String permission : permissions()) {
			// Each permission is checked on its own, and only the missing ones are requested.
			if (ActivityCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		if (missing.isEmpty()) {
			callback.onPermissionGranted();
		} else {
			ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
		}
	}

	/**
	 * All granted: onPermissionGranted; a denial for good: showPermissionDialog; any other
	 * denial (or an interrupted request, with no results): onPermissionDenied.
	 */
	public void handleRequestResult(Activity activity, String[] permissions, int[] grantResults,
			PermissionCallback callback) {
		List<String> denied = new ArrayList<>();
		boolean deniedForGood = false;
		// grantResults is empty when the request was interrupted. The loop then finds nothing, and
		// the length check below keeps that from counting as granted.
		for (int i = 0; i < grantResults.length; i++) {
			if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
				String name = permissionName(permissions[i]);
				// Fine and coarse location share the name 定位, so it is listed only once.
				if (!denied.contains(name)) {
					denied.add(name);
				}
				// After a denial, no rationale means "don't ask again" (or a policy block). Asking
				// again would show no dialog, so the user is sent to settings.
				if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i])) {
					deniedForGood = true;
				}
			}
		}
		if (grantResults.length > 0 && denied.isEmpty()) {
			callback.onPermissionGranted();
		} else if (deniedForGood) {
			callback.showPermissionDialog("应用需要" + TextUtils.join("、", denied)
					+ "权限才能正常使用，请在设置中开启");
		} else {
			callback.onPermissionDenied();
		}
	}

	private static String permissionName(String permission) {
		if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
			return "存储";
		}
		// Anything that is not storage counts as location, which holds for the list in
		// permissions().
		return "定位";
	}
}
