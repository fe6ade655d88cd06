package com.lanveria.entity.common.utils;

import com.lanveria.entity.core.HandMachine;

public class SystemXmlUtil {

	/** The system XML at url as JSON to Lua under systemXml; AchievementXmlUtil does the work. */
	public static void systemXmlToJson(String url) {
		AchievementXmlUtil.xmlToLua(url, HandMachine.kSystemXml);
	}
}
