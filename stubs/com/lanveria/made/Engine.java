/*
 * Stand-in for the native game engine (GL view, Lua VM, the dictionary that Lua and Java share,
 * effects audio). It is not the engine: it keeps the dictionary, receives call_lua, runs the work
 * queued for the Lua thread on a thread of its own, and keeps the preloaded effects and their
 * volume. AppActivity's static bridge hands on to it.
 */
package com.lanveria.made;

import android.content.Context;
import android.view.View;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

public final class Engine {

	/** What the Lua side sees: every dictionary write and every call_lua. */
	public interface LuaObserver {
		void onDictSet(String table, String key, String value);

		void onCallLua(String function);
	}

	private static final Map<String, Map<String, String>> dict = new ConcurrentHashMap<String, Map<String, String>>();
	private static final CopyOnWriteArrayList<LuaObserver> observers = new CopyOnWriteArrayList<LuaObserver>();
	private static final LinkedBlockingQueue<Runnable> luaQueue = new LinkedBlockingQueue<Runnable>();
	private static final AtomicInteger luaPending = new AtomicInteger();
	private static final Set<String> effects = new LinkedHashSet<String>();
	private static volatile float effectsVolume = 1.0f;
	private static Thread luaThread;

	private Engine() {
	}

	/** The view the engine renders into; a plain view here. */
	public static View createGameView(Context context) {
		return new View(context);
	}

	public static void setInt(String table, String key, int value) {
		setString(table, key, String.valueOf(value));
	}

	public static void setString(String table, String key, String value) {
		Map<String, String> t = dict.get(table);
		if (t == null) {
			dict.putIfAbsent(table, new ConcurrentHashMap<String, String>());
			t = dict.get(table);
		}
		if (value == null) {
			t.remove(key);
		} else {
			t.put(key, value);
		}
		for (LuaObserver o : observers) {
			o.onDictSet(table, key, value);
		}
	}

	public static String getString(String table, String key) {
		Map<String, String> t = dict.get(table);
		return t == null ? null : t.get(key);
	}

	public static void callLua(String function) {
		for (LuaObserver o : observers) {
			o.onCallLua(function);
		}
	}

	public static synchronized void runOnLuaThread(Runnable r) {
		if (luaThread == null) {
			luaThread = new Thread("LuaThread") {
				public void run() {
					while (true) {
						try {
							Runnable next = luaQueue.take();
							try {
								next.run();
							} catch (Throwable t) {
								t.printStackTrace();
							} finally {
								luaPending.decrementAndGet();
							}
						} catch (InterruptedException e) {
							return;
						}
					}
				}
			};
			luaThread.start();
		}
		luaPending.incrementAndGet();
		luaQueue.add(r);
	}

	/** True when nothing is queued or running on the Lua thread. */
	public static boolean isLuaIdle() {
		return luaPending.get() == 0;
	}

	public static void preloadEffect(String path) {
		synchronized (effects) {
			effects.add(path);
		}
	}

	public static Set<String> getPreloadedEffects() {
		synchronized (effects) {
			return new LinkedHashSet<String>(effects);
		}
	}

	public static void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}

	public static float getEffectsVolume() {
		return effectsVolume;
	}

	public static void addObserver(LuaObserver o) {
		observers.add(o);
	}

	/** Forgets the dictionary, effects and observers (a new Lua state). */
	public static void reset() {
		dict.clear();
		observers.clear();
		synchronized (effects) {
			effects.clear();
		}
		effectsVolume = 1.0f;
	}
}
