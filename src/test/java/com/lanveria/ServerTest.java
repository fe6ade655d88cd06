/*
 * Checks the game's network calls against a local HttpServer on a free port, and against a dead
 * URL on a port that was bound and then closed. The handler records each POST as its path and
 * body, answers any path ending in .xml with a fixed medals document, and answers every other path
 * with "data" followed by the path. Tests can therefore check both what was sent and what was
 * saved. A fresh LuaHost starts after the server, and tearDown stops the server and clears the
 * static Counter.COUNTER_URL that the tests set.
 */
package com.lanveria;

import static org.junit.Assert.*;

import android.os.Build;

import com.lanveria.application.Game;
import com.lanveria.entity.counter.Counter;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServerTest {
	static final String XML = "<medals v=\"3\"><medal id=\"1\">A</medal><medal id=\"2\">B</medal></medals>";
	HttpServer server;
	String base, dead;
	/**
	 * CopyOnWriteArrayList because the server's threads add entries while the test thread reads
	 * them.
	 */
	final List<String> posts = new CopyOnWriteArrayList<String>();
	LuaHost host;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; closing the socket at once leaves that port
		// without a listener.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		dead = "http://127.0.0.1:" + closed.getLocalPort() + "/x.xml"; // nothing answers there
		closed.close();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", x -> {
			String path = x.getRequestURI().getPath();
			byte[] in = x.getRequestBody().readAllBytes();
			if (x.getRequestMethod().equals("POST"))
				posts.add(path + " " + new String(in));
			// So a download of /d/pic.png receives the bytes "data/d/pic.png", which the download
			// test reads back from disk.
			byte[] out = (path.endsWith(".xml") ? XML : "data" + path).getBytes();
			x.sendResponseHeaders(200, out.length);
			x.getResponseBody().write(out);
			x.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		host = LuaHost.start();
	}

	@After
	public void tearDown() {
		server.stop(0);
		// The field is static, so it is cleared for the tests that follow.
		Counter.COUNTER_URL = null;
	}

	/**
	 * Parses the Lua result for the event as JSON; the test fails if the result is not JSON.
	 */
	JSONObject json(String event) throws Exception {
		return new JSONObject(host.result(event));
	}

	@Test
	public void sendCountPostsOncePerInstall() throws Exception {
		Counter.COUNTER_URL = dead; // not answering: not counted, so tried again
		host.game.sendCount();
		host.settle();
		Counter.COUNTER_URL = base + "/count";
		// The second call must post once, and the third must post nothing, because the install
		// counts as sent after one answered POST.
		host.game.sendCount();
		host.settle();
		host.game.sendCount();
		host.settle();
		assertEquals(1, posts.size());
		// The body after the "/count " prefix is the JSON payload carrying the device model and
		// version fields.
		JSONObject p = new JSONObject(posts.get(0).substring("/count ".length()));
		assertEquals(Build.MODEL, p.getString("model"));
		assertEquals(Game.versionName, p.getString("versionName"));
		assertEquals(Game.versionCode, p.getInt("versionCode"));
	}

	@Test
	public void canPingDnsSuccess() throws Exception {
		// Result 1 when the URL answers, and 0 when the connection fails.
		host.call("canPingDnsSuccess", "{\"url\":\"" + base + "/p\"}");
		assertEquals(1, json("canPingDnsSuccess").getInt("result"));
		host.call("canPingDnsSuccess", "{\"url\":\"" + dead + "\"}");
		assertEquals(0, json("canPingDnsSuccess").getInt("result"));
	}

	@Test
	public void chooseBestUrlTakesTheFirstThatAnswers() throws Exception {
		// The dead URL comes first, so the answer shows it is skipped and that the first URL that
		// answers, /b, wins over /c.
		host.call("chooseBestUrl", "[\"" + dead + "\",\"" + base + "/b\",\"" + base + "/c\"]");
		assertEquals(base + "/b", json("chooseBestUrl").getString("url"));
		host.call("chooseBestUrl", "[\"" + dead + "\"]");
		// When no URL answers there is no url result; the call itself is expected to return 1.
		assertEquals(1, (int) host.callResult("chooseBestUrl"));
	}

	@Test
	public void downloadFileSavesIntoTheImagePath() throws Exception {
		// An empty savePath makes the file land in the game's image path under the URL's last
		// segment, pic.png.
		host.call("downloadFile", "{\"url\":\"" + base + "/d/pic.png\",\"type\":\"png\",\"savePath\":\"\",\"flag\":\"7\"}");
		JSONObject r = json("downloadFile");
		assertEquals("7", r.getString("flag"));
		assertEquals("png", r.getString("type"));
		assertEquals(host.game.getImagePath() + "pic.png", r.getString("path"));
		assertEquals("data/d/pic.png", new String(Files.readAllBytes(new File(r.getString("path")).toPath())));
		host.call("downloadFile", "{\"url\":\"" + dead + "\",\"type\":\"x\",\"savePath\":\"" + host.game.getCacheDir() + "\",\"flag\":\"8\"}");
		// A download that cannot connect is expected to return 1 from the call.
		assertEquals(1, (int) host.callResult("downloadFile"));
	}

	@Test
	public void achievementAndSystemXmlComeAsJson() throws Exception {
		// The XML comes back as nested JSON: attributes become keys, the repeated medal elements
		// become an array, and element text sits under "text".
		String want = "{\"medals\":{\"medal\":[{\"id\":\"1\",\"text\":\"A\"},{\"id\":\"2\",\"text\":\"B\"}],\"v\":\"3\"}}";
		host.call("getAchievementXml", "{\"url\":\"" + base + "/m.xml\"}");
		assertEquals(want, host.result("getAchievementXml"));
		host.call("systemXml", "{\"url\":\"" + base + "/s.xml\"}");
		assertEquals(want, host.result("systemXml"));
		host.call("systemXml", "{\"url\":\"" + dead + "\"}");
		assertEquals(1, (int) host.callResult("systemXml"));
	}

	@Test
	public void uploadCrashDump() throws Exception {
		File dump = new File(host.game.getFilesDir(), "crash.dmp");
		Files.write(dump.toPath(), "DUMP".getBytes());
		host.call("uploadCrashDump", "{\"url\":\"" + base + "/up\",\"file\":\"" + dump + "\"}");
		// One POST to /up whose whole body is the file's bytes.
		assertEquals("[/up DUMP]", posts.toString());
		assertEquals(dump.getPath(), json("uploadCrashDump").getString("file"));
		host.call("uploadCrashDump", "{\"url\":\"" + dead + "\",\"file\":\"" + dump + "\"}");
		// An upload to the dead URL is expected to return 1 from the call.
		assertEquals(1, (int) host.callResult("uploadCrashDump"));
	}
}
