package com.lanveria.entity.php;

import java.net.HttpURLConnection;
import java.net.URL;

public class HttpErrorHelper {

	private static final int TIMEOUT = 3000;

	/**
	 * Whether the url answers over HTTP (any status code). Blocks, so call it off the main
	 * thread. A null or malformed url does not answer.
	 */
	public boolean ping(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setUseCaches(false);
			return conn.getResponseCode() > 0;
		} catch (Exception e) {
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
