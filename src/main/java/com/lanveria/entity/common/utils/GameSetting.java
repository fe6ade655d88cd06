/*
 * Reads and writes boolean settings in the private preferences file "game_setting", reached
 * through the application object, so it works only after LanveriaApp.onCreate has set that object.
 */
package com.lanveria.entity.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanveria.common.LanveriaApp;

/**
 * The game's own settings, kept in shared preferences.
 */
public class GameSetting {

	private static final String PREFS_NAME = "game_setting";

	public static final String RANDOMGUESTIDFLAG = "random_guest_id_flag";
	public static final String CREATE_SHORTCUT = "create_shortcut";

	private static SharedPreferences getPreferences() {
		return LanveriaApp.getApplication().getSharedPreferences(PREFS_NAME,
				Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPreferences().getBoolean(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		// commit writes to storage before returning, so the caller blocks until the value is
		// saved.
		getPreferences().edit().putBoolean(key, value).commit();
	}
}
