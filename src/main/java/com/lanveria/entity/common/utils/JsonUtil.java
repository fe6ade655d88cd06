package com.lanveria.entity.common.utils;

import java.util.Map;

import org.json.JSONObject;

/**
 * Writes a map as JSON text for Lua; nested lists and maps come out as JSON arrays and objects.
 */
public class JsonUtil {

	private Map<String, ?> map;

	public JsonUtil(Map<String, ?> map) {
		this.map = map;
	}

	@Override
	public String toString() {
		return new JSONObject(map).toString();
	}
}
