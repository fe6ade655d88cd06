package com.lanveria.entity.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.en.R;

import java.io.File;

/**
 * External storage and the bitmaps kept in the image path.
 */
public class SDTools {

	/** The bundled bitmaps Lua reads from the image path, saved under these names + ".png". */
	private static final int[] BUNDLED_IDS = { R.drawable.push,
			R.drawable.info_icon, R.drawable.msg_icon };
	private static final String[] BUNDLED_NAMES = { "push", "info_icon",
			"msg_icon" };

	public static boolean isExternalStorageWriteable() {
		return Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState());
	}

	/**
	 * Saves the bundled bitmaps into path, for example push.png.
	 */
	public static void batchSaveBmp(Context context, String path) {
		for (int i = 0; i < BUNDLED_IDS.length; i++) {
			Bitmap bmp = BitmapFactory.decodeResource(context.getResources(),
					BUNDLED_IDS[i]);
			if (bmp != null) {
				saveBitmap(context, path, BUNDLED_NAMES[i], bmp);
			}
		}
	}

	/**
	 * Saves bmp as path + name + ".png".
	 */
	public static void saveBitmap(Context context, String path, String name,
			Bitmap bmp) {
		BitmapUtil.saveBitmapAsFile(bmp, path, name + ".png",
				Bitmap.CompressFormat.PNG);
	}

	/**
	 * 1 when the file name (with its extension) is in the image path, otherwise 0.
	 */
	public static int isBitmapExist(String name) {
		File file = new File(AppActivity.mActivity.getImagePath() + name);
		return file.isFile() ? 1 : 0;
	}
}
