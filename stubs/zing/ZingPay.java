/*
 * Stand-in for the Zing pay SDK, not the real SDK. It charges nothing: it always answers on the
 * main thread with RESULT_UNPAID.
 */
package zing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class ZingPay {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_UNPAID = 1;

	public interface Listener {
		void onResult(int code);
	}

	public ZingPay(Activity activity) {
	}

	public void pay(String orderId, String price, final Listener listener) {
		Log.d("ZingPay", "pay " + orderId + " " + price);
		final int code = RESULT_UNPAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(code);
			}
		});
	}
}
