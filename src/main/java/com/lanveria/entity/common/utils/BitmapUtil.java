package com.lanveria.entity.common.utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import android.graphics.Bitmap;

/**
 * Saves bitmaps to files; every bitmap the game saves goes through here.
 */
public class BitmapUtil {

	/**
	 * Saves the bitmap as dirPath + name in the given format.
	 * 
	 * @return the saved file's path, or null if it could not be saved
	 */
	public static String saveBitmapAsFile(Bitmap bitmap, String dirPath,
			String name, Bitmap.CompressFormat format) {
		if (bitmap == null) {
			return null;
		}
		File dir = new File(dirPath);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		File file = new File(dirPath + name);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			if (!bitmap.compress(format, 100, out)) {
				return null;
			}
			out.flush();
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
