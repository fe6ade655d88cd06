package com.lanveria.entity.file;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.Log;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.zxing.encoding.EncodingHandler;

import java.io.File;
import java.util.TreeMap;

/**
 * The images for sharing the player's QR code, all PNGs in the image path: the QR code of
 * content with the player's icon in the middle (qrName), and two share cards with that code and
 * the player's nick and mid, one on white (whiteName) and one on red (redName). Lua then gets
 * createShareQRcode {"qrName","whiteName","redName"}, or a failure.
 */
public class CreateQRCode {
	private static final String TAG = "CreateQRCode";
	private static final int QR_SIZE = 280;
	private static final int MARGIN = 40;
	private static final int TEXT_SIZE = 24;

	public static void createSharQRCode(final String nick, final String mid,
			final String content, final String iconName, final String qrName,
			final String whiteName, final String redName) {
		new Thread() {
			public void run() {
				boolean ok = false;
				try {
					String path = Game.mgame.getImagePath();
					Bitmap qr = withIcon(EncodingHandler.createQRCode(content, QR_SIZE),
							path + iconName);
					ok = BitmapUtil.saveBitmapAsFile(qr, path, qrName,
							Bitmap.CompressFormat.PNG) != null
							&& BitmapUtil.saveBitmapAsFile(card(qr, nick, mid, Color.WHITE,
									Color.BLACK), path, whiteName,
									Bitmap.CompressFormat.PNG) != null
							&& BitmapUtil.saveBitmapAsFile(card(qr, nick, mid, Color.RED,
									Color.WHITE), path, redName,
									Bitmap.CompressFormat.PNG) != null;
				} catch (Exception e) {
					Log.e(TAG, "createSharQRCode", e);
				}
				final String result;
				if (ok) {
					TreeMap<String, Object> map = new TreeMap<String, Object>();
					map.put("qrName", qrName);
					map.put("whiteName", whiteName);
					map.put("redName", redName);
					result = new JsonUtil(map).toString();
				} else {
					result = null;
				}
				Game.mgame.runOnLuaThread(new Runnable() {
					public void run() {
						if (result != null) {
							HandMachine.getHandMachine().luaCallEvent(
									HandMachine.kCreateShareQRcode, result);
						} else {
							HandMachine.getHandMachine().luaCallEventFail(
									HandMachine.kCreateShareQRcode, null);
						}
					}
				});
			}
		}.start();
	}

	/** The QR code with the icon file (if there is one) drawn in the middle at a fifth of its size. */
	private static Bitmap withIcon(Bitmap qr, String iconPath) {
		Bitmap icon = new File(iconPath).isFile() ? BitmapFactory.decodeFile(iconPath) : null;
		if (icon == null) {
			return qr;
		}
		int size = qr.getWidth() / 5;
		Bitmap out = qr.copy(Bitmap.Config.ARGB_8888, true);
		new Canvas(out).drawBitmap(Bitmap.createScaledBitmap(icon, size, size, true),
				(qr.getWidth() - size) / 2, (qr.getHeight() - size) / 2, null);
		return out;
	}

	/** A card of background color with the QR code and, under it, nick and mid in textColor. */
	private static Bitmap card(Bitmap qr, String nick, String mid, int background,
			int textColor) {
		int width = qr.getWidth() + 2 * MARGIN;
		int height = qr.getHeight() + 2 * MARGIN + 3 * TEXT_SIZE;
		Bitmap card = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(card);
		canvas.drawColor(background);
		canvas.drawBitmap(qr, MARGIN, MARGIN, null);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(textColor);
		paint.setTextSize(TEXT_SIZE);
		paint.setTextAlign(Paint.Align.CENTER);
		float y = MARGIN + qr.getHeight() + TEXT_SIZE * 1.5f;
		canvas.drawText(String.valueOf(nick), width / 2, y, paint);
		canvas.drawText("ID: " + mid, width / 2, y + TEXT_SIZE * 1.5f, paint);
		return card;
	}
}
