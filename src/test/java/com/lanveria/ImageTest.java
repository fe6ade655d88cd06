/*
 * Tests the image Lua calls: screenshots, picking and cropping a photo for upload, creating and
 * saving QR codes, scanning one through the capture activity, and the share QR set. Generated QR
 * images are checked by reading the saved PNG with ImageIO and decoding it with ZXing's QR reader.
 * Uploads go to a local HTTP server whose received bodies are collected in got.
 */
package com.lanveria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.*;
import android.hardware.Camera;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.*;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.zxing.activity.CaptureActivity;
import com.lanveria.zxing.encoding.EncodingHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.InetSocketAddress;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ImageTest {

	/**
	 * Reads the image at path and returns the text of the QR code in it; decoding throws if no
	 * code is found.
	 */
	static String decode(String path) throws Exception {
		BufferedImage i = ImageIO.read(new File(path));
		int w = i.getWidth(), h = i.getHeight();
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(
				w, h, i.getRGB(0, 0, w, h, null, 0, w))))).getText();
	}

	@Test
	public void screenshot() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("sys_screenshot", "{\"fileName\":\"s.png\"}");
		assertEquals("{\"fileName\":\"s.png\",\"success\":1}", host.result("sys_screenshot"));
		// The saved screenshot is as wide as the game's mWidth, and an empty fileName reports
		// success 0.
		assertEquals(host.game.mWidth,
				ImageIO.read(new File(host.game.getImagePath() + "s.png")).getWidth());
		host.call("sys_screenshot", "{\"fileName\":\"\"}");
		assertEquals("{\"fileName\":\"\",\"success\":0}", host.result("sys_screenshot"));
	}

	/**
	 * Request bodies read by the upload server, as ISO-8859-1 text so bytes map one to one. JUnit
	 * makes a new instance for each test, so this never holds another test's uploads.
	 */
	final StringBuilder got = new StringBuilder();

	/**
	 * Runs the full upload flow against a server that answers ok with the given status. Returns
	 * the uploadImage result followed by its CallResult: the result JSON then 0 on success, or
	 * null then 1 when CallResult is not 0.
	 */
	String upload(int status) throws Exception {
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", ex -> {
			got.append(new String(ex.getRequestBody().readAllBytes(), "ISO-8859-1"));
			ex.sendResponseHeaders(status, 2);
			ex.getResponseBody().write("ok".getBytes());
			ex.close();
		});
		srv.start();
		LuaHost host = LuaHost.start();
		host.call("uploadImage", "{\"url\":\"http://127.0.0.1:" + srv.getAddress().getPort()
				+ "/\",\"fileName\":\"h.png\"}");
		// uploadImage first starts a pick with request code 1001, and returning a photo URI leads
		// to a crop with request code 1003 on that same URI.
		IntentForResult pick = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(1001, pick.requestCode);
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/7");
		shadowOf(host.game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		host.settle();
		IntentForResult crop = shadowOf(host.game).getNextStartedActivityForResult();
		assertEquals(1003, crop.requestCode);
		assertEquals(photo, crop.intent.getData());
		// The crop returns a 150x150 bitmap in the data extra, which the app then uploads.
		shadowOf(host.game).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra(
				"data", Bitmap.createBitmap(150, 150, Bitmap.Config.ARGB_8888)));
		host.settle();
		srv.stop(0);
		return host.result("uploadImage") + host.callResult("uploadImage");
	}

	@Test
	public void uploadImage() throws Exception {
		assertEquals("{\"fileName\":\"h.png\",\"result\":\"ok\"}0", upload(200));
		// The multipart part names h.png and image/png, and its body begins with the PNG
		// signature.
		assertTrue(got.toString().contains("\"h.png\"\r\nContent-Type: image/png\r\n\r\n\u0089PNG"));
	}

	@Test
	public void uploadRefusedIsFailure() throws Exception {
		// Status 500 gives CallResult 1, so result is null and the joined string is null1.
		assertEquals("null1", upload(500));
	}

	@Test
	public void crateQRcode() throws Exception {
		LuaHost host = LuaHost.start();
		// The QR code encodes the url, a question mark, then the content, while result holds the
		// path of the saved image.
		host.call("crateQRcode", "{\"file_name\":\"q.png\",\"content\":\"c=1\",\"url\":\"http://x/y\"}");
		assertEquals("http://x/y?c=1", decode(new JSONObject(host.result("crateQRcode")).getString("result")));
		host.call("saveQRcode", "{\"file_name\":\"q.png\"}");
		// saveQRcode asks the media scanner to scan the file and inserts a MediaStore row whose
		// display name is the file name.
		Intent scan = shadowOf(host.game.getApplication()).getBroadcastIntents().get(0);
		assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
		assertEquals("q.png", shadowOf(host.game.getContentResolver()).getInsertStatements()
				.get(0).getContentValues().get(MediaStore.MediaColumns.DISPLAY_NAME));
	}

	@Test
	public void scanQR() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("scanQR", "{}");
		IntentForResult open = shadowOf(host.game).getNextStartedActivityForResult();
		// The capture activity is built from the intent the app started, and its camera is then
		// read by reflection so a frame can be fed to it.
		CaptureActivity capture = Robolectric.buildActivity(CaptureActivity.class, open.intent).setup().get();
		Camera camera = ReflectionHelpers.getField(capture, "camera");
		Camera.Size z = camera.getParameters().getPreviewSize();
		int w = z.width, s = Math.min(w, z.height);
		// w * height * 3 / 2 bytes is a YUV 4:2:0 frame of the preview size: a full luminance
		// plane followed by chroma at half that size. Filling it with 0xff makes it white.
		byte[] frame = new byte[w * z.height * 3 / 2];
		java.util.Arrays.fill(frame, (byte) 0xff);
		// The QR code is s by s, where s is the shorter preview side, so it fits in the top-left
		// corner of the luminance plane.
		Bitmap qr = EncodingHandler.createQRCode("hello", s);
		for (int y = 0; y < s; y++)
			for (int x = 0; x < s; x++)
				frame[y * w + x] = (byte) (qr.getPixel(x, y) & 0xff);
		shadowOf(camera).invokePreviewCallback(frame);
		// The capture activity's result is handed back to the game as the answer to its request,
		// and the game then reports the decoded text to Lua.
		shadowOf(host.game).receiveResult(open.intent, shadowOf(capture).getResultCode(),
				shadowOf(capture).getResultIntent());
		host.settle();
		assertEquals("{\"result\":\"hello\"}", host.result("scanQR"));
	}

	@Test
	public void createShareQRcode() throws Exception {
		LuaHost host = LuaHost.start();
		String dir = host.game.getImagePath();
		// A solid red 99x99 icon is saved in the image directory and named in the call as
		// iconName.
		Bitmap icon = Bitmap.createBitmap(99, 99, Bitmap.Config.ARGB_8888);
		icon.eraseColor(Color.RED);
		BitmapUtil.saveBitmapAsFile(icon, dir, "icon.png", Bitmap.CompressFormat.PNG);
		host.call("createShareQRcode", "{\"nick\":\"Ann\",\"mid\":\"42\",\"content\":\"http://x\","
				+ "\"iconName\":\"icon.png\",\"qrName\":\"a.png\",\"whiteName\":\"w.png\",\"redName\":\"r.png\"}");
		assertEquals("{\"qrName\":\"a.png\",\"redName\":\"r.png\",\"whiteName\":\"w.png\"}",
				host.result("createShareQRcode"));
		// The QR image decodes to content, and the white and red images are both 360 pixels wide.
		assertEquals("http://x", decode(dir + "a.png"));
		for (String n : new String[] {"w.png", "r.png"})
			assertEquals(360, ImageIO.read(new File(dir + n)).getWidth());
	}
}
