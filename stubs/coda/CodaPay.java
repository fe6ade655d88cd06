/*
 * Stand-in for the Coda pay SDK (Indosat), not the real SDK. It charges nothing: it always
 * answers on the main thread with RESULT_UNPAID.
 */
package coda;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import org.json.JSONArray;

public class CodaPay {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_UNPAID = 1;

	public interface Listener {
		void onResult(int code);
	}

	public CodaPay(Activity activity) {
	}

	public void pay(String orderId, JSONArray items, final Listener listener) {
		Log.d("CodaPay", "pay " + orderId + " " + items);
		final int code = RESULT_UNPAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(code);
			}
		});
	}
}
