package com.galtanex.app.util;

import android.content.Context;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Size and clearing of the cache directories shown on the settings screen.
 */
public class CacheUtils {

	/**
	 * @return the summed size of the files under the directories (null ones are skipped), as
	 *         "0KB", "12.5KB", "1.2MB" or "1.05GB"
	 */
	public static String getCacheSize(File[] dirs) throws Exception {
		long size = 0;
		for (File dir : dirs) {
			size += sizeOf(dir);
		}
		return formatSize(size);
	}

	/**
	 * Deletes the files under dirPath and under the context's external cache directory (the two
	 * places the settings screen measures); the directories themselves stay.
	 */
	public static void clearCache(Context context, String dirPath) {
		deleteFiles(new File(dirPath));
		deleteFiles(context.getExternalCacheDir());
	}

	/**
	 * Directories are summed recursively; one that cannot be listed counts as 0.
	 */
	private static long sizeOf(File file) {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (file.isFile()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				size += sizeOf(child);
			}
		}
		return size;
	}

	/**
	 * Only files are deleted; subdirectories stay, emptied. A file that cannot be deleted is left
	 * without notice.
	 */
	private static void deleteFiles(File dir) {
		if (dir == null) {
			return;
		}
		File[] children = dir.listFiles();
		if (children == null) {
			return;
		}
		for (File child : children) {
			if (child.isDirectory()) {
				deleteFiles(child);
			} else {
				child.delete();
			}
		}
	}

	private static String formatSize(long bytes) {
		// Binary units: 1536 bytes is 1.5KB, 1048576 is 1MB, and 512 bytes shows as 0.5KB.
		double kb = bytes / 1024.0;
		if (kb < 1024) {
			return round(kb) + "KB";
		}
		double mb = kb / 1024;
		if (mb < 1024) {
			return round(mb) + "MB";
		}
		return round(mb / 1024) + "GB";
	}

	private static String round(double value) {
		// Rounds to two decimals, half up, and drops trailing zeros: 12.345 gives 12.35, 1.50
		// gives 1.5. toPlainString keeps 10.00 as "10" rather than "1E+1".
		return BigDecimal.valueOf(value).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString();
	}
}
