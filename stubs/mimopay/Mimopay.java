/*
 * Stand-in for the Mimopay SDK, not the real SDK. It charges nothing: it answers on the main
 * thread with RESULT_UNPAID unless a test has called setPaid(true).
 */
package mimopay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Mimopay {
	public static final int RESULT_PAID = 0;
	public static final int RESULT_UNPAID = 1;

	public interface Listener {
		void onResult(int code);
	}

	private static volatile boolean paid;

	/** Only tests call this. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	public Mimopay(Activity activity) {
	}

	public void pay(String orderId, double price, String itemId, String chips,
			final Listener listener) {
		Log.d("Mimopay", "pay " + orderId + " " + price + " " + itemId + " " + chips);
		final int code = paid ? RESULT_PAID : RESULT_UNPAID;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onResult(code);
			}
		});
	}
}
