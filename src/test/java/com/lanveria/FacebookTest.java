/*
 * Tests the Facebook login, logout, share and friends calls against a local HTTP server that plays
 * the Graph API. setUp starts the server on a free port, points the facebook.graph.url property at
 * it, and starts the host. Each request is recorded by path and answered with the reply configured
 * for that path. Tests set replies before making the Lua call, then check both what the server
 * received and what Lua got.
 */
package com.lanveria;

import static org.junit.Assert.*;

import com.lanveria.application.Game;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	HttpServer server;
	/**
	 * Reply bodies keyed by request path. A reply containing an error key is sent with status 400,
	 * and any other with 200.
	 */
	final Map<String, String> replies = new ConcurrentHashMap<String, String>();
	/**
	 * For each path, the last request's query and body joined by a space. The body is decoded as
	 * ISO-8859-1 so each byte maps to one char, which lets binary uploads such as PNG data be
	 * matched as text.
	 */
	final Map<String, String> got = new ConcurrentHashMap<String, String>();
	LuaHost host;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free port, which is read back for the property below.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			String path = ex.getRequestURI().getPath();
			got.put(path, ex.getRequestURI().getQuery() + " " + new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
			String r = replies.get(path);
			byte[] b = r.getBytes("UTF-8");
			ex.sendResponseHeaders(r.contains("\"error\"") ? 400 : 200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		server.start();
		System.setProperty("facebook.graph.url", "http://127.0.0.1:" + server.getAddress().getPort());
		// Default /me reply with both an id and a name, which fbLogin needs in order to succeed.
		replies.put("/me", "{\"id\":\"42\",\"name\":\"Ann\"}");
		host = LuaHost.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	private String token() {
		return Game.mFacebookManager.getFacebook().getAccessToken();
	}

	@Test
	public void fbLoginSignsInAndReportsIdAndToken() throws Exception {
		host.call("fbLogin", "{}");
		String token = token();
		assertNotNull(token);
		// The token must be sent with the /me request, and the result reports the id from the
		// reply together with that token.
		assertTrue(got.get("/me").contains(token));
		assertEquals("{\"ids\":\"42\",\"result\":0,\"token\":\"" + token + "\"}", host.result("fbLogin"));
	}

	@Test
	public void fbLoginFailsOnGraphErrorOrMissingName() throws Exception {
		// Both an error reply and a reply with no name make fbLogin report result 1.
		replies.put("/me", "{\"error\":{\"message\":\"bad token\"}}");
		host.call("fbLogin", "{}");
		assertEquals("{\"result\":1}", host.result("fbLogin"));
		replies.put("/me", "{\"id\":\"42\"}");
		host.call("fbLogin", "{}");
		assertEquals("{\"result\":1}", host.result("fbLogin"));
	}

	@Test
	public void fbLogoutClearsTokenSoShareIsNotLoggedIn() throws Exception {
		host.call("fbLogin", "{}");
		host.call("fbLogout", "{}");
		assertNull(token());
		// After logout, share reports result 2 and sends no feed request.
		host.call("facebookShare", "{\"fileName\":\"\",\"url\":\"http://x\",\"content\":\"hi\"}");
		assertEquals("{\"result\":2}", host.result("facebookShare"));
		assertNull(got.get("/me/feed"));
	}

	@Test
	public void facebookShareWithContentPostsToFeed() throws Exception {
		host.call("fbLogin", "{}");
		replies.put("/me/feed", "{\"id\":\"1_2\"}");
		host.call("facebookShare", "{\"fileName\":\"\",\"url\":\"http://x\",\"content\":\"hi\"}");
		assertEquals("{\"result\":0}", host.result("facebookShare"));
		// With content, the share posts to /me/feed with message=hi; a Graph error there gives
		// result 1.
		assertTrue(got.get("/me/feed").contains("message=hi"));
		replies.put("/me/feed", "{\"error\":{\"message\":\"denied\"}}");
		host.call("facebookShare", "{\"fileName\":\"\",\"url\":\"http://x\",\"content\":\"hi\"}");
		assertEquals("{\"result\":1}", host.result("facebookShare"));
	}

	@Test
	public void facebookShareWithoutContentUploadsPhoto() throws Exception {
		host.call("fbLogin", "{}");
		replies.put("/me/photos", "{\"id\":\"7\"}");
		host.call("facebookShare", "{\"fileName\":\"\",\"url\":\"http://x\",\"content\":\"\"}");
		assertEquals("{\"result\":0}", host.result("facebookShare"));
		// With empty content, the share uploads an image to /me/photos instead, and the request
		// body carries the PNG signature.
		assertTrue(got.get("/me/photos").contains("\u0089PNG"));
	}

	@Test
	public void getFacebookFriendsReportsFriendsOrFailure() throws Exception {
		host.call("fbLogin", "{}");
		String friends = "{\"data\":[{\"id\":\"7\",\"name\":\"Bo\"}]}";
		replies.put("/me/friends", friends);
		host.call("getFacebookFriends", "{}");
		assertEquals(friends, host.result("getFacebookFriends"));
		// The friends JSON is first passed through unchanged. Stopping the server then makes the
		// friends request fail, which is reported as CallResult 1.
		server.stop(0);
		host.call("getFacebookFriends", "{}");
		assertEquals(Integer.valueOf(1), host.callResult("getFacebookFriends"));
	}
}
