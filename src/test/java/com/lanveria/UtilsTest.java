/*
 * Checks the game's utility Lua calls: push registration and analytics at start, debug logging,
 * analytics events and errors, the SMS intent, sound preloading and the push-rule POST. Each test
 * starts its own LuaHost. clearAnalytics first empties MobclickAgent's recorded calls, so a test
 * sees only its own records. As the assertions read them, each record is a list of the method name
 * followed by its arguments.
 */
package com.lanveria;

import static java.util.Arrays.asList;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.lanveria.entity.common.utils.LogUtil;
import com.lanveria.made.Engine;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.umeng.analytics.MobclickAgent;

import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Before
	public void clearAnalytics() {
		MobclickAgent.clearRecords();
	}

	@Test
	public void startRegistersForPushAndStartsTheUmengSession() throws Exception {
		LuaHost host = LuaHost.start();
		// Starting the host must store a 32-digit hex cid under system_info; the push-rule test
		// later expects that same value in its POST.
		assertTrue(host.dict("system_info", "getui_cid").matches("[0-9a-f]{32}"));
		assertTrue(MobclickAgent.getRecords().contains(asList("onResume")));
	}

	@Test
	public void debugLogGoesToLogcatAndTheLogFile() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("debugLog", "{\"debug_msg\":\"hello lua\"}");
		// The message must be the first logcat entry under the tag Lua.
		assertEquals("hello lua", ShadowLog.getLogsForTag("Lua").get(0).msg);
		String log = new String(Files.readAllBytes(LogUtil.getLogFile().toPath()), "UTF-8");
		// The message must also be the last line of the log file.
		assertTrue(log.endsWith("hello lua\n"));
	}

	@Test
	public void uMengEventAndErrorReachTheAnalytics() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("uMengEvent", "{\"id\":\"win\",\"msg\":\"m\"}");
		host.call("uMengError", "{\"error\":\"boom\",\"key\":\"net\"}");
		List<List<String>> r = MobclickAgent.getRecords();
		// Equal lists are needed: the event record holds only the id, without msg, and a non-blank
		// key turns the error into an event with the key first.
		assertTrue(r.contains(asList("onEvent", "win")));
		assertTrue(r.contains(asList("onEvent", "net", "boom")));
	}

	@Test
	public void uMengErrorWithBlankKeyIsAPlainError() throws Exception {
		LuaHost host = LuaHost.start();
		// A key of a single space counts as blank, so the error goes to reportError and not to an
		// event.
		host.call("uMengError", "{\"error\":\"boom\",\"key\":\" \"}");
		assertTrue(MobclickAgent.getRecords().contains(asList("reportError", "boom")));
	}

	@Test
	public void sendSmsOpensTheSmsAppWithTheText() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("sendSMS", "{\"number\":\"123\",\"content\":\"come play\"}");
		Intent i = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, i.getAction());
		assertEquals("smsto:", i.getDataString());
		// The text travels as the sms_body extra of an ACTION_SENDTO intent.
		assertEquals("come play", i.getStringExtra("sms_body"));
	}

	@Test
	public void preloadSoundPreloadsEachEffect() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("preloadSound", "[\"chip.mp3\",\"deal.mp3\"]");
		// Effects must be preloaded in the order given.
		assertEquals(asList("chip.mp3", "deal.mp3"), asList(Engine.getPreloadedEffects().toArray()));
	}

	@Test
	public void pushRuleIsPostedToTheServer() throws Exception {
		// An array, so the anonymous handler can store the request method and body for the test
		// thread to read.
		final String[] got = new String[2];
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/push", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got[0] = ex.getRequestMethod();
				// The \A delimiter makes the Scanner read the whole body as one token.
				got[1] = new Scanner(ex.getRequestBody(), "UTF-8").useDelimiter("\\A").next();
				// A length of -1 sends the 200 reply with no body.
				ex.sendResponseHeaders(200, -1);
				ex.close();
			}
		});
		server.start();
		try {
			LuaHost host = LuaHost.start();
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/push";
			host.call("push_rule_id", "{\"mid\":\"42\",\"api\":\"a1\",\"url\":\"" + url + "\"}");
			assertEquals("POST", got[0]);
			// The body is form-encoded in the order api, mid, cid, with cid taken from the value
			// stored at start.
			assertEquals("api=a1&mid=42&cid=" + host.dict("system_info", "getui_cid"), got[1]);
		} finally {
			server.stop(0);
		}
	}
}
