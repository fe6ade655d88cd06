/*
 * Drives the game's payment calls through a Lua call host under Robolectric. It checks what each
 * call answers back to Lua, or what it hands to billing, SMS, the pay web dialog and the ad
 * records. setUp clears the static paid flags and the ad lists before the host starts, so each
 * test begins unpaid with no ad records. The buy helper plays one whole Play purchase: checkoutPay
 * starts the buy screen, the test builds that screen from the intent and feeds its result back to
 * the game, and the host settles before anything is asserted.
 */
package com.lanveria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.telephony.SmsManager;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.android.vending.billing.BillingClient;
import com.android.vending.billing.BuyActivity;
import com.jmt.pay.Client;
import com.lanveria.admobile.util.LanveriaADUtil;
import com.lanveria.entity.pay.mol.MolMobilePayDialog;
import com.lanveria.texas.pokerking.en.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PayTest {
	LuaHost host;

	@Before
	public void setUp() throws Exception {
		BillingClient.setPaid(false);
		mimopay.Mimopay.setPaid(false);
		LanveriaADUtil.types.clear();
		LanveriaADUtil.maps.clear();
		host = LuaHost.start();
	}

	/** checkoutPay, then Play's buy screen answers to Game.onActivityResult. */
	private void buy(String orderId, boolean paid) {
		// Sets how BuyActivity will answer: with true it returns RESULT_OK with purchase data and
		// keeps the purchase as owned; with false it returns RESULT_CANCELED.
		BillingClient.setPaid(paid);
		host.call("checkoutPay", "{\"orderId\":\"" + orderId + "\",\"productId\":3}");
		// checkoutPay must have started the buy screen for a result with this request code; the
		// shadow hands back that pending start.
		IntentForResult r = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(5201314, r.requestCode);
		// Creating the activity runs its onCreate, which sets the result and finishes at once, so
		// the result code and intent can be read right away.
		BuyActivity b = Robolectric.buildActivity(BuyActivity.class, r.intent).create().get();
		// Delivers that result to the game as if the buy screen had returned.
		shadowOf(host.game).receiveResult(r.intent, shadowOf(b).getResultCode(),
				shadowOf(b).getResultIntent());
		host.settle();
	}

	@Test
	public void checkoutPayReachesLuaOnlyWhenPaid() {
		// An unpaid purchase must leave checkoutPay with no result at all; the paid retry with the
		// same order id answers result 0.
		buy("o1", false);
		assertNull(host.callResult("checkoutPay"));
		buy("o1", true);
		assertEquals("{\"result\":0}", host.result("checkoutPay"));
	}

	@Test
	public void checkCheckoutPayListsOnlyPaidPurchases() {
		buy("unpaid-7", false);
		buy("paid-7", true);
		// Only the paid purchase was kept as owned, so the report carries its payload, with the
		// numeric productId 3 sent back as the string "3", and no trace of the unpaid order.
		host.call("checkCheckoutPay", "{}");
		String r = host.result("checkCheckoutPay");
		assertTrue(r, r.contains("\"developerPayload\":\"paid-7\""));
		assertTrue(r, r.contains("\"productId\":\"3\""));
		assertFalse(r, r.contains("unpaid-7"));
	}

	@Test
	public void mimoZingIndosatAnswerLua() {
		host.call("mimoPay", "{\"orderId\":\"o\",\"price\":\"0.99\",\"sitemId\":\"s\",\"chips\":\"9\"}");
		host.call("zingPay", "{\"orderId\":\"o\",\"price\":\"1\"}");
		host.call("indosatPay", "{\"orderId\":\"o\",\"items\":[{\"name\":\"chips\"}]}");
		// With every provider left unpaid, each of the three calls answers result 1; once Mimopay
		// is set paid, the same mimoPay call answers 0.
		assertEquals("{\"result\":1}", host.result("mimoPay"));
		assertEquals("{\"result\":1}", host.result("zingPay"));
		assertEquals("{\"result\":1}", host.result("indosatPay"));
		mimopay.Mimopay.setPaid(true);
		host.call("mimoPay", "{\"orderId\":\"o\",\"price\":\"0.99\",\"sitemId\":\"s\",\"chips\":\"9\"}");
		assertEquals("{\"result\":0}", host.result("mimoPay"));
	}

	@Test
	public void molPayDialogLoadsUrlAndClosesOnResultUrl() {
		host.call("molPay", "{\"url\":\"http://127.0.0.1/mol\"}");
		Dialog d = ShadowDialog.getLatestDialog();
		WebView w = (WebView) d.findViewById(R.id.pay_page);
		// The dialog loads the given URL into its pay_page WebView.
		assertEquals("http://127.0.0.1/mol", shadowOf(w).getLastLoadedUrl());
		shadowOf(w).getWebViewClient().onPageFinished(w, "http://127.0.0.1/step2");
		// An ordinary page finishing keeps the dialog open, while a URL made of PAYPAL_FAIL plus a
		// query string closes it.
		assertTrue(d.isShowing());
		shadowOf(w).getWebViewClient().onPageFinished(w, MolMobilePayDialog.PAYPAL_FAIL + "?o=1");
		assertFalse(d.isShowing());
	}

	/**
	 * Sets the SIM operator code, makes one e2pPay call and returns the last SMS as its
	 * destination and text joined by a space, so one comparison checks both.
	 */
	private String e2pTo(String simOperator) {
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class))
				.setSimOperator(simOperator);
		host.call("e2pPay", "{\"orderId\":\"o\",\"priceId\":\"30\",\"pCode\":\"7\"}");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault())
				.getLastSentTextMessageParams();
		return sms.getDestinationAddress() + " " + sms.getText();
	}

	@Test
	public void e2pPaySendsSmsBySimOperator() {
		// Each operator code is expected to get its own destination, while the text is always the
		// order id "o".
		assertEquals("421057 o", e2pTo("52001"));
		assertEquals("421007 o", e2pTo("52005"));
	}

	@Test
	public void jmtPayGoesToClient() {
		host.call("jmtPay", "{\"orderId\":\"o9\",\"price\":100,\"smsId\":7,\"productName\":\"Gems\"}");
		assertEquals("o9 100 7 Gems", Client.lastPay);
	}

	@Test
	public void loginPlayCardPayMoneyPushAds() {
		host.call("Login", "{\"is_new_user\":true}");
		host.call("Login", "{\"is_new_user\":false}");
		host.call("playCard", "{}");
		host.call("payMoney", "{\"price\":\"10\",\"mode\":2}");
		host.call("payMoney", "{\"price\":\"1\",\"mode\":1}");
		// Five Lua calls are expected to give six ad records in this order; the map checks tie IDR
		// and pay_money "10" to one record and USD to another.
		assertEquals(Arrays.asList(3, 2, 3, 4, 5, 5), LanveriaADUtil.types);
		assertEquals("IDR", LanveriaADUtil.maps.get(4).get("currencyCode"));
		assertEquals("USD", LanveriaADUtil.maps.get(5).get("currencyCode"));
		assertEquals("10", LanveriaADUtil.maps.get(4).get("pay_money"));
	}
}
