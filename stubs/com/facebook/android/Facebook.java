/*
 * Stand-in for the Facebook SDK's com.facebook.android.Facebook, not the SDK: only what the
 * project calls. authorize completes the sign-in at once with a generated token; Graph requests go
 * over HTTP to the address in the system property "facebook.graph.url" (unset: no address, the
 * request fails with MalformedURLException).
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

public class Facebook {
	/** System property with the Graph base address, e.g. http://127.0.0.1:8080 */
	public static final String GRAPH_URL = "facebook.graph.url";

	private final String mAppId;
	private String mAccessToken;
	private long mAccessExpires;

	public Facebook(String appId) {
		mAppId = appId;
	}

	public boolean isSessionValid() {
		return mAccessToken != null
				&& (mAccessExpires == 0 || System.currentTimeMillis() < mAccessExpires);
	}

	/** Signs in at once: a new token valid for 60 days; listener.onComplete on the main thread. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		mAccessToken = mAppId + "|" + UUID.randomUUID().toString().replace("-", "");
		mAccessExpires = System.currentTimeMillis() + 60L * 24 * 3600 * 1000;
		final Bundle values = new Bundle();
		values.putString("access_token", mAccessToken);
		values.putString("expires_in", String.valueOf(60L * 24 * 3600));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	/** Sign-in completes in authorize, so no activity result belongs to it. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public void setAccessToken(String token) {
		mAccessToken = token;
	}

	public long getAccessExpires() {
		return mAccessExpires;
	}

	public void setAccessExpires(long time) {
		mAccessExpires = time;
	}

	/** null when not signed in. */
	public Session getSession() {
		return isSessionValid() ? new Session(this) : null;
	}

	/**
	 * One Graph request over HTTP with the access token; returns the reply body (an error reply's
	 * body too). Byte arrays in params are sent as multipart/form-data.
	 */
	public String request(String graphPath, Bundle params, String httpMethod) throws IOException {
		Bundle p = new Bundle(params);
		if (mAccessToken != null) {
			p.putString("access_token", mAccessToken);
		}
		String url = System.getProperty(GRAPH_URL) + "/" + graphPath;
		boolean multipart = false;
		StringBuilder form = new StringBuilder();
		for (String key : p.keySet()) {
			Object value = p.get(key);
			if (value instanceof byte[]) {
				multipart = true;
			} else if (value != null) {
				form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(key, "UTF-8"))
						.append('=').append(URLEncoder.encode(value.toString(), "UTF-8"));
			}
		}
		if ("GET".equals(httpMethod)) {
			url += "?" + form;
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setRequestMethod(httpMethod);
			if (!"GET".equals(httpMethod)) {
				conn.setDoOutput(true);
				String boundary = UUID.randomUUID().toString();
				conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary="
						+ boundary : "application/x-www-form-urlencoded");
				OutputStream out = conn.getOutputStream();
				if (multipart) {
					for (String key : p.keySet()) {
						Object value = p.get(key);
						if (value == null) {
							continue;
						}
						String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + key + "\"";
						if (value instanceof byte[]) {
							out.write((head + "; filename=\"" + key + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
							out.write((byte[]) value);
						} else {
							out.write((head + "\r\n\r\n" + value).getBytes("UTF-8"));
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				} else {
					out.write(form.toString().getBytes("UTF-8"));
				}
				out.close();
			}
			InputStream in = conn.getResponseCode() >= 400 ? conn.getErrorStream() : null;
			if (in == null) {
				in = conn.getInputStream();
			}
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) != -1) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	public static interface DialogListener {
		public void onComplete(Bundle values);

		public void onFacebookError(FacebookError e);

		public void onError(DialogError e);

		public void onCancel();
	}
}
