package com.lanveria.entity.common.utils;

import com.lanveria.application.Game;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.core.HandMachine;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Fetches an XML file and hands it to Lua as JSON. The root element becomes {"<root>": value}.
 * An element's value is its text when it has no attributes and no child elements; otherwise an
 * object of its attributes and child elements (a name used more than once gives an array), with
 * any text under "text".
 */
public class AchievementXmlUtil {

	/** The medal XML at url as JSON to Lua under getAchievementXml. */
	public static void medalXmlToJson(String url) {
		xmlToLua(url, HandMachine.kAchievementXml);
	}

	/** Off the main thread: fetches url, then answers Lua under key, or a failure. */
	static void xmlToLua(final String url, final String key) {
		final String[] json = new String[1];
		ThreadTask.start(null, null, false, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = conn.getInputStream();
						Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
								.parse(in).getDocumentElement();
						in.close();
						TreeMap<String, Object> map = new TreeMap<String, Object>();
						map.put(root.getTagName(), toValue(root));
						json[0] = new JsonUtil(map).toString();
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}

			@Override
			public void onAfterUIRun() {
				Game.mgame.runOnLuaThread(new Runnable() {
					@Override
					public void run() {
						if (json[0] == null) {
							HandMachine.getHandMachine().luaCallEventFail(key, url);
						} else {
							HandMachine.getHandMachine().luaCallEvent(key, json[0]);
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static Object toValue(Element e) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		NamedNodeMap attrs = e.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			map.put(attrs.item(i).getNodeName(), attrs.item(i).getNodeValue());
		}
		StringBuilder text = new StringBuilder();
		boolean hasChildren = false;
		NodeList children = e.getChildNodes();
		for (int i = 0; i < children.getLength(); i++) {
			Node n = children.item(i);
			if (n.getNodeType() == Node.ELEMENT_NODE) {
				hasChildren = true;
				String name = n.getNodeName();
				Object v = toValue((Element) n);
				Object old = map.get(name);
				if (old instanceof SameNameList) {
					((List<Object>) old).add(v);
				} else if (old != null) {
					List<Object> list = new SameNameList();
					list.add(old);
					list.add(v);
					map.put(name, list);
				} else {
					map.put(name, v);
				}
			} else if (n.getNodeType() == Node.TEXT_NODE || n.getNodeType() == Node.CDATA_SECTION_NODE) {
				text.append(n.getNodeValue());
			}
		}
		String t = text.toString().trim();
		if (attrs.getLength() == 0 && !hasChildren) {
			return t;
		}
		if (t.length() > 0) {
			map.put("text", t);
		}
		return map;
	}

	/** The values of child elements that share a name. */
	private static class SameNameList extends ArrayList<Object> {
	}
}
