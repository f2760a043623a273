package com.galtanex.app.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

/**
 * The app's image loading, over Universal Image Loader's shared instance (set up here on first
 * use if it is not yet); images are kept in the memory and disk caches.
 */
public class ImageLoader {

	private static final DisplayImageOptions OPTIONS = new DisplayImageOptions.Builder()
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.build();

	/**
	 * This is the library's process-wide singleton, so every ImageLoader shares it and its caches.
	 */
	private final com.nostra13.universalimageloader.core.ImageLoader loader =
			com.nostra13.universalimageloader.core.ImageLoader.getInstance();

	public ImageLoader(Context context) {
		// init runs only once; later constructions reuse the first configuration. The application
		// context keeps the singleton from holding on to an activity.
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
		}
	}

	public void displayImage(ImageView view, String url) {
		loader.displayImage(url, view, OPTIONS);
	}

	/**
	 * Loads the image without a view; the listener gets the bitmap.
	 */
	public void loadImage(String url, ImageLoadingListener listener) {
		loader.loadImage(url, OPTIONS, listener);
	}

	/**
	 * @return the cached bitmap of the url (memory, then disk), or null when it is not cached yet
	 */
	public Bitmap getBitmap(String url) {
		// Memory cache keys include the display size, so one url may have several bitmaps; the
		// first one found is returned.
		List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, loader.getMemoryCache());
		if (!bitmaps.isEmpty()) {
			return bitmaps.get(0);
		}
		File file = DiskCacheUtils.findInCache(url, loader.getDiskCache());
		// The file is decoded at full size on the calling thread.
		return file == null ? null : BitmapFactory.decodeFile(file.getPath());
	}
}
