/*
 * Tests the login calls: the signed auth head, guest guid storage, guest login, and how the server
 * type chooses the guid file. Before each test, the cached guid directories and the PhoneHelper
 * instance are cleared, then a host is started.
 */
package com.lanveria;

import static org.junit.Assert.*;

import android.os.Environment;

import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.entity.login.PhoneHelper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	LuaHost host;

	@Before
	public void freshProcess() throws Exception {
		// The one name starting with p is PhoneHelper's field, and the others belong to LoginUtil.
		// Setting them to null makes each test find them unset rather than left over from an
		// earlier test.
		for (String f : new String[] { "GUID_SDCARD_DIR", "GUID_SYSAPP_DIR", "phoneHelper" }) {
			Field s = (f.startsWith("p") ? PhoneHelper.class : LoginUtil.class).getDeclaredField(f);
			s.setAccessible(true);
			s.set(null, null);
		}
		host = LuaHost.start();
	}

	JSONObject json(String event) throws Exception {
		return new JSONObject(host.result(event));
	}

	/** The head's JSON, its seed and encode1 checked */
	JSONObject authHead() throws Exception {
		host.call("getAuthHead", "{\"api\":5,\"key\":\"k1\",\"mid\":7}");
		// The head has four parts separated by &: the version, the seed in hex, encode1 of the
		// plain bytes with that seed, and the plain JSON in Base64.
		String[] p = json("getAuthHead").getString("head").split("&");
		assertEquals("2.0.0", p[0]);
		byte[] plain = Base64.getDecoder().decode(p[3]);
		JSONObject in = new JSONObject(new String(plain));
		int seed = Integer.parseInt(p[1], 16);
		assertEquals(seed, in.getInt("zSeed"));
		assertEquals(p[2], LanveriaApp.getApplication().encode1(plain, seed));
		return in;
	}

	@Test
	public void getAuthHead() throws Exception {
		JSONObject in = authHead();
		assertEquals("5", in.getString("api"));
		assertEquals(7, in.getInt("zUid"));
		// binHash is expected to be 32 characters long.
		assertEquals(32, in.getString("binHash").length());
		assertEquals(host.game.versionName, json("getAuthHead").getString("version"));
	}

	String guid(boolean sd, String name) throws Exception {
		// The SD copy sits under .lanveria/<package>/sysdata on external storage, and the other
		// copy is in the app's files directory.
		File dir = sd ? new File(Environment.getExternalStorageDirectory(), ".lanveria/"
				+ host.game.getPackageName() + "/sysdata") : host.game.getFilesDir();
		return new String(Files.readAllBytes(new File(dir, name).toPath()));
	}

	@Test
	public void savedGuidIsInBothCopiesAndReachesTheHead() throws Exception {
		host.call("lanveria_guest_guid", "{\"sitemid\":\"g-42\"}");
		// The guid is written to both copies and goes into the head as sitemid.
		assertEquals("g-42", guid(true, "guid.txt"));
		assertEquals("g-42", guid(false, "guid.txt"));
		assertEquals("g-42", authHead().getString("sitemid"));
	}

	@Test
	public void guestLoginTellsGuidAndDeviceId() throws Exception {
		host.call("lanveria_guest_guid", "{\"sitemid\":\"g-7\"}");
		// With the random-guest flag set, udid is a generated value longer than 8 chars rather
		// than the IMEI, while sitemid still comes from the saved guid.
		GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, true);
		host.call("guestLogin", "{}");
		assertEquals("g-7", json("guestLogin").getString("sitemid"));
		String udid = json("guestLogin").getString("udid");
		assertTrue(udid.length() > 8 && !udid.equals(PhoneHelper.getInstance().getImei()));
	}

	@Test
	public void serverTypeChoosesTheGuidFile() throws Exception {
		// Each entry is a type, the expected server name and the guid file prefix: 1 gives DEMO
		// with demo_, 3 GUANGZHOU with gz_, and 9 and 2 ONLINE with no prefix. split with a limit
		// of 3 keeps the empty trailing prefix, so "9 ONLINE " yields "" as its third part.
		for (String t : "1 DEMO demo_,3 GUANGZHOU gz_,9 ONLINE ,2 ONLINE ".split(",")) {
			String[] c = t.split(" ", 3);
			host.call("setServerType", "{\"serverType\":" + c[0] + "}");
			assertEquals(c[1], LanveriaApp.getApplication().getLoginServerType().name());
			host.call("lanveria_guest_guid", "{\"sitemid\":\"s" + c[0] + "\"}");
			assertEquals("s" + c[0], guid(false, c[2] + "guid.txt"));
		}
		// Types 9 and 2 both write guid.txt, so the last one, s2, is what guestLogin reports; the
		// demo guid was also written to the SD copy.
		assertEquals("s1", guid(true, "demo_guid.txt"));
		host.call("guestLogin", "{}");
		assertEquals("s2", json("guestLogin").getString("sitemid"));
	}
}
