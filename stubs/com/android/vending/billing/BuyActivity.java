/*
 * Stand-in for Google Play's buy screen, not the real one. It answers at once: unpaid (canceled)
 * unless a test has called BillingClient.setPaid(true); then RESULT_OK with the purchase data.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = new Intent();
		if (BillingClient.paid) {
			JSONObject purchase = new JSONObject();
			try {
				purchase.put("productId", getIntent().getStringExtra(BillingClient.EXTRA_SKU));
				purchase.put("developerPayload",
						getIntent().getStringExtra(BillingClient.EXTRA_PAYLOAD));
				purchase.put("purchaseToken", UUID.randomUUID().toString());
				purchase.put("purchaseTime", System.currentTimeMillis());
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			BillingClient.addOwned(purchase.toString());
			answer.putExtra(BillingClient.RESPONSE_CODE, BillingClient.BILLING_RESPONSE_RESULT_OK);
			answer.putExtra(BillingClient.INAPP_PURCHASE_DATA, purchase.toString());
			setResult(RESULT_OK, answer);
		} else {
			answer.putExtra(BillingClient.RESPONSE_CODE,
					BillingClient.BILLING_RESPONSE_RESULT_USER_CANCELED);
			setResult(RESULT_CANCELED, answer);
		}
		finish();
	}
}
