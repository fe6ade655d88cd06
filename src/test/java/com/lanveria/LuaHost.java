package com.lanveria;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.os.Message;
import android.os.MessageQueue;

import com.lanveria.application.Game;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.made.AppActivity;
import com.lanveria.made.Engine;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Plays the Lua side against the real app under Robolectric: starts Game through its lifecycle,
 * makes Lua calls as the engine does, keeps the main looper running until the app is quiet and
 * records what Lua would read (every call_lua with its dictionary entries).
 */
public class LuaHost implements Engine.LuaObserver {
	public final List<String> lines = Collections.synchronizedList(new ArrayList<String>());
	public ActivityController<Game> controller;
	public Game game;
	private final PrintStream out;
	private final Map<String, String> results = new HashMap<String, String>();
	private final Map<String, Integer> callResults = new HashMap<String, Integer>();
	private volatile boolean writingParams;
	private Set<Thread> baseline = new HashSet<Thread>();

	private LuaHost(PrintStream out) {
		this.out = out;
	}

	public static LuaHost start() throws Exception {
		return start(null, Environment.MEDIA_MOUNTED);
	}

	/**
	 * Game through onCreate, CreateApp, OnBeforeLuaLoad, onResume and window focus, on a device whose storage
	 * is in the given state, with the app installed as a device installs it: signed, with the
	 * permissions of its manifest granted (it targets SDK 22).
	 */
	public static LuaHost start(PrintStream out, String storageState) throws Exception {
		Engine.reset();
		LuaHost host = new LuaHost(out);
		Engine.addObserver(host);
		ShadowEnvironment.setExternalStorageState(storageState);
		Application app = RuntimeEnvironment.getApplication();
		PackageInfo info = shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(
				app.getPackageName());
		info.signatures = new Signature[] { new Signature("6c616e7665726961") };
		shadowOf(app).grantPermissions(info.requestedPermissions);
		host.baseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		host.controller = Robolectric.buildActivity(Game.class).setup().windowFocusChanged(true);
		host.game = host.controller.get();
		host.settle();
		return host;
	}

	/** A Lua call: params into the dictionary, the method's name, then the engine's entry. */
	public void call(final String method, final String params) {
		baseline = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
		game.runOnLuaThread(new Runnable() {
			public void run() {
				writingParams = true;
				AppActivity.dict_set_string(method, method + "_parm", params);
				try {
					JSONObject o = new JSONObject(params);
					for (Iterator<String> it = o.keys(); it.hasNext();) {
						String key = it.next();
						AppActivity.dict_set_string(method, key, o.get(key).toString());
					}
				} catch (Exception notAnObject) {
				}
				AppActivity.dict_set_string(LuaCallManager.kluaCallEvent,
						LuaCallManager.kluaCallEvent, method);
				writingParams = false;
				AppActivity.luaCall();
			}
		});
		settle();
	}

	/** Runs the main looper (delayed messages too) until it, the Lua thread and workers rest. */
	public void settle() {
		ShadowLooper main = shadowOf(Looper.getMainLooper());
		long deadline = System.currentTimeMillis() + 30000;
		for (int quiet = 0; quiet < 3 && System.currentTimeMillis() < deadline;) {
			main.idle();
			boolean busy = !Engine.isLuaIdle() || workersBusy();
			if (!busy && appMessagePending()) {
				main.runToNextTask();
				busy = true;
			}
			quiet = busy ? 0 : quiet + 1;
			try {
				Thread.sleep(busy ? 2 : 20);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	/** Whether the main looper holds a message other than the display's frames and barriers. */
	private static boolean appMessagePending() {
		try {
			Field head = MessageQueue.class.getDeclaredField("mMessages");
			Field next = Message.class.getDeclaredField("next");
			head.setAccessible(true);
			next.setAccessible(true);
			for (Message m = (Message) head.get(Looper.getMainLooper().getQueue()); m != null;
					m = (Message) next.get(m)) {
				if (m.getTarget() != null && !m.getTarget().getClass().getName()
						.startsWith("android.view.Choreographer")) {
					return true;
				}
			}
			return false;
		} catch (ReflectiveOperationException e) {
			return true;
		}
	}

	/** Threads the app started that are at work (the platform's daemons aside). */
	private boolean workersBusy() {
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if ((baseline.contains(t) && !t.getName().startsWith("AsyncTask"))
					|| t.isDaemon() || t == Thread.currentThread() || !t.isAlive()) {
				continue;
			}
			Thread.State s = t.getState();
			if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED) {
				return true;
			}
		}
		return false;
	}

	public String dict(String table, String key) {
		return Engine.getString(table, key);
	}

	/** The last {@code <event>_result} that Lua got with CallResult 0, or null. */
	public synchronized String result(String event) {
		return results.get(event);
	}

	public synchronized Integer callResult(String event) {
		return callResults.get(event);
	}

	@Override
	public void onDictSet(String table, String key, String value) {
		if (writingParams || table.equals("LuaEventCall") || table.equals("OSTimeout")
				|| key.equals("CallResult") || key.equals(table + "_result")) {
			return;
		}
		print("dict " + table + "/" + key + " = " + value);
	}

	@Override
	public void onCallLua(String function) {
		if (function.equals("event_call")) {
			String event = dict("LuaEventCall", "LuaEventCall");
			String code = dict(event, "CallResult");
			String result = "0".equals(code) ? dict(event, event + "_result") : null;
			synchronized (this) {
				callResults.put(event, Integer.valueOf(code));
				results.put(event, result);
			}
			print("event_call " + event + " CallResult=" + code
					+ (result == null ? "" : " " + event + "_result=" + result));
		} else if (function.equals("OSTimeoutCallback")) {
			print("OSTimeoutCallback id=" + dict("OSTimeout", "id"));
		} else {
			print("call_lua " + function);
		}
	}

	private void print(String line) {
		lines.add(line);
		if (out != null) {
			out.println(line);
		}
	}
}
