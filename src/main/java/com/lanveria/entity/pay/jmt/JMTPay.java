package com.lanveria.entity.pay.jmt;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.jmt.pay.Client;

public class JMTPay {

	private Activity context;
	/**
	 * The Handler binds to the constructing thread's Looper, so JMTPay must be built on a thread
	 * that has one; Client.pay results arrive here.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			int resultcode = msg.arg2;
		}
	};

	public JMTPay(Activity context) {
		this.context = context;
		Client.init(context);
	}

	public void pay(String mVendorCode, int mCount, int mChannelType,
			String body) {
		Client.pay(context, handler, mVendorCode, mCount, mChannelType, body);
	}
}
