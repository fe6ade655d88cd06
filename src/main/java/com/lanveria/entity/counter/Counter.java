package com.lanveria.entity.counter;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.lanveria.application.Game;
import com.lanveria.entity.common.ChannelUtil;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.TreeMap;

/**
 * Posts the install's info to the counter server once per install. The server's address is the
 * setting COUNTER_URL (system property lanveria.counter.url by default); without one nothing is
 * sent. An install counts as sent only when the server answered 200, so a failed post is tried
 * again on the next call.
 */
public class Counter {

	public static String COUNTER_URL = System.getProperty("lanveria.counter.url");

	private static final String PREFS_NAME = "counter";
	private static final String KEY_COUNTED = "install_counted";

	private Context mContext;

	public Counter(Context context) {
		mContext = context;
	}

	public void countInstallInfo() {
		final SharedPreferences prefs = mContext.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		final String counterUrl = COUNTER_URL;
		if (counterUrl == null || prefs.getBoolean(KEY_COUNTED, false)) {
			return;
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("channel", ChannelUtil.getChannel(mContext));
		map.put("versionName", Game.versionName);
		map.put("versionCode", Game.versionCode);
		map.put("model", Build.MODEL);
		final byte[] body = new JsonUtil(map).toString().getBytes();
		ThreadTask.start(null, null, false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(counterUrl).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setDoOutput(true);
					conn.setRequestMethod("POST");
					conn.setRequestProperty("Content-Type", "application/json");
					OutputStream out = conn.getOutputStream();
					out.write(body);
					out.close();
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						prefs.edit().putBoolean(KEY_COUNTED, true).commit();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			public void onAfterUIRun() {
			}
		});
	}
}
