package com.lanveria.entity.common.utils;

import org.json.JSONArray;
import org.json.JSONException;

import com.lanveria.made.AppActivity;

/**
 * Work that Lua asks for and that runs on a worker thread.
 */
public class ThreadUtil {

	/**
	 * Preloads the effects listed in the JSON array of file names into the engine.
	 */
	public void doPreloadSound(final String json) {
		new Thread(new Runnable() {
			public void run() {
				try {
					JSONArray files = new JSONArray(json);
					for (int i = 0; i < files.length(); i++) {
						AppActivity.preloadEffect(files.getString(i));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
