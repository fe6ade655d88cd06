/*
 * Stand-in for the Umeng analytics SDK's MobclickAgent. It is not the SDK: it sends nothing
 * anywhere and only records, in order, each call it gets (name and string arguments), so runs
 * and tests can see what the game reported. Only the members the game calls.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MobclickAgent {

	private static final List<List<String>> records = new ArrayList<List<String>>();

	private static void record(String... call) {
		synchronized (records) {
			records.add(Arrays.asList(call));
		}
	}

	public static void updateOnlineConfig(Context context) {
		record("updateOnlineConfig");
	}

	public static void onResume(Context context) {
		record("onResume");
	}

	public static void onPause(Context context) {
		record("onPause");
	}

	public static void onEvent(Context context, String eventId) {
		record("onEvent", eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		record("onEvent", eventId, label);
	}

	public static void reportError(Context context, String error) {
		record("reportError", error);
	}

	public static void onKillProcess(Context context) {
		record("onKillProcess");
	}

	/** Every call so far, each as its name followed by its string arguments. */
	public static List<List<String>> getRecords() {
		synchronized (records) {
			return new ArrayList<List<String>>(records);
		}
	}

	public static void clearRecords() {
		synchronized (records) {
			records.clear();
		}
	}
}
