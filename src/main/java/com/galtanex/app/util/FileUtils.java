package com.galtanex.app.util;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	/**
	 * Resolves a Uri from the file chooser to a file path: a file Uri gives its path; a content
	 * Uri gives the file behind it or, when there is no readable one (documents providers), a
	 * copy of its content in the cache directory.
	 *
	 * @return the path, or null when it cannot be resolved
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}
		if (!"content".equalsIgnoreCase(uri.getScheme())) {
			return null;
		}
		String path = queryColumn(context, uri, MediaStore.MediaColumns.DATA);
		// The DATA column may be missing, empty, or point to a file this app cannot read. In that
		// case the content is copied instead.
		if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
			return path;
		}
		String name = queryColumn(context, uri, OpenableColumns.DISPLAY_NAME);
		if (TextUtils.isEmpty(name)) {
			name = uri.getLastPathSegment();
		}
		// Only the last path part of the name is kept, so the copy stays in the cache directory.
		// String.valueOf turns a null name into "null". A later copy with the same name overwrites
		// the earlier one.
		File copy = new File(context.getCacheDir(), "upload_" + new File(String.valueOf(name)).getName());
		try {
			InputStream in = context.getContentResolver().openInputStream(uri);
			// The resolver may return null for a provider that gives no stream.
			if (in == null) {
				return null;
			}
			OutputStream out = new FileOutputStream(copy);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				in.close();
				out.close();
			}
			return copy.getPath();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String queryColumn(Context context, Uri uri, String column) {
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, new String[]{column}, null, null, null);
			// Only the first row is read.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(0);
			}
		} catch (Exception e) {
			// the provider has no such column
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}
}
