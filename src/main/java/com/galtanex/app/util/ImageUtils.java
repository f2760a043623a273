package com.galtanex.app.util;

import android.graphics.Bitmap;

import com.galtanex.app.config.AppInitializer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class ImageUtils {

	/**
	 * Writes the bitmap as name + ".png" into AppInitializer.imageDir.
	 *
	 * @return the file, or null when it could not be written
	 */
	public static File saveBitmap(Bitmap bitmap, String name) {
		File dir = new File(AppInitializer.imageDir);
		// mkdirs returns false when the directory already exists; a real failure shows up as the
		// IOException below.
		dir.mkdirs();
		// An existing file with the same name is overwritten.
		File file = new File(dir, name + ".png");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				// PNG is lossless, so the quality of 100 is ignored.
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
			return file;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
}
