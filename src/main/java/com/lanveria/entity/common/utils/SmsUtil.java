package com.lanveria.entity.common.utils;

import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;
import android.widget.Toast;

import com.lanveria.entity.pay.e2p.SMSSendCallBack;

/**
 * Sends SMS through SmsManager or opens the SMS app.
 */
public class SmsUtil {

	public static final int SEND_FAILED = 1;

	/**
	 * Sends the text to every address in the map.
	 */
	public static void sendMultiSms(Context context, Map<Integer, String> addresses,
			String text) {
		SmsManager smsManager = SmsManager.getDefault();
		for (String address : addresses.values()) {
			smsManager.sendTextMessage(address, null, text, null, null);
		}
	}

	/**
	 * Opens the SMS app with the text, addressed to address (none when null).
	 */
	public static void toSms(Context context, String address, String text) {
		Uri uri = Uri.parse("smsto:" + (address == null ? "" : address));
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", text);
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends body to number, then shows a toast and tells the callback how it went.
	 */
	public static void sendSmsAndToast(Activity context, String number,
			String body, SMSSendCallBack callBack) {
		try {
			SmsManager.getDefault().sendTextMessage(number, null, body, null, null);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(context, "SMS sending failed", Toast.LENGTH_SHORT).show();
			callBack.onFailed(SEND_FAILED);
			return;
		}
		Toast.makeText(context, "SMS sent", Toast.LENGTH_SHORT).show();
		callBack.onSuccess(1);
	}
}
