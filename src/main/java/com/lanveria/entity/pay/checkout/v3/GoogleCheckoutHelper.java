package com.lanveria.entity.pay.checkout.v3;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import com.android.vending.billing.BillingClient;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play checkout: the purchase runs as Play's buy activity, started for result with
 * REQUEST_CODE; Game.onActivityResult hands its answer back here.
 */
public class GoogleCheckoutHelper {
	private static final String TAG = "Checkout";
	public static final int REQUEST_CODE = 5201314;
	public static final int STATUS_PAID = 1;
	public static final int STATUS_FAILED = 0;

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(int status);
	}

	private Activity mActivity;
	private BillingClient mBilling;
	private PurchaseFinishedListener mListener;

	public GoogleCheckoutHelper(Activity activity) {
		mActivity = activity;
	}

	public void setPurchaseFinishedListener(PurchaseFinishedListener listener) {
		mListener = listener;
	}

	public void onCreate() {
		mBilling = new BillingClient(mActivity);
		Log.d(TAG, "billing connected:" + mBilling.connect());
	}

	/**
	 * The order id goes with the purchase as its developer payload.
	 */
	public void purchase(String orderId, int productId) {
		Intent buy = mBilling.getBuyIntent(String.valueOf(productId), orderId);
		mActivity.startActivityForResult(buy, REQUEST_CODE);
	}

	/**
	 * Paid only when the purchase came back OK with Play's OK response and its purchase data.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		int response = -1;
		String purchaseData = null;
		if (data != null) {
			response = data.getIntExtra(BillingClient.RESPONSE_CODE, -1);
			purchaseData = data.getStringExtra(BillingClient.INAPP_PURCHASE_DATA);
		}
		Log.d(TAG, "purchase result:" + resultCode + " response:" + response
				+ " data:" + purchaseData);
		int status = STATUS_FAILED;
		if (resultCode == Activity.RESULT_OK
				&& response == BillingClient.BILLING_RESPONSE_RESULT_OK
				&& purchaseData != null) {
			status = STATUS_PAID;
		}
		if (mListener != null) {
			mListener.onPurchaseFinished(status);
		}
	}

	/**
	 * Purchases Play holds as owned and not yet consumed, each as its purchase data.
	 */
	public JSONArray getUnconsumedPurchases() {
		JSONArray purchases = new JSONArray();
		for (String data : mBilling.getPurchases()) {
			try {
				purchases.put(new JSONObject(data));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return purchases;
	}

	public void onDestroy() {
		if (mBilling != null) {
			mBilling.disconnect();
			mBilling = null;
		}
	}
}
