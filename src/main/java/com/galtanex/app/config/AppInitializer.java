package com.galtanex.app.config;

import android.os.Environment;

import com.galtanex.app.activity.App;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

/**
 * The app's folders and the image loader, set up once by the splash screen (LoadingActivity).
 */
public class AppInitializer {

	/**
	 * Each folder path ends with File.separator, so a file name can be appended directly. They
	 * are null until init() has run.
	 */
	public static String cacheDir;
	public static String downloadDir;
	public static String imageDir;

	public static boolean isSdCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Makes the cache, download and image folders under the app's external files folder (the
	 * internal one when no external storage is mounted) and initialises Universal Image Loader,
	 * with its disc cache in the cache folder.
	 */
	public static void init() {
		App app = App.getInstance();
		File root = isSdCardMounted() ? app.getExternalFilesDir(null) : app.getFilesDir();
		// The cache folder must exist before the image loader is configured with it below.
		cacheDir = makeDir(root, "cache");
		downloadDir = makeDir(root, "download");
		imageDir = makeDir(root, "image");

		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
				.diskCache(new UnlimitedDiskCache(new File(cacheDir)))
				.build();
		ImageLoader.getInstance().init(config);
	}

	/**
	 * The result always ends in the separator: name "image" gives "<root>/image/". mkdirs() does
	 * nothing when the folder already exists.
	 */
	private static String makeDir(File root, String name) {
		File dir = new File(root, name);
		dir.mkdirs();
		return dir.getAbsolutePath() + File.separator;
	}
}
