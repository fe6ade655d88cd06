package com.lanveria.entity.images;

import android.graphics.Bitmap;
import android.opengl.GLES20;

import com.lanveria.entity.common.utils.BitmapUtil;

import java.nio.IntBuffer;

/**
 * Screenshots of the game's GL surface. saveGLPixels must run on the thread that holds the GL
 * context.
 */
public class ScreenShotUtil {

	/**
	 * Reads w x h pixels at (x, y) of the GL surface. GL rows start at the bottom and come as
	 * RGBA, so rows are flipped and red and blue swapped to give an ARGB bitmap.
	 */
	public static Bitmap saveGLPixels(int x, int y, int w, int h,
			Bitmap.Config config) {
		int[] b = new int[w * h];
		int[] bt = new int[w * h];
		IntBuffer ib = IntBuffer.wrap(b);
		ib.position(0);
		GLES20.glReadPixels(x, y, w, h, GLES20.GL_RGBA,
				GLES20.GL_UNSIGNED_BYTE, ib);
		for (int i = 0; i < h; i++) {
			for (int j = 0; j < w; j++) {
				int pix = b[i * w + j];
				int pb = (pix >> 16) & 0xff;
				int pr = (pix << 16) & 0x00ff0000;
				bt[(h - i - 1) * w + j] = (pix & 0xff00ff00) | pr | pb;
			}
		}
		return Bitmap.createBitmap(bt, w, h, config);
	}

	/**
	 * Saves bmp as a PNG named fileName in the directory path (ending with '/'). Returns the file's
	 * path, or null when it could not be saved.
	 */
	public static String saveBitmap(Bitmap bmp, String path, String fileName) {
		return BitmapUtil.saveBitmapAsFile(bmp, path, fileName,
				Bitmap.CompressFormat.PNG);
	}
}
