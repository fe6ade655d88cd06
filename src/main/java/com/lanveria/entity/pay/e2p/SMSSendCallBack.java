package com.lanveria.entity.pay.e2p;

/**
 * Passed to SmsUtil.sendSmsAndToast to receive the send outcome.
 */
public interface SMSSendCallBack {
	public void onSuccess(int smsCount);
	
	public void onFailed(int reason);
}
