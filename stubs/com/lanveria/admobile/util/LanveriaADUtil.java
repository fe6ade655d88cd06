/*
 * Stand-in for the ad library's LanveriaADUtil, not the real library. It sends nothing: it keeps
 * each push it is sent (the event type and a copy of the map) in order.
 */
package com.lanveria.admobile.util;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class LanveriaADUtil {
	public static final List<Integer> types = Collections.synchronizedList(new ArrayList<Integer>());
	public static final List<HashMap<String, String>> maps = Collections
			.synchronizedList(new ArrayList<HashMap<String, String>>());

	public static void push(Context context, HashMap<String, String> map, int type) {
		Log.d("LanveriaADUtil", "push " + type + " " + map);
		maps.add(new HashMap<String, String>(map));
		types.add(type);
	}
}
