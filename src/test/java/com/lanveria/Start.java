package com.lanveria;

import android.os.Environment;

import com.lanveria.application.Game;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start (README): Game under Robolectric, then one Lua call a line from standard
 * input, {@code <method> <json params>}. A line {@code Game.<method> <json array>} is a call that
 * Lua makes on Game by name (SetTimeout, ClearTimeout, setIsDebug, sendCount).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	public static void main(String[] args) {
		Result r = new JUnitCore().run(Request.method(Start.class, "run"));
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		LuaHost host = LuaHost.start(System.out, Environment.MEDIA_MOUNTED);
		printLog();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, "UTF-8"));
		for (String line; (line = in.readLine()) != null;) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) {
				continue;
			}
			int space = line.indexOf(' ');
			String method = space < 0 ? line : line.substring(0, space);
			String params = space < 0 ? "" : line.substring(space + 1).trim();
			System.out.println("> " + line);
			if (method.startsWith("Game.")) {
				callGame(host, method.substring(5), new JSONArray(params.isEmpty() ? "[]" : params));
			} else {
				host.call(method, params);
			}
			printLog();
		}
	}

	/** Runs the named Game method on the Lua thread, as the engine's native call does. */
	private static void callGame(final LuaHost host, String name, JSONArray args) throws Exception {
		for (final Method m : Game.class.getMethods()) {
			if (m.getName().equals(name) && m.getParameterCount() == args.length()) {
				final Object[] values = new Object[args.length()];
				Class<?>[] types = m.getParameterTypes();
				for (int i = 0; i < values.length; i++) {
					values[i] = types[i] == int.class ? (Object) args.getInt(i)
							: types[i] == long.class ? (Object) args.getLong(i)
							: types[i] == boolean.class ? (Object) args.getBoolean(i) : args.get(i);
				}
				host.game.runOnLuaThread(new Runnable() {
					public void run() {
						try {
							m.invoke(host.game, values);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				host.settle();
				return;
			}
		}
		System.out.println("no such method Game." + name);
	}

	/** What the app logged at warning level or above, and Lua's own debug log. */
	private static void printLog() {
		for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
			if (item.type >= android.util.Log.WARN || "Lua".equals(item.tag)) {
				System.out.println("log " + item.tag + ": " + item.msg);
			}
		}
		ShadowLog.clear();
	}
}
