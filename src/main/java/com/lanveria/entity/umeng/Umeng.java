package com.lanveria.entity.umeng;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * The game's analytics (Umeng). Work that need not slow the start is kept as a delay task and
 * runs once the game window has focus, or at the latest before the process is killed.
 */
public class Umeng {

	private static final List<Runnable> mDelayTasks = new ArrayList<Runnable>();

	public static void init(final Context context) {
		synchronized (mDelayTasks) {
			mDelayTasks.add(new Runnable() {
				public void run() {
					MobclickAgent.updateOnlineConfig(context);
				}
			});
		}
	}

	public static void onResume(Context context) {
		MobclickAgent.onResume(context);
	}

	public static void onPause(Context context) {
		MobclickAgent.onPause(context);
	}

	public static void eventId(Context context, String eventId) {
		MobclickAgent.onEvent(context, eventId);
	}

	public static void error(Context context, String error) {
		MobclickAgent.reportError(context, error);
	}

	/**
	 * The error is counted as the event named by key, with the error as its label.
	 */
	public static void error(Context context, String error, String key) {
		MobclickAgent.onEvent(context, key, error);
	}

	public static void runDelayTasks() {
		List<Runnable> tasks;
		synchronized (mDelayTasks) {
			tasks = new ArrayList<Runnable>(mDelayTasks);
			mDelayTasks.clear();
		}
		for (Runnable task : tasks) {
			task.run();
		}
	}

	public static void onKillProcess(Context context) {
		MobclickAgent.onKillProcess(context);
	}

	public static void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			runDelayTasks();
		}
	}
}
