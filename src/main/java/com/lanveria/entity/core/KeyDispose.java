package com.lanveria.entity.core;

import com.lanveria.made.AppActivity;

/**
 * The keys Lua hears of: home, menu and back are told to Lua as events; exit ends the app.
 */
public class KeyDispose {

	public void home(String key, String data) {
		callLua(key, data);
	}

	public void menu(String key, String data) {
		callLua(key, data);
	}

	public void back(String key, String data) {
		callLua(key, data);
	}

	public void exit(String key, String data) {
		AppActivity.terminateProcess();
	}

	private void callLua(final String key, final String data) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, data);
			}
		});
	}
}
