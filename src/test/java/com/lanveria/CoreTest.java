/*
 * Drives the Game activity through LuaHost to check the core bridge: the storage check at start,
 * unknown and known Lua methods, timeouts, battery and volume, hardware keys, the debug menu,
 * toast, web view, rich text and the soft keyboard. Every test starts its own host and then makes
 * Lua calls or sends system events. It lets settle drain the main looper and workers, then checks
 * what LuaHost recorded on Lua's side or the Robolectric shadows of the platform objects the app
 * touched.
 */
package com.lanveria;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Environment;
import android.os.Process;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanveria.application.Game;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.made.Engine;
import com.umeng.analytics.MobclickAgent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {

	@Test
	public void noWritableStorageWarnsThenEndsTheProcess() throws Exception {
		// With external storage unmounted, the app is expected to warn instead of starting
		// normally, and both the dialog and a single notification appear during start.
		LuaHost host = LuaHost.start(null, Environment.MEDIA_UNMOUNTED);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Texas Poker King", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().startsWith("No writable storage"));
		NotificationManager nm = (NotificationManager) host.game.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(1, shadowOf(nm).getAllNotifications().size());
		// Records made during start are dropped first. The check below then sees only what the
		// dialog's button triggered: one kill-process report to the analytics agent, followed by
		// the process kill.
		MobclickAgent.clearRecords();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		host.settle();
		assertEquals("[[onKillProcess]]", MobclickAgent.getRecords().toString());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void unknownMethodIsOnlyLogged() throws Exception {
		LuaHost host = LuaHost.start();
		// Startup output is cleared so the empty check covers only this call. An unknown method
		// sends no event_call back to Lua, just an error log under the LuaCallManager tag.
		host.lines.clear();
		host.call("noSuchMethod", "{}");
		assertTrue(host.lines.isEmpty());
		assertEquals("invokeMethod error", ShadowLog.getLogsForTag("LuaCallManager").get(0).msg);
	}

	@Test
	public void closeStartScreenRemovesIt() throws Exception {
		LuaHost host = LuaHost.start();
		// The first child of the content view is the frame that holds the start screen as one of
		// its three children, so closing the screen leaves two.
		ViewGroup frame = (ViewGroup) ((ViewGroup) host.game.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(3, frame.getChildCount());
		host.call("closeStartScreen", "");
		assertEquals(2, frame.getChildCount());
	}

	@Test
	public void timeoutFiresOnceUnlessClearedOrOutOfRange() throws Exception {
		LuaHost host = LuaHost.start();
		host.lines.clear();
		// SetTimeout takes an id, then a delay in ms. Expected trace: 1501 is cleared before it
		// fires, and 2000 never reports even with only a 10 ms delay. The two that fire arrive in
		// delay order, 1030 (10 ms) before 1500 (1000 ms), each once.
		Game.SetTimeout(1500, 1000);
		Game.SetTimeout(1501, 1000);
		Game.ClearTimeout(1501);
		Game.SetTimeout(2000, 10);
		Game.SetTimeout(1030, 10);
		// settle also runs delayed messages, so the 1000 ms timeout fires without real waiting.
		host.settle();
		assertEquals("[OSTimeoutCallback id=1030, OSTimeoutCallback id=1500]", host.lines.toString());
	}

	@Test
	public void batteryLevelReachesLua() throws Exception {
		LuaHost host = LuaHost.start();
		// A sticky battery broadcast at level 45 of scale 100 is expected to reach Lua as electric
		// 3, both as the electricMsg event result and in the sysElectirc table.
		host.game.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra("level", 45).putExtra("scale", 100));
		host.settle();
		assertEquals("{\"electric\":3}", host.result("electricMsg"));
		assertEquals("3", host.dict("sysElectirc", "sysElectirc"));
	}

	@Test
	public void volumeKeysAndSetVolume() throws Exception {
		LuaHost host = LuaHost.start();
		AudioManager am = (AudioManager) host.game.getSystemService(Context.AUDIO_SERVICE);
		// Music volume starts at 4, so one volume-up key press should report 5 to Lua.
		am.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
		host.game.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		host.settle();
		assertEquals("{\"volume\":5}", host.result("SystemVolume"));
		// A bgSound__sync of 0.5 is expected to set the music stream to 7 on the shadow audio
		// manager and the engine's effects volume to exactly 0.5.
		host.call("setVolume", "{\"bgSound__sync\":\"0.5\"}");
		assertEquals(7, am.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0.5f, Engine.getEffectsVolume(), 0f);
	}

	@Test
	public void backMenuHomeKeysReachLuaAndExitEndsTheProcess() throws Exception {
		LuaHost host = LuaHost.start();
		// Back is sent as a down and up pair, Menu through onKeyDown, and Home as the user leaving
		// the activity. Each should reach Lua as its own event with CallResult 0.
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		host.game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		host.game.onKeyDown(KeyEvent.KEYCODE_MENU, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		host.controller.userLeaving();
		host.settle();
		assertEquals(Integer.valueOf(0), host.callResult("BackKey"));
		assertEquals(Integer.valueOf(0), host.callResult("MenuKey"));
		assertEquals(Integer.valueOf(0), host.callResult("HomeKey"));
		// None of these keys finishes the activity or kills the process; the Exit Lua call that
		// follows does.
		assertFalse(host.game.isFinishing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));
		host.call("Exit", "");
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void debugMenuChangesUrlAndRandomGuest() throws Exception {
		LuaHost host = LuaHost.start();
		// Menu.FIRST + 1 is ignored outside debug mode, so no urlChanged result appears until
		// setIsDebug(true); after that it reports urlType 2.
		host.game.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST + 1));
		host.settle();
		assertNull(host.result("urlChanged"));
		host.game.setIsDebug(true);
		host.game.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST + 1));
		host.settle();
		assertEquals("{\"urlType\":2}", host.result("urlChanged"));
		// Menu.FIRST + 4 stores the random-guest flag as true and restarts the app by starting a
		// MAIN intent and killing the process. Menu.FIRST + 5 stores false, and reading with a
		// default of true proves that a false value was written rather than left absent.
		host.game.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST + 4));
		assertTrue(GameSetting.getBoolean(GameSetting.RANDOMGUESTIDFLAG, false));
		assertEquals(Intent.ACTION_MAIN, shadowOf(host.game).getNextStartedActivity().getAction());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
		host.game.onMenuItemSelected(0, new RoboMenuItem(Menu.FIRST + 5));
		assertFalse(GameSetting.getBoolean(GameSetting.RANDOMGUESTIDFLAG, true));
	}

	@Test
	public void toastAndWebView() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("showToast", "{\"message\":\"hi\"}");
		assertEquals("hi", ShadowToast.getTextOfLatestToast());
		// An empty url opens nothing, while a real one starts an ACTION_VIEW activity with that
		// url as its data.
		host.call("openWebView", "{\"url\":\"\"}");
		assertNull(shadowOf(host.game).getNextStartedActivity());
		host.call("openWebView", "{\"url\":\"http://127.0.0.1/x\"}");
		Intent view = shadowOf(host.game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://127.0.0.1/x", view.getDataString());
	}

	@Test
	public void richTextShowSysMsgAndHide() throws Exception {
		LuaHost host = LuaHost.start();
		// The rich text view starts hidden. showRichText renders HTML, so the tags are stripped
		// from the shown text.
		assertEquals(View.GONE, host.game.mRichText.getVisibility());
		host.call("showRichText", "<b>bold</b>");
		assertEquals("bold", host.game.mRichText.getText().toString());
		assertEquals(View.VISIBLE, host.game.mRichText.getVisibility());
		// showSysMsg takes a JSON array of messages, and each one is expected to appear as its
		// time, a newline, then its content.
		host.call("showSysMsg", "[{\"content\":\"hello\",\"time\":\"12:00\",\"mtype\":1}]");
		assertTrue(host.game.mRichText.getText().toString().contains("12:00\nhello"));
		host.call("hideRichText", "");
		assertEquals(View.GONE, host.game.mRichText.getVisibility());
	}

	@Test
	public void closeKeyBoardHidesSoftInput() throws Exception {
		LuaHost host = LuaHost.start();
		host.call("closeKeyBoard", "");
		// Only the state bits of softInputMode are compared, masked with SOFT_INPUT_MASK_STATE, so
		// any adjust flags set elsewhere do not affect the check.
		assertEquals(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN,
				host.game.getWindow().getAttributes().softInputMode
						& WindowManager.LayoutParams.SOFT_INPUT_MASK_STATE);
	}
}
