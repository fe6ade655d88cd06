/*
 * Stand-in for Google Play in-app billing, not the real service or library. It charges nothing:
 * a purchase is its BuyActivity, which answers unpaid unless a test has called setPaid(true).
 * A paid purchase is kept as owned and not consumed.
 */
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class BillingClient {
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;
	static final String EXTRA_SKU = "sku";
	static final String EXTRA_PAYLOAD = "developerPayload";

	static volatile boolean paid;
	private static final List<String> owned = new ArrayList<String>();

	/** Only tests call this. */
	public static void setPaid(boolean isPaid) {
		paid = isPaid;
	}

	static synchronized void addOwned(String purchaseData) {
		owned.add(purchaseData);
	}

	private Context context;

	public BillingClient(Context context) {
		this.context = context;
	}

	public boolean connect() {
		return true;
	}

	public void disconnect() {
	}

	/** The buy activity for sku; the answer comes back to the caller's onActivityResult. */
	public Intent getBuyIntent(String sku, String developerPayload) {
		Intent buy = new Intent(context, BuyActivity.class);
		buy.putExtra(EXTRA_SKU, sku);
		buy.putExtra(EXTRA_PAYLOAD, developerPayload);
		return buy;
	}

	/** Purchase data (JSON) of the owned, not consumed purchases. */
	public List<String> getPurchases() {
		synchronized (BillingClient.class) {
			return new ArrayList<String>(owned);
		}
	}
}
