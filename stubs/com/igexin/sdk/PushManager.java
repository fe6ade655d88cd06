/*
 * Stand-in for the push service's client (PushManager). It is not the SDK and talks to no push
 * server: initialize gives this install a random client id, kept in the app's shared
 * preferences, and getClientid hands it out. Only the members the game calls.
 */
package com.igexin.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class PushManager {

	private static final String PREFS_NAME = "push_service";
	private static final String KEY_CLIENT_ID = "client_id";
	private static PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public synchronized void initialize(Context context) {
		SharedPreferences sp = prefs(context);
		if (sp.getString(KEY_CLIENT_ID, null) == null) {
			sp.edit().putString(KEY_CLIENT_ID,
					UUID.randomUUID().toString().replace("-", "")).commit();
		}
	}

	/** The client id of this install, or null before initialize. */
	public String getClientid(Context context) {
		return prefs(context).getString(KEY_CLIENT_ID, null);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}
}
