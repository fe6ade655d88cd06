/*
 * Reports the phone's signal level to Lua: a PhoneStateListener registered with TelephonyManager
 * turns each signal-strength change into a value stored for Lua and a kPhoneSignal event, both run
 * on the Lua thread. The owning activity must call onResume to start listening and onPause or
 * onDestory to stop it.
 */
package com.lanveria.entity.common;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

import java.util.TreeMap;

/**
 * Tells Lua the signal strength, as the battery receiver does for the battery. It listens only
 * while the activity is resumed.
 */
public class LanveriaPhoneStateHelper<T extends AppActivity> {

	private T mActivity;
	private TelephonyManager mTelephonyManager;

	private PhoneStateListener mListener = new PhoneStateListener() {
		@Override
		public void onSignalStrengthsChanged(SignalStrength signalStrength) {
			super.onSignalStrengthsChanged(signalStrength);
			// The level is Android's 0 (none) to 4 (great).
			callSignalToLua(signalStrength.getLevel());
		}
	};

	public LanveriaPhoneStateHelper(T activity) {
		mActivity = activity;
		mTelephonyManager = (TelephonyManager) activity
				.getSystemService(Context.TELEPHONY_SERVICE);
	}

	public void onResume() {
		mTelephonyManager.listen(mListener,
				PhoneStateListener.LISTEN_SIGNAL_STRENGTHS);
	}

	public void onPause() {
		mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
	}

	public void onDestory() {
		mTelephonyManager.listen(mListener, PhoneStateListener.LISTEN_NONE);
	}

	/**
	 * The JSON is built here, on the listener's thread, so the Runnable only carries finished
	 * text; a level of 3 gives {"signal":3}.
	 */
	private void callSignalToLua(final int level) {
		TreeMap<String, Object> tmap = new TreeMap<String, Object>();
		tmap.put("signal", level);
		final String strmap = new JsonUtil(tmap).toString();

		mActivity.runOnLuaThread(new Runnable() {
			public void run() {
				// The level is stored under kSysSignal before the event fires, so it is already
				// set when Lua handles kPhoneSignal.
				AppActivity.dict_set_int(HandMachine.kSysSignal,
						HandMachine.kSysSignal, level);
				HandMachine.getHandMachine().luaCallEvent(
						HandMachine.kPhoneSignal, strmap);
			}
		});
	}
}
