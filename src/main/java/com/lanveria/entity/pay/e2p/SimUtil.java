package com.lanveria.entity.pay.e2p;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.lanveria.common.LanveriaApp;

import java.util.Arrays;
import java.util.List;

/**
 * Each array holds five-character MCC+MNC codes, matched by exact equality against
 * getSimOperatorCode().
 */
public class SimUtil {
	public static final String[] AIS_MCC_MNC = { "52001", "52003", "52023" };
	public static final String[] DTAC_MCC_MNC = { "52005", "52018" };
	public static final String[] TRUEMOVE_MCC_MNC = { "52000", "52004", "52099" };
	public static final String[] MAXIS_MCC_MNC = { "50212", "50217" };
	public static final String[] DIGI_MCC_MNC = { "50210", "50216" };
	public static final String[] CELCOM_MCC_MNC = { "50213", "50219" };

	/**
	 * getSimOperator returns the subscriber ID, so these checks test its leading digits; an empty
	 * or null value matches nothing.
	 */
	public static boolean isChinaMobile() {
		String operatorName = getSimOperator();
		return (operatorName != null && (operatorName.startsWith("46000")
				|| operatorName.startsWith("46002") || operatorName
					.startsWith("46007")));
	}

	public static boolean isChinaUnicom() {
		String operatorName = getSimOperator();
		return operatorName == null ? false : operatorName.startsWith("46001");
	}

	public static boolean isChinaTelecom() {
		String operatorName = getSimOperator();
		return operatorName == null ? false : operatorName.startsWith("46003");
	}

	/**
	 * The operator name is returned only when the SIM is ready. Otherwise a fixed status text is
	 * returned, and the PIN, PUK and network-locked states share one message.
	 */
	public static String getOperatorName() {
		TelephonyManager telManager = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		String telSimInfo;
		if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			telSimInfo = telManager.getNetworkOperatorName();
		} else if (telManager.getSimState() == TelephonyManager.SIM_STATE_ABSENT) {
			telSimInfo = "HAVE NO SIM CARD";
		} else if (telManager.getSimState() == TelephonyManager.SIM_STATE_NETWORK_LOCKED) {
			telSimInfo = "SIM CARD HAVA BE LOCKED";
		} else if (telManager.getSimState() == TelephonyManager.SIM_STATE_PIN_REQUIRED) {
			telSimInfo = "SIM CARD HAVA BE LOCKED";
		} else if (telManager.getSimState() == TelephonyManager.SIM_STATE_PUK_REQUIRED) {
			telSimInfo = "SIM CARD HAVA BE LOCKED";
		} else {
			telSimInfo = "UNKNOW REASON";
		}
		return telSimInfo;
	}

	/**
	 * Result has the form "name=code", e.g. "Net=52001"; the code part stays empty unless the SIM
	 * is ready.
	 */
	public static String getSimInfo() {
		TelephonyManager telManager = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		StringBuffer sInfo = new StringBuffer();
		sInfo.append(telManager.getNetworkOperatorName()).append("=");
		if (telManager.getSimState() == TelephonyManager.SIM_STATE_READY) {
			sInfo.append(telManager.getSimOperator());
		}
		return sInfo.toString();
	}

	/**
	 * Returns "" only when the SIM is absent; otherwise it returns the subscriber ID as reported.
	 */
	public static String getSimOperator() {
		String telSimInfo = "";
		if (haveSimCard() == false) {
			return telSimInfo;
		}
		TelephonyManager telManager = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		telSimInfo = telManager.getSubscriberId();
		return telSimInfo;
	}

	/**
	 * Keeps the first five characters, e.g. "520011234567890" becomes "52001"; values of five
	 * characters or fewer, and null, pass through unchanged.
	 */
	public static String getSimOperatorFive() {
		String simOperator = getSimOperator();
		if (!TextUtils.isEmpty(simOperator) && simOperator.length() > 5) {
			return simOperator.substring(0, 5);
		}
		return simOperator;
	}

	/**
	 * Falls back to the subscriber ID prefix when the SIM operator is empty or null, and never
	 * returns null, so the result can go straight into isContainsOf.
	 */
	public static String getSimOperatorCode() {
		String telSimInfo = "";
		if (haveSimCard() == false) {
			return telSimInfo;
		}
		TelephonyManager tmManager = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		telSimInfo = tmManager.getSimOperator();
		if (TextUtils.isEmpty(telSimInfo)) {
			telSimInfo = getSimOperatorFive();
			if (null == telSimInfo) {
				telSimInfo = "";
			}
		}
		return telSimInfo;
	}
	
	public static String getPhoneNumbers(){
		String number;
		if(haveSimCard() == false) return "";
		TelephonyManager phoneManager = (TelephonyManager)LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE); 
		number = phoneManager.getLine1Number();
		return number;
	}
	
	/**
	 * Only SIM_STATE_ABSENT counts as no SIM; locked and unknown states count as present.
	 */
	public static boolean haveSimCard() {
		boolean haveSim = true;
		TelephonyManager telManager = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		int simStage = telManager.getSimState();
		if (simStage == TelephonyManager.SIM_STATE_ABSENT) {
			haveSim = false;
		}
		return haveSim;
	}
	
	/**
	 * A missing setting defaults to 0, which reads as off.
	 */
	public static boolean getAirplaneMode(Context context) {
		boolean isAirplaneMode = false;
		int airplaneMode = Settings.System.getInt(
				context.getContentResolver(), 
				Settings.System.AIRPLANE_MODE_ON, 0);
		isAirplaneMode = (airplaneMode == 1);
		return isAirplaneMode;
	}
	
	public static String getSimCountryIso() {
		TelephonyManager telManager = (TelephonyManager) LanveriaApp
				.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		String simCountryIso = telManager.getSimCountryIso();
		return simCountryIso;
	}
	
	/**
	 * This is the registered network's code, which can differ from the SIM code used by the
	 * support checks.
	 */
	public static String getOperatorCode() {
		String operator = "";
		if (haveSimCard() == false) {
			return operator;
		}
		TelephonyManager tmManager = (TelephonyManager) LanveriaApp.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
		operator = tmManager.getNetworkOperator();
		return operator;
	}
	
	public static boolean isE2pSupported() {
		String code = getSimOperatorCode();
	    return (isContainsOf(AIS_MCC_MNC, code) || isContainsOf(DTAC_MCC_MNC, code) || isContainsOf(TRUEMOVE_MCC_MNC, code));
 	}
	
	public static boolean isMaDiCelSupported() {
		String code = getSimOperatorCode();
		return (isContainsOf(MAXIS_MCC_MNC, code) || isContainsOf(DIGI_MCC_MNC, code) || isContainsOf(CELCOM_MCC_MNC, code));
	}
	
	public static <T> Boolean isContainsOf(T[] array, T t) {
		List<T> list = Arrays.asList(array);
		return list.contains(t);
	}
}
