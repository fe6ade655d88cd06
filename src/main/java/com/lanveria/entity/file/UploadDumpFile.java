/*
 * Uploads one crash dump off the main thread. doInBackground reads the request json, sends the
 * dump file's bytes as the raw body of a POST, and turns any exception or non-200 answer into
 * null. onPostExecute then passes that string or null to the Lua thread, where null becomes a
 * failure event.
 */
package com.lanveria.entity.file;

import android.os.AsyncTask;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * Uploads a crash dump: data is {"url","file"} (file: the dump's path). The file's bytes are
 * POSTed to url; then Lua is told under uploadCrashDump ({"file":...}), or a failure.
 */
public class UploadDumpFile extends AsyncTask<String, Void, String> {

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			JSONObject json = new JSONObject(params[0]);
			String url = json.getString("url");
			String file = json.getString("file");
			File dump = new File(file);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			// The body length is fixed to the file's size as read here, so the bytes are streamed
			// without being buffered first.
			conn.setFixedLengthStreamingMode(dump.length());
			InputStream in = new FileInputStream(dump);
			OutputStream out = conn.getOutputStream();
			byte[] buffer = new byte[8192];
			int len;
			try {
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
			} finally {
				in.close();
				out.close();
			}
			// Only 200 counts as success, so any other code, even another 2xx, is a failure. The
			// response body is never read.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			TreeMap<String, Object> map = new TreeMap<String, Object>();
			map.put("file", file);
			return new JsonUtil(map).toString();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// This runs on every path, including the returns inside the try.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(final String result) {
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				// A null result covers bad json, a missing key, an I/O error and a non-200 answer
				// alike.
				if (result == null) {
					HandMachine.getHandMachine().luaCallEventFail(HandMachine.kUploadCrashDump, null);
				} else {
					HandMachine.getHandMachine().luaCallEvent(HandMachine.kUploadCrashDump, result);
				}
			}
		});
	}
}
