/*
 * Stand-in for the Facebook SDK's com.facebook.Request, not the SDK: only what the project calls.
 * executeAsync sends the Graph request over HTTP (see Facebook.request) on a worker thread and
 * delivers the Response on the main thread; a reply with an "error" object, a reply that is not
 * JSON, or an I/O failure gives a FacebookRequestError.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class Request {
	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod,
			Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public void executeAsync() {
		final Handler handler = new Handler(Looper.getMainLooper());
		new Thread() {
			public void run() {
				FacebookRequestError error = null;
				try {
					String reply = session.facebook.request(graphPath, parameters, httpMethod.name());
					JSONObject json = new JSONObject(reply);
					if (json.has("error")) {
						error = new FacebookRequestError();
					}
				} catch (IOException | JSONException e) {
					error = new FacebookRequestError();
				}
				final Response response = new Response(error);
				handler.post(new Runnable() {
					public void run() {
						callback.onCompleted(response);
					}
				});
			}
		}.start();
	}

	public static interface Callback {
		public void onCompleted(Response response);
	}
}
