/*
 * Checks that device facts reach Lua: system info filled at start, signal strength, operator,
 * bundled images, feedback parameters, network state, contacts with photos, and vibration.
 * startWithDevice prepares a telephony shadow with a device id and operator codes, plus an active
 * Wi-Fi network, before the app starts, because values such as system_info are read during start.
 * Tests that need none of this use plain LuaHost.start. Results are read back through LuaHost's
 * dictionary and event results.
 */
package com.lanveria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.telephony.*;

import com.lanveria.application.Game;
import com.lanveria.entity.encry.Md5;

import java.io.ByteArrayOutputStream;
import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
	/**
	 * Device id given to the telephony shadow; the feedback and system info tests compare against
	 * it or against its Md5 hash.
	 */
	static final String IMEI = "359881030314356";

	private static LuaHost startWithDevice() throws Exception {
		ShadowTelephonyManager tm = shadowOf(RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class));
		tm.setDeviceId(IMEI);
		tm.setSimOperator("52001");
		tm.setNetworkOperator("52003");
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true, true);
		// newInstance leaves the type name unset, and the app reports it: the feedback os string
		// expects WIFI at this position.
		ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(wifi);
		return LuaHost.start();
	}

	@Test
	public void startFillsSystemInfo() throws Exception {
		LuaHost host = startWithDevice();
		// Each value is followed by a space, so the expected string ends with a trailing space.
		String got = "";
		for (String k : new String[] { "versionName", "versionCode", "sys_phone_imei", "channelNo",
				"simOperatorCode", "sys_net_type" })
			got += host.dict("system_info", k) + " ";
		assertEquals("1.0.0 1 " + IMEI + " google 52001 wifi ", got);
	}

	@Test
	public void signalReachesLuaOnlyWhileResumed() throws Exception {
		LuaHost host = LuaHost.start();
		ShadowTelephonyManager tm = shadowOf(host.game.getSystemService(TelephonyManager.class));
		// Only GSM carries a value, a strength of -70, while the other technologies keep their
		// defaults; the app is expected to turn this into signal level 4.
		SignalStrength ss = new SignalStrength(new CellSignalStrengthCdma(),
				new CellSignalStrengthGsm(-70, 0, Integer.MAX_VALUE), new CellSignalStrengthWcdma(),
				new CellSignalStrengthTdscdma(), new CellSignalStrengthLte(), new CellSignalStrengthNr());
		tm.setSignalStrength(ss);
		host.settle();
		assertEquals("{\"signal\":4}", host.result("phoneSignal"));
		assertEquals("4", host.dict("sysSignal", "sysSignal"));
		// After pause the app must stop reporting: the same signal update is set again, but no
		// line reaches Lua.
		host.controller.pause();
		host.lines.clear();
		tm.setSignalStrength(ss);
		host.settle();
		assertTrue(host.lines.isEmpty());
	}

	@Test
	public void getMobileOperator() throws Exception {
		LuaHost host = startWithDevice();
		host.call("getMobileOperator", "{}");
		// The network operator code is reported, not the SIM operator code set beside it.
		assertEquals("52003", host.dict("GetMobileOperator", "GetMobileOperator"));
	}

	@Test
	public void isImageExistSeesTheBundledBitmaps() throws Exception {
		LuaHost host = LuaHost.start();
		// push.png is among the bundled bitmaps, so it reports 1; a missing name and an empty name
		// both report 0.
		host.call("isImageExist", "{\"name\":\"push.png\"}");
		assertEquals("1", host.dict("isImageExist", "ret"));
		host.call("isImageExist", "{\"name\":\"none.png\"}");
		assertEquals("0", host.dict("isImageExist", "ret"));
		host.call("isImageExist", "{\"name\":\"\"}");
		assertEquals("0", host.dict("isImageExist", "ret"));
	}

	@Test
	public void getFeedBackParam() throws Exception {
		LuaHost host = startWithDevice();
		host.call("getFeedBackParam", "{}");
		JSONObject r = new JSONObject(host.result("getFeedBackParam"));
		// os joins the model, release, SDK level, network type name and IMEI hash with #, and
		// imeiHash repeats the same hash.
		String hash = Md5.hash(IMEI);
		assertEquals(Build.MODEL + "#" + Build.VERSION.RELEASE + "#" + Build.VERSION.SDK_INT
				+ "#WIFI#" + hash + " " + hash, r.get("os") + " " + r.get("imeiHash"));
	}

	@Test
	public void isNetWorkActivity() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("isNetWorkActivity", "{}");
		// Robolectric's default connectivity has an active network, so the first call reports 1;
		// clearing that network makes it report 0.
		assertEquals("{\"result\":1}", host.result("isNetWorkActivity"));
		shadowOf(host.game.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		host.call("isNetWorkActivity", "{}");
		assertEquals("{\"result\":0}", host.result("isNetWorkActivity"));
	}

	/**
	 * Serves the contacts authority for the test. Any URI whose path ends in /photo gets one row
	 * holding a 4x4 PNG in column data15. Every other query gets a single contact, Ann, with
	 * number 555 and contact id 7.
	 */
	public static class Contacts extends ContentProvider {
		public Cursor query(Uri uri, String[] p, String s, String[] a, String o) {
			if (uri.getPath().endsWith("/photo")) {
				ByteArrayOutputStream png = new ByteArrayOutputStream();
				Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
				MatrixCursor c = new MatrixCursor(new String[] { "data15" });
				c.addRow(new Object[] { png.toByteArray() });
				return c;
			}
			MatrixCursor c = new MatrixCursor(new String[] { "display_name", "data1", "contact_id" });
			c.addRow(new Object[] { "Ann", "555", "7" });
			return c;
		}
		public boolean onCreate() { return true; }
		public String getType(Uri u) { return null; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	@Test
	public void getContactsWithPhoto() throws Exception {
		// Registered under the contacts authority before start, so the app's contact queries reach
		// the Contacts provider above.
		Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
		LuaHost host = LuaHost.start();
		host.call("getContacts", "{}");
		// The photo file name is the Md5 hash of name, number and contact id joined by
		// underscores, plus .png; here that input is Ann_555_7.
		String pic = Md5.hash("Ann_555_7") + ".png";
		JSONObject r = new JSONObject(host.result("getContacts"));
		JSONObject ann = r.getJSONArray("contacts").getJSONObject(0);
		assertEquals("1 Ann 7 [\"555\"] " + pic, r.get("success") + " " + ann.get("name") + " "
				+ ann.get("id") + " " + ann.get("phoneNums") + " " + ann.get("picFile"));
		assertTrue(new File(host.game.getImagePath() + pic).exists());
		// The latest dialog, a ProgressDialog, must no longer be showing once the call has
		// finished.
		assertFalse(((ProgressDialog) ShadowDialog.getLatestDialog()).isShowing());
	}

	@Test
	public void setVaditor() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("setVaditor", "{\"isVaditor\":true}");
		// isVaditor true vibrates for 1000 ms without cancelling, and false cancels the vibrator.
		assertEquals(1000, shadowOf(Game.mVibrator).getMilliseconds());
		assertFalse(shadowOf(Game.mVibrator).isCancelled());
		host.call("setVaditor", "{\"isVaditor\":false}");
		assertTrue(shadowOf(Game.mVibrator).isCancelled());
	}
}
