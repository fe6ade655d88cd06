package com.lanveria.entity.receiver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import android.content.Context;
import android.util.Log;

import com.igexin.sdk.PushManager;
import com.lanveria.application.Game;

/**
 * Push service client: registers this install and sends the push rule to the game's server.
 */
public class C2dmClient {

	private static final String TAG = "C2dmClient";

	/**
	 * Registers with the push service and hands the client id to Game (system_info/getui_cid).
	 */
	public static void regist(Context context) {
		PushManager.getInstance().initialize(context);
		String clientId = PushManager.getInstance().getClientid(context);
		if (clientId != null) {
			Game.mgame.initClientID(clientId);
		}
	}

	/**
	 * Posts api, mid and the client id to url, on a worker thread.
	 */
	public static void pushNotify(final String api, final String mid, final String url) {
		final String cid = PushManager.getInstance().getClientid(Game.mgame);
		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection conn = null;
				try {
					String body = "api=" + encode(api) + "&mid=" + encode(mid)
							+ "&cid=" + encode(cid);
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setRequestMethod("POST");
					conn.setDoOutput(true);
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					conn.setRequestProperty("Content-Type",
							"application/x-www-form-urlencoded");
					OutputStream out = conn.getOutputStream();
					out.write(body.getBytes("UTF-8"));
					out.close();
					Log.d(TAG, "push rule sent: " + conn.getResponseCode());
				} catch (IOException e) {
					Log.e(TAG, "push rule not sent: " + e);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	private static String encode(String value) throws IOException {
		return URLEncoder.encode(value == null ? "" : value, "UTF-8");
	}
}
