/*
 * Downloads one URL into a directory and reports to Lua: download does the blocking HTTP work on a
 * ThreadTask worker and returns the saved path or null, which a one-slot array carries to the
 * main-thread step that posts the result onto the Lua thread. Success sends the flags plus "type"
 * and "path"; failure sends the URL.
 */
package com.lanveria.entity.downloader.file;

import com.lanveria.application.Game;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.encry.Md5;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.TreeMap;

/**
 * Downloads a file into a directory (the image path when none is given) and tells Lua under
 * downloadFile the flags, the type and the saved path ({"flag","type","path"}), or a failure.
 * The file keeps the url's last path segment as its name.
 */
public class DownloadManager {

	private String mUrl;
	private String mDir;
	private String mType;
	private HashMap<String, String> mFlags;

	public DownloadManager(String url, String dir, String type, HashMap<String, String> flags) {
		mUrl = url;
		// Adds a trailing slash so mDir + name forms a path, e.g. "/sdcard/img" becomes
		// "/sdcard/img/".
		mDir = dir.endsWith("/") ? dir : dir + "/";
		mType = type;
		mFlags = flags;
	}

	public DownloadManager(String url, String type, HashMap<String, String> flags) {
		this(url, Game.mgame.getImagePath(), type, flags);
	}

	public void startDownload() {
		final String[] saved = new String[1];
		ThreadTask.start(null, null, false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				saved[0] = download();
			}

			@Override
			public void onAfterUIRun() {
				Game.mgame.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						if (saved[0] == null) {
							HandMachine.getHandMachine().luaCallEventFail(HandMachine.kDownloadFile, mUrl);
							return;
						}
						// The flags are copied into a TreeMap, so a flag named "type" or "path" is
						// overwritten by the values put next.
						TreeMap<String, Object> map = new TreeMap<String, Object>(mFlags);
						map.put("type", mType);
						map.put("path", saved[0]);
						HandMachine.getHandMachine().luaCallEvent(HandMachine.kDownloadFile, new JsonUtil(map).toString());
					}
				});
			}
		});
	}

	/** The saved path, or null when the download failed (a partial file is removed). */
	private String download() {
		File file = null;
		HttpURLConnection conn = null;
		try {
			URL url = new URL(mUrl);
			// Takes the text after the last slash of the path, e.g. "/res/a.png" gives "a.png"; a
			// path ending in "/" yields "" and the MD5 of the URL is used instead.
			String name = url.getPath().substring(url.getPath().lastIndexOf('/') + 1);
			if (name.length() == 0) {
				name = Md5.hash(mUrl);
			}
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Non-200 answers fail before any file is created, so nothing is left to delete.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			new File(mDir).mkdirs();
			file = new File(mDir + name);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			// The inner finally closes both streams even when a read or write throws, before the
			// outer catch deletes the partial file.
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				out.close();
				in.close();
			}
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			if (file != null) {
				file.delete();
			}
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
