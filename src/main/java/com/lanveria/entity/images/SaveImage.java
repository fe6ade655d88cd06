package com.lanveria.entity.images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Lets the player pick a photo from the gallery, crop it, and uploads the cropped image. The
 * steps come back through the activity's onActivityResult: the pick (1001) or the photo taken
 * (1002) leads to cropPhoto, the crop (1003) to onCropped. The json of the request holds "url"
 * (where the image is posted) and "fileName" (its name in the image path). Lua is told under
 * eventKey: {"fileName","result": the server's answer}, or a failure.
 */
public class SaveImage {
	private static final String TAG = "SaveImage";
	public static final int PHOTO_PICKED_WITH_DATA = 1001;
	public static final int CAMERA_WITH_DATA = 1002;
	public static final int PHOTO_CROPPED = 1003;
	private static final String TEMP_PHOTO = "temp_photo.jpg";
	private static final int CROP_SIZE = 150;

	private Activity mActivity;
	private String mEventKey;
	private String mJson;

	public SaveImage(Activity activity, String eventKey) {
		mActivity = activity;
		mEventKey = eventKey;
	}

	public void doPickPhotoFromGallery(String json) {
		mJson = json;
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				"image/*");
		mActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
	}

	/** Crops uri, or the photo taken (the temp photo file) when uri is null. */
	public void cropPhoto(Uri uri) {
		if (uri == null) {
			uri = Uri.fromFile(new File(Game.mgame.getImagePath(), TEMP_PHOTO));
		}
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", CROP_SIZE);
		intent.putExtra("outputY", CROP_SIZE);
		intent.putExtra("return-data", true);
		mActivity.startActivityForResult(intent, PHOTO_CROPPED);
	}

	/** The crop's result: its bitmap (extra "data") is saved and uploaded off the main thread. */
	public void onCropped(Intent data) {
		Bitmap photo = null;
		Bundle extras = data == null ? null : data.getExtras();
		if (extras != null) {
			photo = extras.getParcelable("data");
		}
		String url = null;
		String fileName = null;
		try {
			JSONObject json = new JSONObject(mJson);
			url = json.getString("url");
			fileName = json.getString("fileName");
		} catch (Exception e) {
			Log.e(TAG, "bad params " + mJson);
		}
		final String path = photo == null || fileName == null ? null
				: BitmapUtil.saveBitmapAsFile(photo, Game.mgame.getImagePath(),
						fileName, Bitmap.CompressFormat.PNG);
		if (path == null) {
			answer(null);
			return;
		}
		final String strUrl = url;
		final String name = fileName;
		new Thread() {
			public void run() {
				String body = null;
				try {
					body = upload(strUrl, path, name);
				} catch (Exception e) {
					Log.e(TAG, "upload failed", e);
				}
				if (body == null) {
					answer(null);
					return;
				}
				TreeMap<String, Object> map = new TreeMap<String, Object>();
				map.put("fileName", name);
				map.put("result", body);
				answer(new JsonUtil(map).toString());
			}
		}.start();
	}

	private void answer(final String json) {
		Game.mgame.runOnLuaThread(new Runnable() {
			public void run() {
				if (json != null) {
					HandMachine.getHandMachine().luaCallEvent(mEventKey, json);
				} else {
					HandMachine.getHandMachine().luaCallEventFail(mEventKey, null);
				}
			}
		});
	}

	/** Posts the file as multipart/form-data (part "file"); the answer's body, or null if not 200. */
	private static String upload(String strUrl, String path, String name)
			throws Exception {
		String boundary = "----lanveria" + System.currentTimeMillis();
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		conn.setDoOutput(true);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Content-Type",
				"multipart/form-data; boundary=" + boundary);
		OutputStream out = conn.getOutputStream();
		out.write(("--" + boundary + "\r\n"
				+ "Content-Disposition: form-data; name=\"file\"; filename=\""
				+ name + "\"\r\nContent-Type: image/png\r\n\r\n").getBytes("UTF-8"));
		InputStream in = new FileInputStream(path);
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		out.write(("\r\n--" + boundary + "--\r\n").getBytes("UTF-8"));
		out.close();
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			return null;
		}
		InputStream is = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		for (int n; (n = is.read(buf)) != -1;) {
			bos.write(buf, 0, n);
		}
		is.close();
		conn.disconnect();
		return bos.toString("UTF-8");
	}
}
