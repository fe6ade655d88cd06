/*
 * Stand-in for the JMT pay SDK's Client, not the real SDK. It charges nothing: each pay answers
 * unpaid through the caller's Handler (msg.arg2 = RESULT_UNPAID). lastPay keeps what the last pay
 * was sent.
 */
package com.jmt.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class Client {
	public static final int RESULT_UNPAID = 1;

	/** "vendorCode count channelType body" of the last pay. */
	public static volatile String lastPay;

	public static void init(Context context) {
		Log.d("JMT", "init");
	}

	public static void pay(Activity activity, Handler handler, String vendorCode, int count,
			int channelType, String body) {
		lastPay = vendorCode + " " + count + " " + channelType + " " + body;
		Log.d("JMT", "pay " + lastPay);
		Message msg = handler.obtainMessage();
		msg.arg2 = RESULT_UNPAID;
		handler.sendMessage(msg);
	}
}
