/*
 * Main activity that connects Android system services to a Lua game layer. Device events are
 * turned into small JSON strings and passed on the Lua thread to HandMachine.luaCallEvent or
 * stored with dict_set_*: battery level, volume keys, back and menu keys, QR scans and checkout
 * results. Before Lua loads, it writes version, network, IMEI, channel and SIM operator into the
 * "system_info" dictionary. Requests from Lua arrive as Handler messages whose bundle holds a
 * "data" string, and onHandleMessage dispatches them or passes them on to HandMachine.handle.
 * Timeouts share a static id map, locked on mSyncMsgIds, between SetTimeout, ClearTimeout and
 * onHandleMessage.
 */
package com.lanveria.application;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.lanveria.admobile.R;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.LanveriaPhoneStateHelper;
import com.lanveria.entity.common.ChannelUtil;
import com.lanveria.entity.common.ICallBackListener;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.BitmapUtil;
import com.lanveria.entity.common.utils.GameSetting;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.pay.e2p.SimUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.counter.Counter;
import com.lanveria.entity.images.SaveImage;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.entity.luaManager.LuaCallManager;
import com.lanveria.entity.pay.checkout.v3.GoogleCheckoutHelper;
import com.lanveria.entity.platform.facebook.FacebookLogin;
import com.lanveria.entity.platform.facebook.FacebookManager;
import com.lanveria.entity.receiver.C2dmClient;
import com.lanveria.entity.sysInfo.SystemInfo;
import com.lanveria.entity.umeng.Umeng;
import com.lanveria.made.AppActivity;
import com.lanveria.zxing.activity.CaptureActivity;
import com.lanveria.zxing.encoding.EncodingHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Locale;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class Game extends AppActivity {

	/**
	 * Set in init; createQRcode reads the image path through it, so it must not be null by then.
	 */
	public static Game mgame;
	public static final String TAG = "application.Game";

	/**
	 * Created in init on the thread that runs onCreate, and forwards every message to
	 * onHandleMessage; getGameHandler returns null before init.
	 */
	private static Handler gameHandler;
	private LanveriaPhoneStateHelper<Game> phoneStateHelper;

	public static FacebookManager mFacebookManager;
	public static FacebookLogin mFacebookLogin;

	private AudioManager maudioManager;

	private SaveImage mSaveImage = null;

	public GoogleCheckoutHelper mGoogleCheckoutHelper;

	/**
	 * Both are filled by initVersion during OnBeforeLuaLoad; until then they hold 0 and "".
	 */
	public static int versionCode = 0;
	public static String versionName = "";
	public static Vibrator mVibrator;

	/**
	 * Timeout ids run from TIMEOUT_MSG_ID_BEGIN inclusive to TIMEOUT_MSG_ID_END exclusive, so 1000
	 * and 1999 are accepted while 999 and 2000 are not.
	 */
	public static final int TIMEOUT_MSG_ID_BEGIN = 1000;

	public static final int TIMEOUT_MSG_ID_END = 2000;
	/**
	 * Pending timeout ids, each stored as both key and value; read or change it only while holding
	 * mSyncMsgIds.
	 */
	public static HashMap<Integer, Integer> mTimeoutMsgIds = new HashMap<Integer, Integer>();
	public static Object mSyncMsgIds = new Object();
	public static final String kGeTuiClientID = "getui_cid";

	public static final String QRCODE_PRDFIX = "WHITE_";
	/**
	 * Request code for the scan activity started by scanQRcode, matched again in onActivityResult.
	 */
	public static final int QR_CODE_DATA = 0x3f2;

	public String code_old = null;

	// Receive battery info to lua
	class BatteryReceiver extends BroadcastReceiver {

		/**
		 * Turns the battery fraction into a level from 1 to 5. For example, level 45 of scale 100
		 * gives 0.45, which falls under 0.6 and sends 3. A missing extra defaults to -1, and such
		 * an intent is dropped; the scale > 0 check also avoids a division by zero.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			int rawlevel = intent.getIntExtra("level", -1);
			int scale = intent.getIntExtra("scale", -1);
			if (rawlevel >= 0 && scale > 0) {
				float rate = rawlevel * 1.0f / scale;
				if (rate < 0.1f) {
					callRateToLua(1);
				} else if (rate < 0.3f) {
					callRateToLua(2);
				} else if (rate < 0.6f) {
					callRateToLua(3);
				} else if (rate < 0.9f) {
					callRateToLua(4);
				} else {
					callRateToLua(5);
				}
			}
		}

		/**
		 * The JSON is built on the receiver's thread. The dictionary value and the "electricMsg"
		 * event are then set together on the Lua thread, so Lua sees both at once.
		 */
		private void callRateToLua(final int rate) {

			TreeMap<String, Object> tmap = new TreeMap<String, Object>();
			tmap.put("electric", rate);
			final String strmap = new JsonUtil(tmap).toString();

			runOnLuaThread(new Runnable() {
				public void run() {
					AppActivity.dict_set_int("sysElectirc", "sysElectirc",
							rate);
					HandMachine.getHandMachine()
							.luaCallEvent("electricMsg", strmap);
				}
			});

		}

	}

	/**
	 * Registered in onResume and unregistered in onPause, so battery updates reach Lua only while
	 * the activity is in the foreground.
	 */
	BatteryReceiver mBatteryRecvr = new BatteryReceiver();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Configuration config = getResources().getConfiguration(); // 获取设置对象
		// Forces English resources for this activity before CreateApp runs, so later string
		// lookups ignore the device language.
		config.locale = Locale.ENGLISH;
		getResources().updateConfiguration(config,
				getResources().getDisplayMetrics());

		super.CreateApp(savedInstanceState);
		// Makes the hardware volume keys act on the music stream, which is the same stream
		// onKeyDown reads and setSoundVolume writes.
		setVolumeControlStream(AudioManager.STREAM_MUSIC); // 声音控制
		onBeforeInitGL(savedInstanceState);

		// Runs after CreateApp; onResume uses phoneStateHelper, which init creates, so init must
		// finish within onCreate.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		Umeng.onResume(this);
		// Battery-changed is a sticky broadcast, so registering delivers the current level at once
		// and Lua gets a value right after each resume.
		registerReceiver(mBatteryRecvr, new IntentFilter(
				Intent.ACTION_BATTERY_CHANGED));
		phoneStateHelper.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		Umeng.onPause(this);
		// unregisterReceiver throws IllegalArgumentException when the receiver is not registered;
		// the catch keeps onPause going so phoneStateHelper.onPause still runs.
		try {
			if (mBatteryRecvr != null) {
				unregisterReceiver(mBatteryRecvr);
			}

		} catch (IllegalArgumentException e) {
			Log.d(TAG, " Broadcast Receiver error! ");
		}
		phoneStateHelper.onPause();
	}

	/**
	 * Fills the static fields (mgame, gameHandler, the Facebook objects, mVibrator) that static
	 * callers and later callbacks read.
	 */
	private void init() {

		mgame = this;
		gameHandler = new GameHandler();
		maudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);

		// init Umeng
		Umeng.init(this);

		phoneStateHelper = new LanveriaPhoneStateHelper<Game>(this);

		mFacebookLogin = new FacebookLogin();
		mFacebookManager = new FacebookManager(this, mFacebookLogin,
				new FaceBookCallBack());

		mVibrator = (Vibrator) mgame.getSystemService(Context.VIBRATOR_SERVICE);

		// Checkout init
		initCheckoutPay();

		// C2dm registration runs in the onThreadRun callback; the back-press and after-run
		// callbacks do nothing.
		ThreadTask.start(this, null, true, new OnThreadTask() {

			@Override
			public void onUIBackPressed() {
			}

			@Override
			public void onThreadRun() {
				C2dmClient.regist(Game.this);
			}

			@Override
			public void onAfterUIRun() {

			}
		});
	}

	/**
	 * Records the id, then posts an empty delayed message with that id. Having no data bundle is
	 * what lets onHandleMessage tell it apart from Lua calls. For example, SetTimeout(1500, 3000)
	 * delivers what=1500 after 3000 ms, while SetTimeout(2000, 3000) is ignored. Setting the same
	 * id twice posts two messages, but only the first one to arrive reports to Lua.
	 */
	public static void SetTimeout(int id, long elapsedTime) {
		if (TIMEOUT_MSG_ID_BEGIN <= id && id < TIMEOUT_MSG_ID_END) {

			synchronized (mSyncMsgIds) {
				mTimeoutMsgIds.put(id, id);
			}

			AppActivity.getHandler().sendEmptyMessageDelayed(id, elapsedTime);
		}
	}

	/**
	 * Does nothing for ids that are not pending, including ones that have already fired. Removal
	 * from the map and from the queue happen under the same lock that onHandleMessage checks.
	 */
	public static void ClearTimeout(int id) {
		synchronized (mSyncMsgIds) {
			if (mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);
				AppActivity.getHandler().removeMessages(id);
			}
		}

	}

	/**
	 * Shows a dialog whose Ok button ends the process, and also posts the same title and message
	 * as a status-bar notification.
	 */
	@Override
	protected void showDialog(String title, String message) {

		Dialog dialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton("Ok",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								Game.terminateProcess();
							}
						}).create();
		dialog.show();

		PendingIntent pendingIntent = PendingIntent.getActivity(
				getApplicationContext(), 0, new Intent(), 0);

		NotificationManager notifyManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notifyData = new Notification(
				android.R.drawable.stat_notify_chat, message,
				System.currentTimeMillis());
		// FLAG_AUTO_CANCEL clears the notification once it is tapped.
		notifyData.flags |= Notification.FLAG_AUTO_CANCEL;
		notifyData.setLatestEventInfo(this, title, message, pendingIntent);

		// The notification always uses id 0, so cancelling first replaces any earlier notice
		// instead of stacking.
		notifyManager.cancel(0);
		notifyManager.notify(0, notifyData);
	}

	/**
	 * All system_info entries are written and the images are batch-saved before
	 * super.OnBeforeLuaLoad runs, so Lua finds them in place when it starts.
	 */
	@Override
	protected void OnBeforeLuaLoad() {
		initVersion();
		initNetType();
		initSysImei();
		initChannel();
		initSimOperatorCode();
		// Repeats the storage check made in onBeforeInitGL; each failed check shows its own
		// dialog, and its Ok ends the process.
		if (!SDTools.isExternalStorageWriteable()) {
			showdialog();
		}

		// 批量保存bmp
		SDTools.batchSaveBmp(this, getImagePath());
		super.OnBeforeLuaLoad();
	}

	/**
	 * Stores the push client id under kGeTuiClientID in "system_info" on the Lua thread, because
	 * the caller's thread may not be the Lua thread.
	 */
	public void initClientID(final String clientID) {
		Log.i("info", "clientID = " + clientID);
		runOnLuaThread(new Runnable() {
			public void run() {
				AppActivity.dict_set_string("system_info",
						kGeTuiClientID, clientID);
			}
		});
	}

	/**
	 * Only status 1 reaches Lua, as a "checkoutPay" event with result 0; any other status is only
	 * logged.
	 */
	private void initCheckoutPay() {
		mGoogleCheckoutHelper = new GoogleCheckoutHelper(this);

		mGoogleCheckoutHelper
				.setPurchaseFinishedListener(new GoogleCheckoutHelper.PurchaseFinishedListener() {

					@Override
					public void onPurchaseFinished(final int status) {
						Log.d("Checkout", "PurchaseFinish status:" + status);
						if (status == 1) {
							TreeMap<String, Object> map = new TreeMap<String, Object>();
							map.put("result", 0);
							JsonUtil json = new JsonUtil(map);
							final String checkoutPayStr = json.toString();
							runOnLuaThread(new Runnable() {
								@Override
								public void run() {

									HandMachine.getHandMachine().luaCallEvent(
											"checkoutPay", checkoutPayStr);

								}
							});
						}

					}
				});

		// Called after the listener is attached, so no purchase result can arrive before there is
		// a listener to handle it.
		mGoogleCheckoutHelper.onCreate();
	}

	/**
	 * Umeng's delayed tasks are flushed before super goes on toward killing the process.
	 */
	@Override
	protected void onBeforeKillProcess() {
		Umeng.runDelayTasks();
		Umeng.onKillProcess(this);
		super.onBeforeKillProcess();
	}

	/**
	 * The title comes from the admobile resources and the message from the pokerking resources,
	 * both by resource id.
	 */
	protected void showdialog() {
		this.showDialog(this.getResources().getString(R.string.app_name), this
				.getResources().getString(
						com.lanveria.texas.pokerking.en.R.string.no_sd_card));

	}

	public void sendCount() {
		Counter counter = new Counter(this);
		counter.countInstallInfo();

	}

	/**
	 * Decides whether onCreateOptionsMenu adds the server-switch items and whether
	 * onMenuItemSelected acts on them.
	 */
	private boolean isDebug = false;

	public void setIsDebug(boolean boo) {
		isDebug = boo;
	}

	public boolean isDebug() {
		return isDebug;
	}

	public void showToast(String msg) {
		Toast toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private final String systemVolume = "SystemVolume";

	/**
	 * Reports the expected volume, current plus or minus 1, before super handles the key. The
	 * value is not clamped: pressing down at 0 sends -1 and pressing up at the maximum sends one
	 * above it.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		int mvolume = maudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			mvolume -= 1;
			sendVolumeToLua(mvolume);
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			mvolume += 1;
			sendVolumeToLua(mvolume);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Sends {"volume": n} to Lua as the "SystemVolume" event on the Lua thread.
	 */
	private void sendVolumeToLua(int mvolume) {
		TreeMap<String, Integer> voMap = new TreeMap<String, Integer>();
		voMap.put("volume", mvolume);
		final String strVo = new JsonUtil(voMap).toString();

		AppActivity.mActivity.runOnLuaThread(new Runnable() {

			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(systemVolume, strVo);
			}
		});
	}

	/**
	 * Scales a 0..1 value to 0..15 by truncation, so 0.5 gives 7 and 1.0 gives 15. Flags of 0
	 * change the volume without showing the system volume UI.
	 */
	public void setSoundVolume(float volume) {
		int sv = (int) (volume * 15);
		maudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, sv, 0);
	}

	@Override
	protected void onHandleMessage(Message msg) {

		synchronized (mSyncMsgIds) {
			// Timeout ids are checked before the switch. Lua's calls share ids in the timeout range
			// (1020 to 1022, 1111 and HandMachine's), but they carry a data bundle and a timeout's
			// message has none, so a timeout never runs a case below. Removing the id here means a
			// timeout reports to Lua at most once, and a later ClearTimeout for it does nothing.
			final int id = msg.what;
			if (msg.peekData() == null && mTimeoutMsgIds.containsKey(id)) {
				mTimeoutMsgIds.remove(id);

				AppActivity.mActivity.runOnLuaThread(new Runnable() {
					public void run() {
						AppActivity.dict_set_int("OSTimeout", "id", id);
						AppActivity.call_lua("OSTimeoutCallback");
					}
				});
			}
		}
		// Drops any data-less message in the timeout range, even one whose id was already cleared
		// or reported, so a timeout can never fall through to the switch or the default
		// forwarding.
		if (msg.peekData() == null && TIMEOUT_MSG_ID_BEGIN <= msg.what && msg.what < TIMEOUT_MSG_ID_END) {
			return;
		}

		// Every case reads its input from the "data" entry of the message bundle, mostly as a JSON
		// string.
		switch (msg.what) {
		case HandMachine.HANDLER_SHOW_TOAST:
			Bundle bundleToast = msg.getData();
			JSONObject msgJson = null;

			String message = "";
			try {
				msgJson = new JSONObject((String) bundleToast.get("data"));
				message = msgJson.getString("message");
			} catch (Exception e) {
			}

			// If the data is missing or not valid JSON, message stays "" and an empty toast is
			// still shown.
			showToast(message);
			break;
		case HandMachine.HANDLER_OPEN_WEBVIEW: {
			Bundle bundleUrl = msg.getData();
			JSONObject urlJson = null;

			// If the JSON fails to parse, the case breaks without opening anything; a missing
			// "url" is swallowed by the second catch.
			try {
				urlJson = new JSONObject((String) bundleUrl.get("data"));
			} catch (Exception e) {
				break;
			}
			try {
				String weburl = urlJson.getString("url");
				openWebView(weburl);
			} catch (Exception e) {
			}

		}
			break;
		// If parsing fails, eventId stays "" and that empty id is still sent to Umeng. Because
		// "id" is read before "msg", a missing "msg" keeps the parsed id.
		case HandMachine.HANDLER_UMEN_EVENT:
			Bundle bundleEvent = msg.getData();
			String eventId = "";

			try {
				JSONObject jsonEvent = new JSONObject(
						bundleEvent.getString("data"));
				eventId = jsonEvent.getString("id");
				jsonEvent.getString("msg");
			} catch (Exception e) {
				e.printStackTrace();
			}

			Umeng.eventId(this, eventId);
			break;
		case HandMachine.HANDLER_REPORT_ERROR:
			Bundle bundleError = msg.getData();
			String error = null;
			String key = null;

			try {
				JSONObject jsonError = new JSONObject(
						bundleError.getString("data"));
				error = jsonError.getString("error");
				key = jsonError.getString("key");
			} catch (Exception e) {
				e.printStackTrace();
			}

			// A null or blank key selects the single-argument Umeng.error; error may itself be
			// null if parsing failed early.
			if (key == null || "".equals(key.trim())) {
				Umeng.error(this, error);
			} else {
				Umeng.error(this, error, key);
			}

			break;
		// The data string is passed on as raw HTML, with no JSON parsing.
		case HandMachine.HANDLER_SHOW_RICHTEXT: {
			Bundle bundleHandMessage = msg.getData();
			String richText = bundleHandMessage.getString("data");
			showRichText(richText);
		}
			break;
		case HandMachine.HANDLER_HIDE_RICHTEXT: {
			hideRichText();
		}
			break;
		// Builds one HTML block from a JSON array of {content, time, mtype}. A failure on any item
		// throws before showRichText, so nothing is shown at all, not even the items before it.
		case HandMachine.HANDLER_SHOW_SYS_MSG: {
			Bundle msgData = msg.getData();
			StringBuffer msgBuffer = new StringBuffer();
			msgBuffer.append("<div>");
			try {
				JSONArray msgDataJson = new JSONArray(msgData.getString("data"));
				for (int i = 0; i < msgDataJson.length(); i++) {
					JSONObject itemData = new JSONObject(
							msgDataJson.getString(i));
					String content = itemData.getString("content");
					String time = itemData.getString("time");
					int type = itemData.getInt("mtype");

					int icon;
					if (type == 1) {
						icon = com.lanveria.texas.pokerking.en.R.drawable.info_icon;
					} else {
						icon = com.lanveria.texas.pokerking.en.R.drawable.msg_icon;
					}
					// The img src is the drawable resource id written as a number; showRichText's
					// ImageGetter parses it back to load the icon.
					msgBuffer.append("<img src=\"");
					msgBuffer.append(icon);
					msgBuffer.append("\" />  <font color=\"#662121\">");
					msgBuffer.append(time);
					msgBuffer.append("</font><br />");

					// 注意content中不能有单独的引号出现,否则会出现转义字符
					if (type == 1) { // 私聊
						msgBuffer.append("<font color=\"#fffcd9\">");
						msgBuffer.append(content);
						msgBuffer.append("</font><br /><br />");
					} else {
						msgBuffer.append(content);
						msgBuffer.append("<br /><br />");
					}
				}
				msgBuffer.append("</div>");
				showRichText(msgBuffer.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case HandMachine.HANDLER_CREATE_QR: {// 生成二维码
			Bundle qrData = msg.getData();
			try {
				JSONObject qrJson = new JSONObject((String) qrData.get("data"));
				String fileName = qrJson.getString("file_name");
				String content = qrJson.getString("content");
				String url = qrJson.getString("url");
				// The final content is the url, then "?", then the content, so url "u" and content
				// "c" give "u?c".
				content = url + "?" + content;
				createQRcode(content, fileName);
			} catch (Exception e) {
				Log.e(TAG, "on Handle create qr nothing to fileName");
			}

		}
			break;

		// A new SaveImage replaces the previous one each time; onActivityResult passes later pick
		// and crop results to this latest instance.
		case HandMachine.HANDLER_SAVE_IMAGE: {
			mSaveImage = new SaveImage(this, "uploadImage");
			Bundle bundleSaveImage = msg.getData();
			mSaveImage.doPickPhotoFromGallery((String) bundleSaveImage
					.get("data"));
		}
			break;
		case HandMachine.HANDLER_CLOSE_KEYBOARD:
			closeKeyBoard();
			break;
		case HandMachine.HANDLER_SAVE_QR: {
			// save a generated image into the gallery
			Bundle saveData = msg.getData();
			try {
				JSONObject saveJson = new JSONObject((String) saveData.get("data"));
				String fName = saveJson.getString("file_name");
				saveImageToGallery(fName);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
			break;
		case HandMachine.HANDLER_SCAN_QR:
			scanQRcode();
			break;
		// Any other id, such as the back and menu key codes from onHandleKeyDown, goes to
		// HandMachine.handle with the raw "data" value, which may be null.
		default:
			Bundle data = msg.getData();
			HandMachine.getHandMachine().handle(msg.what, data.get("data"));
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// The three SaveImage request codes are successive steps of its pick-and-crop
		// flow. Each step is ignored if no SaveImage has been created.
		if (resultCode == Activity.RESULT_OK
				&& requestCode == SaveImage.PHOTO_PICKED_WITH_DATA) {
			if (mSaveImage != null) {
				mSaveImage.cropPhoto(data.getData());
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == SaveImage.CAMERA_WITH_DATA) {
			if (mSaveImage != null) {
				mSaveImage.cropPhoto(null);
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == SaveImage.PHOTO_CROPPED) {
			if (mSaveImage != null) {
				mSaveImage.onCropped(data);
			}
		} else if (resultCode == Activity.RESULT_OK
				&& requestCode == QR_CODE_DATA) {
			// The scanner returns its text in the "result" extra, which is passed to Lua as a
			// "scanQR" event.
			String result = data.getExtras().getString("result");
			sendQRcodeToLua(result);
		} else if (requestCode == GoogleCheckoutHelper.REQUEST_CODE
				&& mGoogleCheckoutHelper != null) {
			// Unlike the branches above, the checkout branch runs for any resultCode, so cancelled
			// purchases also reach the helper.
			mGoogleCheckoutHelper.onActivityResult(requestCode, resultCode,
					data);
		}
		// Every result, whatever its request code, is also offered to the Facebook authorize
		// callback.
		mFacebookManager.mFacebook.authorizeCallback(requestCode, resultCode,
				data);
		// super is skipped when there is no result intent.
		if (data != null) {
			super.onActivityResult(requestCode, resultCode, data);
		}

	}

	/**
	 * Back and menu are forwarded to HandMachine.handle on the Lua thread with the key code as the
	 * id. Returning false in every case leaves it to the caller whether the key is also handled
	 * elsewhere.
	 */
	@Override
	protected boolean onHandleKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_MENU) {
			runOnLuaThread(new Runnable() {
				public void run() {
					HandMachine.getHandMachine().handle(keyCode, "");
				}
			});
		}
		return false;
	}

	/**
	 * Adds the debug items only in debug mode; the item at Menu.FIRST + 3 has no matching case in
	 * onMenuItemSelected, so choosing it does nothing.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.isDebug) {
			menu.add(0, Menu.FIRST, Menu.FIRST, "146");
			menu.add(0, Menu.FIRST + 1, Menu.FIRST + 1, "NO.3");
			menu.add(0, Menu.FIRST + 2, Menu.FIRST + 2, "正式服务器");
			menu.add(0, Menu.FIRST + 3, Menu.FIRST + 3, "版本切换");
			menu.add(0, Menu.FIRST + 4, Menu.FIRST + 4, "开启随机游客");
			menu.add(0, Menu.FIRST + 5, Menu.FIRST + 5, "关闭随机游客");
		}
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Returns true whether or not debug mode is on and whether or not an item matched.
	 */
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		if (this.isDebug) {
			switch (item.getItemId()) {
			case Menu.FIRST:
				changeUrl(1);
				break;
			case Menu.FIRST + 1:
				changeUrl(2);
				break;
			case Menu.FIRST + 2:
				changeUrl(3);
				break;
			// The guest flag is saved before the restart, so the new process reads it at startup.
			case Menu.FIRST + 4:
				randomGuest();
				restartLauncherActivity(this);
				break;
			case Menu.FIRST + 5:
				GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, false);
				restartLauncherActivity(this);
				break;
			}
		}
		return true;
	}

	/**
	 * Sends {"urlType": type} to Lua as "urlChanged"; the debug menu passes 1, 2 or 3.
	 */
	private void changeUrl(int type) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("urlType", type);
		String jsonData = new JsonUtil(map).toString();
		runOnLuaThread(new Runnable() {
			public void run() {

				HandMachine.getHandMachine().luaCallEvent("urlChanged",
						jsonData);

			}
		});
	}

	private void randomGuest() {
		GameSetting.putBoolean(GameSetting.RANDOMGUESTIDFLAG, true);
	}

	/**
	 * Starts the launcher intent for this package and then kills the current process, so the
	 * launched activity comes up in a new process.
	 */
	public void restartLauncherActivity(Context context) {
		Intent i = context.getPackageManager().getLaunchIntentForPackage(
				context.getPackageName());
		context.startActivity(i);

		android.os.Process.killProcess(android.os.Process.myPid());
	}

	/**
	 * Null data does nothing. Other text is rendered as HTML, with each img src taken as a numeric
	 * drawable id.
	 */
	public void showRichText(final String data) {
		if (data != null) {

			CharSequence richText = Html.fromHtml(data,
					new Html.ImageGetter() {
						public Drawable getDrawable(String source) {
							Drawable drawable = null;
							if (source != null) {
								// A src that is not a number makes Integer.parseInt throw, and the
								// error is not caught here.
								int rId = Integer.parseInt(source);
								drawable = getResources().getDrawable(rId);
								drawable.setBounds(0, 0,
										drawable.getIntrinsicWidth(),
										drawable.getIntrinsicHeight());
							}
							return drawable;
						}
					}, null);

			// mRichText is used here without a null check.
			mRichText.setText(richText);
			mRichText.setVisibility(View.VISIBLE);
		}
	}

	public void hideRichText() {
		mRichText.setVisibility(View.GONE);
	}

	/**
	 * Hides the soft keyboard by changing the window's soft input mode, not by calling the input
	 * method service.
	 */
	public void closeKeyBoard() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		Umeng.onWindowFocusChanged(hasFocus);
		super.onWindowFocusChanged(hasFocus);
	}

	/**
	 * Both helpers are checked for null, because destruction may happen before init has run.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (this.phoneStateHelper != null) {
			this.phoneStateHelper.onDestory();
		}
		if (mGoogleCheckoutHelper != null) {
			mGoogleCheckoutHelper.onDestroy();
		}

	}

	/**
	 * Reads this package's own info; SystemInfo.setVersion is called only after the static version
	 * fields are set, and a lookup failure is only logged.
	 */
	public void initVersion() {

		PackageManager packageManager = this.getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(
					AppActivity.mActivity.getPackageName(), 0);
			versionName = packageInfo.versionName;
			versionCode = packageInfo.versionCode;
			SystemInfo systemInfo = new SystemInfo();
			systemInfo.setVersion();
		} catch (PackageManager.NameNotFoundException e) {
			Log.i("", e.toString());
		}

	}

	public void initNetType() {
		String netType = APNUtil.getApnName(this);
		dict_set_string("system_info", "sys_net_type", netType);

	}

	public void initSysImei() {
		String ime = PhoneHelper.getInstance().getImei();
		dict_set_string("system_info", "sys_phone_imei", ime);

	}

	public void initChannel() {
		String channel = ChannelUtil.getChannel(this);
		dict_set_string("system_info", "channelNo", channel);
	}

	/**
	 * A null operator code becomes "" so the dictionary always receives a string.
	 */
	public void initSimOperatorCode() {
		String imsi = SimUtil.getSimOperatorCode();
		if (imsi == null) {
			imsi = "";
		}
		dict_set_string("system_info", "simOperatorCode", imsi);
	}

	@Override
	protected void OnLuaCall() {
		LuaCallManager.getInstance().startLuaCall();
	}

	/**
	 * Null or empty urls are ignored; any other url is sent as ACTION_VIEW to whatever app handles
	 * it.
	 */
	public void openWebView(String url) {
		if (url != null && url.length() > 0) {
			Uri uri = Uri.parse(url);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(it);
		}
	}

	public static Handler getGameHandler() {
		return gameHandler;
	}

	/**
	 * Creates the helper lazily if it has not been set up yet, so callers never receive null from
	 * here.
	 */
	public GoogleCheckoutHelper getCheckoutHelper() {
		if (mGoogleCheckoutHelper == null) {
			this.initCheckoutPay();
		}
		return mGoogleCheckoutHelper;
	}

	/**
	 * Each callback only logs its own name; nothing is passed on to Lua.
	 */
	public class FaceBookCallBack implements ICallBackListener {

		@Override
		public void onSucceed() {
			Log.i("info", "onSuccess");

		}

		@Override
		public void onFailed() {
			Log.i("info", "onFailed");
		}

		@Override
		public void onJsonError(String message) {
			Log.i("info", "onJsonError");

		}

		@Override
		public void onNetWorkError(String message) {
			Log.i("info", "onNetWorkError");

		}

		@Override
		public void onUserDefineError(int code, String message) {
			Log.i("info", "onUserDefineError");

		}

		@Override
		public void onAbort(String message) {
			Log.i("info", "onAbort");

		}

	}

	/**
	 * Runs messages on the looper of the thread that created it, which is the thread that runs
	 * init.
	 */
	public class GameHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			onHandleMessage(msg);
		}

	}

	/**
	 * Shows the no-storage dialog early; OnBeforeLuaLoad checks storage again later.
	 */
	private void onBeforeInitGL(Bundle savedInstanceState) {
		if (!SDTools.isExternalStorageWriteable()) {
			showdialog();
		}
	}

	// 创建快捷方式
	private void createDesktopShortcut() {
		// The flag is saved before the broadcast, so only one shortcut request is ever made while
		// the setting persists; "duplicate" false also asks the launcher not to add a second copy.
		boolean shortcuted = GameSetting.getBoolean(
				GameSetting.CREATE_SHORTCUT, false);
		if (!shortcuted) {
			GameSetting.putBoolean(GameSetting.CREATE_SHORTCUT, true);

			Intent shortcutInt = new Intent(
					"com.android.launcher.action.INSTALL_SHORTCUT");
			shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_NAME, getResources()
					.getString(R.string.app_name));
			shortcutInt.putExtra("duplicate", false);

			Parcelable icon = Intent.ShortcutIconResource.fromContext(this,
					com.lanveria.admobile.R.drawable.push);
			shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

			shortcutInt.putExtra(Intent.EXTRA_SHORTCUT_INTENT, new Intent(
					getApplicationContext(), this.getClass()));
			sendBroadcast(shortcutInt);
		}

	}

	public void scanQRcode() {
		Intent openCaptureIntent = new Intent(this, CaptureActivity.class);
		startActivityForResult(openCaptureIntent, QR_CODE_DATA);
	}

	/**
	 * Encodes the content as a 280-pixel QR bitmap and saves it as a PNG under the image path. Lua
	 * is told the saved result through the "crateQRcode" event only when saving returns non-null;
	 * exceptions are only printed.
	 */
	public void createQRcode(String content, String fileName) {
		try {
			Bitmap bmp = EncodingHandler.createQRCode(content, 280);

			String result = BitmapUtil.saveBitmapAsFile(bmp,
					mgame.getImagePath(), fileName, Bitmap.CompressFormat.PNG);
			if (result != null) {
				TreeMap<String, Object> tmap = new TreeMap<String, Object>();
				tmap.put("result", result);
				final String strmap = new JsonUtil(tmap).toString();
				runOnLuaThread(new Runnable() {
					public void run() {

						HandMachine.getHandMachine().luaCallEvent(
								"crateQRcode", strmap);

					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Wraps the scanned text as {"result": text} and sends it to Lua as "scanQR".
	 */
	public void sendQRcodeToLua(String result) {

		TreeMap<String, Object> tmap = new TreeMap<String, Object>();
		tmap.put("result", result);
		final String strmap = new JsonUtil(tmap).toString();
		runOnLuaThread(new Runnable() {
			public void run() {
				HandMachine.getHandMachine().luaCallEvent("scanQR", strmap);
			}
		});

	}

	public void saveImageToGallery(String fileName) {
		// The path is the image path and the file name joined with no separator added, so the
		// image path must already end with one.
		String fullPath = getImagePath() + fileName;
		try {
			MediaStore.Images.Media.insertImage(
					getContentResolver(), fullPath, fileName, "my code");
			Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
			Uri uri = Uri.fromFile(new File(fullPath));
			intent.setData(uri);
			this.sendBroadcast(intent);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
}
