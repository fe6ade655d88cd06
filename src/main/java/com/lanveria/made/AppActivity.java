package com.lanveria.made;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.lanveria.entity.core.HandMachine;

import java.io.File;

/**
 * Base activity of the game: lays out the engine's view, the rich text over it and the start
 * screen, and bridges Java and Lua through the engine (dictionary, call_lua, the Lua thread).
 */
public class AppActivity extends Activity {

	public static AppActivity mActivity;
	private static Handler mHandler;
	/** The what that removes the start screen (LuaCallManager.closeStartScreen). */
	private static final int MSG_CLOSE_START_SCREEN = 8;

	public int mWidth;
	public int mHeight;
	public TextView mRichText;
	private FrameLayout mFrame;
	private View mStartScreen;

	public static Handler getHandler() {
		return mHandler;
	}

	public static void dict_set_int(String table, String key, int value) {
		Engine.setInt(table, key, value);
	}

	public static void dict_set_string(String table, String key, String value) {
		Engine.setString(table, key, value);
	}

	public static String dict_get_string(String table, String key) {
		return Engine.getString(table, key);
	}

	public static void call_lua(String function) {
		Engine.callLua(function);
	}

	public static void setEffectsVolume(float volume) {
		Engine.setEffectsVolume(volume);
	}

	public static void preloadEffect(String path) {
		Engine.preloadEffect(path);
	}

	/** The engine's entry for a Lua call: the method and its params are in the dictionary. */
	public static void luaCall() {
		if (mActivity != null) {
			mActivity.OnLuaCall();
		}
	}

	public static void terminateProcess() {
		if (mActivity != null) {
			mActivity.onBeforeKillProcess();
		}
		android.os.Process.killProcess(android.os.Process.myPid());
	}

	public void runOnLuaThread(Runnable r) {
		Engine.runOnLuaThread(r);
	}

	public String getImagePath() {
		File dir = new File(Environment.getExternalStorageDirectory(), ".lanveria/"
				+ getPackageName() + "/images");
		dir.mkdirs();
		return dir.getAbsolutePath() + "/";
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mHandler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_CLOSE_START_SCREEN) {
					if (mStartScreen != null) {
						mFrame.removeView(mStartScreen);
						mStartScreen = null;
					}
				} else {
					onHandleMessage(msg);
				}
			}
		};
	}

	protected void CreateApp(Bundle savedInstanceState) {
		DisplayMetrics dm = getResources().getDisplayMetrics();
		mWidth = dm.widthPixels;
		mHeight = dm.heightPixels;

		mFrame = new FrameLayout(this);
		ViewGroup.LayoutParams full = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		mFrame.addView(Engine.createGameView(this), full);

		mRichText = new TextView(this);
		mRichText.setVisibility(View.GONE);
		mFrame.addView(mRichText, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		mStartScreen = new View(this);
		mStartScreen.setBackgroundColor(Color.BLACK);
		mFrame.addView(mStartScreen, full);
		setContentView(mFrame);

		OnBeforeLuaLoad();
	}

	/** Runs before the engine loads the Lua scripts. */
	protected void OnBeforeLuaLoad() {
	}

	/** Runs on the Lua thread for each call that Lua makes into Java. */
	protected void OnLuaCall() {
	}

	protected void onHandleMessage(Message msg) {
	}

	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		return false;
	}

	protected void onBeforeKillProcess() {
	}

	protected void showDialog(String title, String message) {
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (onHandleKeyDown(keyCode, event)) {
			return true;
		}
		// The engine's view keeps Back: Lua ends the game itself (Exit).
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		mHandler.sendEmptyMessage(HandMachine.HOME_KEY);
	}
}
