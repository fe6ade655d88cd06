package com.lanveria.entity.login;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.utils.GameSetting;

import java.util.UUID;

/**
 * The device's identity for login.
 */
public class PhoneHelper {
	private static PhoneHelper phoneHelper = null;

	/** The kept udid: a random one, or the device id after revertImeiId; null: read the device. */
	private String mImeiId = null;

	public static PhoneHelper getInstance() {
		if (phoneHelper == null) {
			phoneHelper = new PhoneHelper();
		}
		return phoneHelper;
	}

	/**
	 * The device id, or "" where the device has none or the app may not read it.
	 */
	public String getImei() {
		String imei = null;
		try {
			TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
					.getSystemService(Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
		} catch (SecurityException e) {
		}
		return imei == null ? "" : imei;
	}

	/**
	 * The udid: the device id, or a random one, kept for the process, while
	 * GameSetting.RANDOMGUESTIDFLAG is on (until revertImeiId).
	 */
	public String getImeiId() {
		if (mImeiId == null
				&& GameSetting.getBoolean(GameSetting.RANDOMGUESTIDFLAG, false)) {
			mImeiId = UUID.randomUUID().toString();
		}
		return mImeiId != null ? mImeiId : getImei();
	}

	/**
	 * Goes back to the device id (a Facebook login never uses a random one).
	 */
	public void revertImeiId() {
		mImeiId = getImei();
	}
}
