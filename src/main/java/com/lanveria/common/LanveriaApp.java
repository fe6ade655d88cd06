package com.lanveria.common;

import android.app.Application;
import android.util.Base64;

import com.lanveria.entity.login.LoginType;

public class LanveriaApp extends Application {

	public enum LoginServerType {
		ONLINE, GUANGZHOU, DEMO
	}

	private static LanveriaApp mApp;
	private LoginType mLoginMethod;
	private LoginServerType mLoginServerType = LoginServerType.ONLINE;

	public static LanveriaApp getApplication() {
		return mApp;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mApp = this;
	}

	public LoginType getLoginMethod() {
		return mLoginMethod;
	}

	public void setLoginMethod(LoginType loginMethod) {
		mLoginMethod = loginMethod;
	}

	public LoginServerType getLoginServerType() {
		return mLoginServerType;
	}

	public void setLoginServerType(LoginServerType serverType) {
		mLoginServerType = serverType;
	}

	/** The login head keyed by the seed: each byte mixed with (seed + its index), in Base64. */
	public String encode1(byte[] data, int seed) {
		byte[] out = new byte[data.length];
		for (int i = 0; i < data.length; i++) {
			out[i] = (byte) (data[i] ^ (seed + i));
		}
		return Base64.encodeToString(out, Base64.NO_WRAP);
	}

	/** The login head without a key, in Base64. */
	public String encode2(byte[] data) {
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
