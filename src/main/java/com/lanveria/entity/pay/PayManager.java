/*
 * Static entry points that forward each pay request to its provider. Each call builds a new
 * provider object on the game activity. Checkout is the exception: it goes to the helper the game
 * already holds. The Mol, E2P and JMT calls pass no listener here, so nothing in this class
 * answers Lua for them. The Mimopay, Zing and Coda callbacks all funnel into payResult, which
 * builds the answer and posts it to Lua.
 */
package com.lanveria.entity.pay;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.pay.e2p.E2PApiPay;
import com.lanveria.entity.pay.jmt.JMTPay;
import com.lanveria.entity.pay.mol.MolMobilePay;

import java.util.TreeMap;

import org.json.JSONArray;

import coda.CodaPay;
import mimopay.Mimopay;
import zing.ZingPay;

/**
 * The pay requests HandMachine makes, each handed to its provider. Mimopay, Zing and Coda answer
 * Lua on the Lua thread with {"result":0} when paid, {"result":1} otherwise.
 */
public class PayManager {

	public static void requestCheckoutPay(String orderId, int productId) {
		// This reuses the game's single checkout helper instead of creating a provider for each
		// request.
		Game.mgame.getCheckoutHelper().purchase(orderId, productId);
	}

	public static void requestMolMobilePay(String url) {
		new MolMobilePay(Game.mgame).pay(url);
	}

	/**
	 * pCode is the SMS code appended to the short number, priceId the price.
	 */
	public static void reuqestE2PApiPay(int type, String orderId, String priceId,
			String pCode) {
		new E2PApiPay(Game.mgame).pay(type, orderId, pCode, priceId);
	}

	public static void requestJMTPay(String orderId, int price, int smsId,
			String productName) {
		new JMTPay(Game.mgame).pay(orderId, price, smsId, productName);
	}

	public static void requestMimoPay(String orderId, double price, String sitemId,
			String chips) {
		new Mimopay(Game.mgame).pay(orderId, price, sitemId, chips,
				new Mimopay.Listener() {
					@Override
					public void onResult(int code) {
						// Any code other than RESULT_PAID, such as a cancel or an error, is
						// reported as not paid, {"result":1}.
						payResult(HandMachine.kMimoPay, code == Mimopay.RESULT_PAID);
					}
				});
	}

	public static void requestZingPay(String orderId, String price) {
		new ZingPay(Game.mgame).pay(orderId, price, new ZingPay.Listener() {
			@Override
			public void onResult(int code) {
				payResult(HandMachine.kZingPay, code == ZingPay.RESULT_PAID);
			}
		});
	}

	public static void requestCodaPay(String orderId, JSONArray items) {
		new CodaPay(Game.mgame).pay(orderId, items, new CodaPay.Listener() {
			@Override
			public void onResult(int code) {
				// Coda's result is sent under HandMachine.kIndosatPay, so Lua hears it under that
				// key.
				payResult(HandMachine.kIndosatPay, code == CodaPay.RESULT_PAID);
			}
		});
	}

	/**
	 * The json is built on the callback's thread, and only the event itself is posted to the Lua
	 * thread. For example, paid true gives {"result":0}.
	 */
	private static void payResult(final String key, boolean paid) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("result", paid ? 0 : 1);
		final String result = new JsonUtil(map).toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, result);
			}
		});
	}
}
