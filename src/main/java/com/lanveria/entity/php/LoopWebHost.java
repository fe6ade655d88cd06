/*
 * Pings the candidate urls one at a time on a ThreadTask worker and stops at the first that
 * answers. The winner is handed from the worker to onAfterUIRun through a shared one-element
 * array. That callback then posts the result to the Lua thread.
 */
package com.lanveria.entity.php;

import com.lanveria.application.Game;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;

import java.util.TreeMap;

import org.json.JSONArray;

/**
 * Tries the urls in order and tells Lua (chooseBestUrl) the first that answers, {"url":...};
 * a failure when none answers.
 */
public class LoopWebHost {

	public void loop(final JSONArray urls) {
		// The array lets the anonymous callbacks write and read the winner. It stays null when no
		// url answers or the array is empty, and Lua then gets a failure.
		final String[] chosen = new String[1];
		ThreadTask.start(null, null, false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				HttpErrorHelper helper = new HttpErrorHelper();
				for (int i = 0; i < urls.length(); i++) {
					// A missing or non-string entry gives null and is skipped. Because ping
					// accepts any status, a url answering 404 still wins. Each dead url can cost
					// up to the ping's connect and read timeouts.
					String url = urls.optString(i, null);
					if (url != null && helper.ping(url)) {
						chosen[0] = url;
						break;
					}
				}
			}

			@Override
			public void onAfterUIRun() {
				Game.mgame.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						if (chosen[0] == null) {
							HandMachine.getHandMachine().luaCallEventFail(HandMachine.kChooseBestUrl, null);
							return;
						}
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put("url", chosen[0]);
						HandMachine.getHandMachine().luaCallEvent(HandMachine.kChooseBestUrl, new JsonUtil(map).toString());
					}
				});
			}
		});
	}
}
