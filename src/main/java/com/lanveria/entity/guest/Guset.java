package com.lanveria.entity.guest;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.entity.login.PhoneHelper;

import java.util.TreeMap;

/**
 * Guest login: tells Lua the guest's identity, the stored GUID ("sitemid", "" when none is
 * stored yet) and the device id ("udid").
 */
public class Guset {

	public void login(final String key, ICallBackListener listener) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("sitemid", LoginUtil.getGUID(LanveriaApp.getApplication().getLoginMethod()));
		map.put("udid", PhoneHelper.getInstance().getImeiId());
		final String str = new JsonUtil(map).toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, str);
			}
		});
		if (listener != null) {
			listener.onSucceed();
		}
	}
}
