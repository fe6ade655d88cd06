package com.lanveria.entity.common;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.lanveria.common.LanveriaApp;

/**
 * Names of the connection the device is on. Every method answers "" when there is none.
 */
public class APNUtil {

	/**
	 * "wifi" on Wi-Fi; on a mobile network the APN in lower case, for example "cmnet".
	 */
	public static String getApnName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String apn = info.getExtraInfo();
		return apn == null ? "" : apn.toLowerCase();
	}

	/**
	 * The type of the connection, for example "WIFI" or "MOBILE".
	 */
	public static String getNetWorkName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		return info.getTypeName();
	}

	/**
	 * "wifi" on Wi-Fi; on a mobile network its kind, for example "LTE" or "UMTS".
	 */
	public static String getNetWorkTypeName(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		if (info == null) {
			return "";
		}
		if (info.getType() == ConnectivityManager.TYPE_WIFI) {
			return "wifi";
		}
		String subtype = info.getSubtypeName();
		return subtype == null ? "" : subtype;
	}

	/**
	 * The name of the mobile network operator, for example "Vodafone".
	 */
	public static String getMobileTypeName() {
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		String name = tm.getNetworkOperatorName();
		return name == null ? "" : name;
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm.getActiveNetworkInfo();
	}
}
