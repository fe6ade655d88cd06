package com.lanveria.entity.encry;

import com.lanveria.entity.common.utils.JsonUtil;

import java.util.Map;

/**
 * The login head's map as JSON; JsonUtil does the work.
 */
public class MyJson {
	private Map<String, Object> map;

	public MyJson(Map<String, Object> map, int level) {
		this.map = map;
	}

	@Override
	public String toString() {
		return new JsonUtil(map).toString();
	}
}
