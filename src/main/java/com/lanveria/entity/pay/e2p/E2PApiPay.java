package com.lanveria.entity.pay.e2p;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.lanveria.entity.common.utils.SmsUtil;

import java.util.Arrays;
import java.util.List;

public class E2PApiPay {
	SMSSendCallBack smscallback = new SMSSendCallBack() {

		@Override
		public void onSuccess(int count) {
		}

		@Override
		public void onFailed(int reason) {
		}
	};
	private Activity context;

	public E2PApiPay(Activity context) {
		this.context = context;
	}

	/**
	 * type chooses the route: 1 picks the prefix from the SIM operator code, 2 and 3 send
	 * directly, 4 and 5 open the messaging app instead, and any other value does nothing. The
	 * destination is the prefix plus smsCode, e.g. "42105" + "7" gives "421057".
	 */
	public void pay(int type, String outTradeNo, String smsCode, String price) {
		String smsBody = outTradeNo;
		String telNumber;
		switch (type) {
		case 1:
			String code = SimUtil.getSimOperatorCode();
			// An empty operator code (no SIM) matches no list, so type 1 then sends nothing.
			if (isContainsOf(SimUtil.AIS_MCC_MNC, code)) {
				telNumber = "42105" + smsCode;
				SmsUtil.sendSmsAndToast(context, telNumber, smsBody,
						smscallback);
			} else if (isContainsOf(SimUtil.DTAC_MCC_MNC, code)
					|| isContainsOf(SimUtil.TRUEMOVE_MCC_MNC, code)) {
				telNumber = "42100" + smsCode;
				SmsUtil.sendSmsAndToast(context, telNumber, smsBody,
						smscallback);
			}
			break;
		case 2:
			telNumber = "42105" + smsCode;
			SmsUtil.sendSmsAndToast(context, telNumber, smsBody, smscallback);
			break;
		case 3:
			telNumber = "42100" + smsCode;
			SmsUtil.sendSmsAndToast(context, telNumber, smsBody, smscallback);
			break;
		case 4:
			telNumber = "42105" + smsCode;
			toSendSMSActivity(context, Uri.parse("smsto:" + telNumber),
					smsBody);
			break;
		case 5:
			telNumber = "42100" + smsCode;
			toSendSMSActivity(context, Uri.parse("smsto:" + telNumber),
					smsBody);
			break;
		}
	}

	/**
	 * contains compares with equals, so a null t matches none of the array elements.
	 */
	private <T> Boolean isContainsOf(T[] array, T t) {
		List<T> list = Arrays.asList(array);
		return list.contains(t);
	}

	/**
	 * Any exception from starting the activity is caught here, so pay returns normally.
	 */
	private static void toSendSMSActivity(final Activity context, Uri uri,
			String body) {
		try {
			Intent sms = new Intent(Intent.ACTION_SENDTO, uri);
			sms.putExtra("sms_body", body);
			context.startActivity(sms);
		} catch (Exception e) {
		}
	}
}
