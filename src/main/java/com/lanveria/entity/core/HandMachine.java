/*
 * Routes numeric requests from the game's Lua side to Android services, payments, logins and file
 * tools, and sends answers back to Lua. handle(what, data) picks a handler by code; most handlers
 * read data as JSON text and either pass its fields on or gather a result. Results reach Lua
 * through luaCallEvent, which stores the event name and result in AppActivity's shared string
 * dictionary and then calls the Lua function event_call; callers post it through runOnLuaThread so
 * that it runs on the Lua thread. Longer work, such as pinging or reading contacts, runs in a
 * ThreadTask whose background step fills a shared collection that its later step reads. getParm
 * and getParam read request values back out of the same dictionary.
 */
package com.lanveria.entity.core;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.util.Log;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.common.OnThreadTask;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.ThreadTask;
import com.lanveria.entity.common.utils.AchievementXmlUtil;
import com.lanveria.entity.common.utils.JsonUtil;
import com.lanveria.entity.common.utils.SmsUtil;
import com.lanveria.entity.common.utils.SystemXmlUtil;
import com.lanveria.entity.common.utils.ThreadUtil;
import com.lanveria.entity.downloader.file.DownloadManager;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.file.CreateQRCode;
import com.lanveria.entity.file.UploadDumpFile;
import com.lanveria.entity.guest.Guset;
import com.lanveria.entity.images.ScreenShotUtil;
import com.lanveria.entity.login.AuthHead;
import com.lanveria.entity.login.LoginType;
import com.lanveria.entity.login.LoginUtil;
import com.lanveria.entity.pay.PayManager;
import com.lanveria.entity.php.HttpErrorHelper;
import com.lanveria.entity.php.LoopWebHost;
import com.lanveria.entity.platform.facebook.BaseRequestListener;
import com.lanveria.entity.platform.facebook.FacebookShare;
import com.facebook.android.FacebookError;
import com.tencent.open.utils.Util;
import com.lanveria.entity.receiver.C2dmClient;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.en.R;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HandMachine {
	/**
	 * The one shared instance, created lazily by getHandMachine; every other piece of state the
	 * handlers use lives in Game, AppActivity and the helper classes.
	 */
	private static HandMachine handMachine = null;
	// handler message
	public static final int HANDMACHINE = 100;
	/**
	 * Request codes compared against what in handle; a code with no case there, such as SEND_COUNT
	 * or HANDLER_ALIPAY, reaches default and does nothing.
	 */
	public static final int SEND_COUNT = 513;
	public static final int UPDATEVERSION = 511;
	public static final int VERSION = 510;
	public static final int GETVERSION = 512;
	public static final int SETMUSIC = 610;
	public static final int SETSOUND = 611;
	public static final int SETVOLUME = 612;
	/**
	 * MENU_KEY and BACK_KEY equal Android's KeyEvent.KEYCODE_MENU and KEYCODE_BACK values, while
	 * HOME_KEY uses a number of its own.
	 */
	public static final int MENU_KEY = 82;
	public static final int BACK_KEY = 4;
	
	public static final int HOME_KEY = 411;
	public static final int HANDLER_EXIT = 412;
	public static final int HANDLER_CHECKOUT_PAY = 116;
	public static final int HANDLER_FACEBOOK_SHARE =126;
	public static final int HANDLER_IS_NETWORK = 621;
	public static final int HANDLER_PING_URL = 622;
	public static final int HANDLER_SEND_SMS = 625;
	public static final int HANDLER_CALL_TEL = 624;
	public static final int HANDLER_SEND_EMAIL =  623;
	public static final int HANDLER_OPEN_WEBVIEW = 620;
	public static final int HANDLER_GET_OPERATOR = 626;
	public static final int HANDLER_GET_CONTACTS = 627;
	public static final int HANDLER_UMEN_EVENT = 628;
	public static final int HANDLER_UPLOAD_CRASH_DUMP = 631;
	public static final int HANDLER_CHOOSE_BEST_URL = 630;
	public static final int HANDLER_FEED_BACK = 115;
	public static final int HANDLER_SHOW_TOAST = 117;
	public static final int HANDLER_REPORT_ERROR = 629;
	public static final int HANDLER_SHOW_SYS_MSG = 1022;
	public static final int HANDLER_PUSH_NOTIFY = 632;
	public static final int HANDLER_SAVE_IMAGE = 810;
	//分享
	public static final int HANDLER_GET_ACHIEVEMENT = 814;
	public static final int HANDLER_CREATE_QR = 816;
	public static final int HANDLER_SCAN_QR = 815;
	public static final int HANDLER_SAVE_QR = 817;
	public static final int HANDLER_CREATE_SHARE_QR = 818;
	//文件下载
	public static final int HANDLER_DOWNLOAD_FILE = 812;
	//支付
	public static final int HANDLER_WOPAY = 1201;
	public static final int HANDLER_MMPAY = 1200;
	public static final int HANDLER_MIMOPAY = 1204;
	public static final int HANDLER_ZINGPAY = 1205;
	public static final int HANDLER_INDOSATPAY = 1206;
	public static final int HANDLER_MOLPAY = 1207;
	public static final int HANDLER_E2PPAY = 1208;
	public static final int HANDLER_JMTPAY = 1209;
	
	public static final int HANDLER_SET_VALIDATOR = 1030;
	public static final int HANDLER_HIDE_RICHTEXT = 1021;
	public static final int HANDLER_SHOW_RICHTEXT = 1020;
	public static final int HANDLER_SYS_SCREENSHOT = 1110;
	public static final int HANDLER_PRELOAD_SOUND = 1010;
	public static final int HANDLER_SET_SERVERTYPE = 1090;
	public static final int HANDLER_GET_SYSTEM = 1100;
	public static final int HANDLER_SAVE_GUEST_GUID = 1023;
	
	//登录 类型
	public static final int HANDLER_FB_GETDATA = 110;
	public static final int HANDLER_FB_LOGIN = 111;
	public static final int HANDLER_FB_LOGOUT = 112;
	public static final int HANDLER_GET_HTTP_HEAD = 113;
	public static final int HANDLER_SET_LOGINMETHOD = 114;
	public static final int GUEST_LOGIN =160 ;//游客登陆
	public static final int GUESTZW_LOGIN = 170;
	public static final int HANDLER_QQ_LOGIN = 130;
	public static final int HANDLER_WECHAT_LOGIN =133;
	public static final int HANDLER_WECHAT_SHARE = 134;
	public static final int HANDLER_SINA_GETDATA = 124;
	public static final int HANDLER_SINA_LOGIN = 120;
	public static final int HANDLER_SINA_LOGOUT = 121;
	public static final int HANDLER_SINA_RELOGIN = 122;
	public static final int HANDLER_SINA_SHARE = 125;
	public static final int HANDLER_UNION_PAY =180;
	public static final int HANDLER_FB_FRIENDS =118;

	
	
	//支付宝支付
	public static final int HANDLER_ALIPAY = 1040;
	public static final int HANDLER_ON_ALIPAY_RESULT = 1041;
	public static final int HANDLER_CHECK_ALIPAY = 1042;
	public static final int HANDLER_ON_CHECK_ALIPAY_RESULT = 1043;
	//微信支付
	public static final int HANDLER_WECHAT_PAY = 1050;
	public static final int HANDLER_CHECK_WECHATPAY = 1051;
	public static final int HANDLER_CHECK_CHECKOUTPAY = 1203;
	public static final int HANDLER_AIPAY = 1202;

	public static final int HANDLER_CLOSE_KEYBOARD = 1111;

	// EVENT
	public static final String kUpLoadImage = "uploadImage";
	public static final String kDownLoadImage = "httpDownloadImage";
	public static final String kIsImageExist = "isImageExist";
	public static final String kImageName = "imageName";
	public static final String kImageUrl = "imageUrl";
	/**
	 * kcallEvent is both the section and the key of the entry holding the answering event's name;
	 * kLuacallEvent names the Lua function that luaCallEvent calls after filling the dictionary.
	 */
	public static final String kcallEvent = "LuaEventCall";
	public static final String kLuacallEvent = "event_call";
	public static final String kPlayCard = "playCard";
	public static final String kPayMoney = "payMoney";
	public static final String kCheckoutPay = "checkoutPay";
	public static final String kCheckCheckoutPay = "checkCheckoutPay";
	public static final String kGetVersion = "GetVersion";
	public static final String kVersion_sync = "version_sync";
	public static final String kbgMusic__sync = "bgMusic__sync";
	public static final String kbgSound__sync = "bgSound__sync";
	// 手机网络获取
	public static final String kSysNetType = "sys_net_type";
	public static final String kGetNetWorkType = "getNetWorkType";
	public static final String kIsNetworkAvailable = "isNetWorkActivity";
	public static final String kPingSuccess = "canPingDnsSuccess";// ping url成功的标志
	public static final String kSendEmail = "sendEmail";
	public static final String kSendSMS = "sendSMS";
	public static final String kCallTel = "callTel";
	public static final String kOpenWebView ="openWebView";
	//分享
	public static final String kScanQR = "scanQR";
	public static final String kSaveQRcode = "saveQRcode";
	public static final String kCreateQRcode = "crateQRcode";
	public static final String kCreateShareQRcode = "createShareQRcode";
	//下载文件
	public static final String kDownloadFile = "downloadFile";
	
	//友盟 事件上传
	public static final String kReportEvent = "uMengEvent";
	public static final String kReportError = "uMengError";
	//手机饭操作
	public static final String kSysElectirc ="sysElectirc";
	public static final String kElectricMsg ="electricMsg";
	public static final String kSysSignal = "sysSignal";
	public static final String kPhoneSignal = "phoneSignal";
	public static final String kSysImei = "sys_phone_imei";
	/**
	 * kCallResult holds 0 for success and 1 for failure; results go under the event name plus
	 * kResultPostfix and request parameters under the event name plus kparmPostfix, e.g.
	 * getContacts_result and downloadFile_parm.
	 */
	public static final String kCallResult = "CallResult";
	public static final String kResultPostfix = "_result";
	public static final String kparmPostfix = "_parm";
	public static final String kGetContacts = "getContacts";	
	public static final String kChooseBestUrl = "chooseBestUrl";
	public static final String kUploadCrashDump = "uploadCrashDump";
	public static final String kDebugLog = "debugLog";
	public static final String kSystemInfo = "system_info";
	public static final String kSendCounter = "sendCounter";
	public static final String kShowToast = "showToast";
	public static final String kShowProgress = "showProgress";
	public static final String kShowSysMsg="showSysMsg";
	public static final String kFeedBack = "getFeedBackParam";
	//手机运用商
	public static final String kSimOperatorCode = "simOperatorCode";
	public static final String kGetMobileOperator = "getMobileOperator";
	public static final String kShowRichText = "showRichText";
	public static final String kHideRichText = "hideRichText";
	public static final String kSetVaditor = "setVaditor";
	public static final String kCloseKeyBoard = "closeKeyBoard";
	
	public static final String kSystemXml = "systemXml";
	public static final String kAchievementXml="getAchievementXml";  
	public static final String kPreloadSound = "preloadSound";
	public static final String kGetHttpHead = "getAuthHead";
	public static final String kFacebookShare = "facebookShare";
	public static final String kFBLogout ="fbLogout";
	public static final String kFBLogin = "fbLogin";
	public static final String kScreenShot = "sys_screenshot";
	public static final String kSetVolume = "setVolume";
	public static final String kSetServerType = "setServerType";
	public static final String kSaveGuid = "lanveria_guest_guid";
	public static final String kCloseStartScreen = "closeStartScreen";
	
	public static final String kGuestZhLogin = "guestLogin";
	public static final String kLogin = "Login";
	public static final String kGetFaceBookFriends = "getFacebookFriends";
	public static final String kMolPay = "molPay";
	public static final String kMimoPay = "mimoPay";
	public static final String kZingPay = "zingPay";
	public static final String kIndosatPay = "indosatPay";
	public static final String kE2pPay = "e2pPay";
	public static final String kJmtPay = "jmtPay";
	public static final String kPushRuldId = "push_rule_id";
	
	public static final String kChannelNo = "channelNo";
	public static final String kversionCode ="versionCode";
	public static final String kversionName = "versionName";
 	
	// key
	public static final String KMenuKey = "MenuKey";
	public static final String KHomeKey = "HomeKey";
	public static final String KExit = "Exit";
	public static final String KBackKey = "BackKey";
	/**
	 * Returns the shared instance, creating it on the first call and reusing it on every later
	 * one.
	 */
	public static HandMachine getHandMachine() {

		if (handMachine == null) {
			handMachine = new HandMachine();
		}
		return handMachine;
	}

	/**
	 * Dispatches one request: what selects the handler, and data, usually the JSON text sent from
	 * Lua, is handed over unchanged. Handlers that answer do so later through luaCallEvent, often
	 * posted to the Lua thread, never through a return value.
	 */
	public void handle(int what, Object data) {
		
		switch (what) {

		case HOME_KEY:
			// A fresh KeyDispose is made for each key event; none is kept between calls.
			KeyDispose keyHome = new KeyDispose();
			keyHome.home(KHomeKey, "");

			break;

		case HANDLER_EXIT:
			sysExit(data);

			break;

		case MENU_KEY:

			KeyDispose key = new KeyDispose();
			key.menu(KMenuKey, "");
			break;
		case BACK_KEY:
			KeyDispose keyDown = new KeyDispose();
			keyDown.back(KBackKey, "");
			break;
		case GUEST_LOGIN: 
			guestLogin(data);
			break;
		case HANDLER_FEED_BACK: //意见反馈获取参数
			sendFeedBack(data);
			break;
		case HANDLER_FB_LOGOUT :
			fbLogout();
			break;
		case HANDLER_GET_HTTP_HEAD:
			getHttpHead(data);
			break;
		case HANDLER_CHECKOUT_PAY:
			checkoutPay(data);
			break;
		case HANDLER_FB_LOGIN:
			fbLogin(data);
			break;
		case HANDLER_FACEBOOK_SHARE:
			facebookShare(data);
			break;
		case HANDLER_FB_FRIENDS:
			getFacebookFriends(data);
			break;
		case HANDLER_IS_NETWORK:
			isNetworkAvailable(data);
			break;
		// HANDLER_SEND_SMS goes to toSms, not to sendSMS.
		case HANDLER_SEND_SMS:   
			toSms(data);
			break;
		case HANDLER_CALL_TEL:
			callTEL(data);
			break;
		case HANDLER_SEND_EMAIL:
			sendEmail(data);
			break;
		case HANDLER_DOWNLOAD_FILE:
			downloadFile(data);
			break;
		case HANDLER_GET_ACHIEVEMENT:
			downloadAchievementXML(data);
			break;
		case HANDLER_CREATE_SHARE_QR:
			createShareQR(data);
			break;
		case HANDLER_PRELOAD_SOUND:
			 
			preloadSound(data);
			break;
		case HANDLER_SET_VALIDATOR:
			setValidator(data);
			break;	
			
		case HANDLER_GET_CONTACTS:
			 
			getContacts(data);
			
			break;	
			
		case  HANDLER_PING_URL:
			pingUrl(data); //is network reachable
			
			break;
		case HANDLER_CHOOSE_BEST_URL:
			chooseBestUrl(data);
			
			break;
		case HANDLER_UPLOAD_CRASH_DUMP:	
			uploadCrashDump(data);
	
			break;	
			
		case HANDLER_PUSH_NOTIFY:	
			pushNotify(data);
	
			break;	
		
		case HANDLER_SET_SERVERTYPE:
			setServerType(data);
			break;	
		
		case HANDLER_GET_SYSTEM:
			 	getSystemXml(data);
			break;	
		
		case HANDLER_SYS_SCREENSHOT:	
			screenShot(data);
			break;	
		case SETVOLUME:
			setVolume(data);
			break;
		case HANDLER_SAVE_GUEST_GUID:
			saveGuid(data);
			break;	
		
		case HANDLER_CHECK_CHECKOUTPAY:
			checkCheckoutPay(data);
			break;
			
		case HANDLER_MIMOPAY:
			mimoPay(data);
			break;
		case HANDLER_ZINGPAY:
			zingPay(data);
			break;
		case HANDLER_INDOSATPAY:
			indosatPay(data);
			break;
		case HANDLER_MOLPAY:
			molPay(data);
			break;
		case HANDLER_E2PPAY:
			e2pPay(data);
			break;
		case HANDLER_JMTPAY:
			jmtPay(data);
			break;
			
		default:
			break;
		}
		
	}
	
	/**
	 * Pings the "url" field on a background thread and answers kPingSuccess with {"result":1} when
	 * HttpErrorHelper.ping reports success, otherwise {"result":0}.
	 */
	public void pingUrl(Object data) {
		 
		String url = null;
		// Final so the background step can fill it and the later step on the Lua thread can
		// serialize it.
		final TreeMap<String, Integer> map = new TreeMap<String, Integer>();
		// Bad JSON or a missing url is swallowed and leaves url null, which is still handed to
		// ping.
		try {
			JSONObject jsonUrl = new JSONObject((String)data);
			url = jsonUrl.getString("url");
		} catch (Exception e) { 
		}
		final String pingUrl =  url;
		// Unlike getContacts, no activity and no progress text are passed to this task.
		ThreadTask.start( null,  null, false, new OnThreadTask() {
			
			@Override
			public void onUIBackPressed() {
			}
			
			@Override
			public void onThreadRun() {
				
				HttpErrorHelper helper = new HttpErrorHelper();
				boolean network = helper.ping(pingUrl);
				if(network){
					map.put("result", 1);
				}else{
					map.put("result", 0);
				}
				
			}
			
			@Override
			public void onAfterUIRun() {
				Game.mgame.runOnLuaThread(new Runnable() {   
					@Override
					public void run() {
						
						String str = new JSONObject(map).toString();

						luaCallEvent(kPingSuccess, str);
					}
				});
			} 
		});
		 
	}
	//获取联系人
	public void getContacts(Object data) {
		
		// Reads every phone row of the contacts provider on a background thread, saves any contact
		// photo, and answers kGetContacts with {"contacts":[...],"success":1}. Each phone row
		// becomes its own entry, so a contact with two numbers appears twice, each time with a
		// one-element phoneNums list. The list is shared between the background read and the
		// Lua-thread reply.
		final List<Map<String, Object>> contactList = new LinkedList<Map<String, Object>>();
		  
		ThreadTask.start( Game.mgame ,  Game.mgame.getResources().getString(R.string.progress), false, new OnThreadTask() {
			
			@Override
			public void onUIBackPressed() {
			}
			
			@Override
			public void onThreadRun() {
				
				ContentResolver cr = Game.mgame.getContentResolver();  
		        // A null projection returns all columns; the "display_name" sort order puts rows
		        // in display-name order.
		        Cursor cursor = cr.query(Phone.CONTENT_URI,  
		                null, null, null, "display_name");  
				
		        // A null cursor skips the loop, so the answer is an empty contacts list with
		        // success still 1.
		        if(cursor != null) {
					while(cursor.moveToNext()) {
						
						String nameStr = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));  
						String phoneNumberStr = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));  
						String id = cursor.getString(cursor.getColumnIndex(Phone.CONTACT_ID)); 

						// CONTACT_ID links the phone row to its contact, whose photo stream is
						// opened next; Long.parseLong expects the id as decimal text.
						Uri personUri = ContentUris.withAppendedId(Contacts.CONTENT_URI, Long.parseLong(id));

						InputStream input = Contacts.openContactPhotoInputStream(cr, personUri);
						
						 // decodeStream gives null when there is no photo stream or it cannot be
						 // decoded; the stream is closed afterwards whenever it was opened.
						 Bitmap contactPhoto = BitmapFactory.decodeStream(input);//头像图片 
						 if (input != null) {
							 try {
								 input.close();
							 } catch (IOException e) {
								 e.printStackTrace();
							 }
						 }

						 String picFile = null;
						 if(  contactPhoto != null) { //picture
							
							 // E.g. name Ann, number 555 and id 12 give the text Ann_555_12, which
							 // Md5.hash turns into the file name saved under the image path.
							 picFile = nameStr + "_" + phoneNumberStr + "_" + id;
							 picFile  = Md5.hash(picFile);
							 
							 SDTools.saveBitmap(  Game.mgame,   AppActivity.mActivity.getImagePath() , picFile, contactPhoto);
						 }
						 
						 Map<String, Object> cMap = new  HashMap<String, Object>();
						List<String> pList = new ArrayList<String>();
						pList.add(phoneNumberStr);
						cMap.put("name", nameStr);
						cMap.put("phoneNums", pList);
						cMap.put("id", id);
						
						// Lua gets the name with ".png" appended; without a photo the picFile key
						// is left out.
						if(picFile != null && picFile.length() > 0)
							cMap.put("picFile", picFile + ".png");
						
						contactList.add(cMap);
						 
					} 
					
				    cursor.close();  
		        }
		       
			}

			@Override
			public void onAfterUIRun() {
				Game.mActivity.runOnLuaThread(new Runnable() {  //非UI线程
					
					@Override
					public void run() {
						
							TreeMap<String, Object> map = new TreeMap<String, Object>();
							map.put("contacts", contactList);
							// success is 1 whatever the cursor returned.
							map.put("success", 1);
							
							String str = new JSONObject(map).toString();
							
							luaCallEvent(kGetContacts, str);
					}
				});
				
			}
		});
		 
	}
	
	/**
	 * Answers {"result":1} when a network is connected, otherwise {"result":0}.
	 */
	public void isNetworkAvailable(Object data) {
		// data is unused; the check runs synchronously and only the reply is posted to the Lua
		// thread.
		ConnectivityManager cm = (ConnectivityManager) Game.mgame
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("result", (info != null && info.isConnected()) ? 1 : 0);
		final String str = new JsonUtil(map).toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				luaCallEvent(kIsNetworkAvailable, str);
			}
		});
	}

	public void getFacebookFriends(Object data) {
		// The me/friends reply goes to Lua as it came; an error reply or a failed request is a
		// failure. Both are told on the Lua thread.
		Game.mFacebookManager.getmAsyncRunner().request("me/friends", new BaseRequestListener() {
			// Util.parseJson only checks the text; its value is dropped and the raw response goes
			// on, while any exception turns into the failure answer.
			public void onComplete(final String response, Object state) {
				try {
					Util.parseJson(response);
					callLuaFriends(response);
				} catch (Exception e) { // JSONException, FacebookError
					callLuaFriends(null);
				}
			}
			// Each transport failure keeps the base listener's handling through super before
			// reporting failure to Lua.
			public void onIOException(IOException e, Object state) {
				super.onIOException(e, state);
				callLuaFriends(null);
			}
			public void onFileNotFoundException(FileNotFoundException e, Object state) {
				super.onFileNotFoundException(e, state);
				callLuaFriends(null);
			}
			public void onMalformedURLException(MalformedURLException e, Object state) {
				super.onMalformedURLException(e, state);
				callLuaFriends(null);
			}
			public void onFacebookError(FacebookError e, Object state) {
				super.onFacebookError(e, state);
				callLuaFriends(null);
			}
		});
	}
	
	/**
	 * Posts the answer to the Lua thread; null means failure, which luaCallEventFail reports as
	 * CallResult 1 with no result string.
	 */
	private void callLuaFriends(final String friends) {
		Game.mgame.runOnLuaThread(new Runnable() {
			public void run() {
				if (friends != null) {
					luaCallEvent(kGetFaceBookFriends, friends);
				} else {
					luaCallEventFail(kGetFaceBookFriends, "");
				}
			}
		});
	}
	
	/**
	 * Sends one text to one or more numbers separated by semicolons: "111;222" becomes
	 * {0:"111",1:"222"} before SmsUtil.sendMultiSms. A JSON error is printed and nothing is sent.
	 */
	public void sendSMS(Object data) {
		try {
			JSONObject jsonSms = new JSONObject((String)data);
		
			String address = jsonSms.getString("number");
			String text = jsonSms.getString("content");
			String[] adrs = {}; 
			if(address.length() > 1  )//单发和多发
				adrs = address.split(";");
			
			Map<Integer, String> map = new HashMap<Integer, String>();
			for (int i = 0; i < adrs.length; i++) { 
				map.put(i,  adrs[i]);
			} 
			
			SmsUtil.sendMultiSms(Game.mgame, map, text);
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Only "content" is read; the address handed to SmsUtil.toSms is always null and no "number"
	 * field is looked at.
	 */
	public void toSms(Object data) {
		try {
			JSONObject json = new JSONObject((String)data);
			String address = null;
			String text = json.getString("content");
			
			SmsUtil.toSms(Game.mgame, address, text);
			
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
	}
	
	/**
	 * ACTION_DIAL opens the dialer with "tel:" plus the number filled in; it does not place the
	 * call itself. A missing "tel" field is printed and dropped.
	 */
	public void callTEL(Object data) {
		try {
			
			JSONObject jsonTel = new JSONObject((String)data);
			
			String tel = jsonTel.getString("tel");
			Intent localIntent = new Intent(Intent.ACTION_DIAL,Uri.parse("tel:"+tel));
			localIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			Game.mgame.startActivity(localIntent);
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
	}
	
	/**
	 * The email field goes to Uri.parse as is, so for ACTION_SENDTO it must already be a mailto:
	 * URI. The subject joins a fixed title, the version and a fixed suffix, and the body is "UID:"
	 * plus userId. Any failure, including no app to take the intent, is printed and dropped.
	 */
	public void sendEmail(Object data) {
		try {
			JSONObject jsonEmail = new JSONObject((String)data);
			String  email = jsonEmail.getString("email");   
		    String  mversion = jsonEmail.getString("version");   
		    String  uid = jsonEmail.getString("userId");
			 
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse(email)); 
			intent.putExtra(Intent.EXTRA_SUBJECT, "星辰扑克"+mversion+"问题反馈");
			intent.putExtra(Intent.EXTRA_TEXT, "UID:"+uid);
			Game.mgame.startActivity(intent);
		} catch (Exception e) { 
			e.printStackTrace();
		}
	}
	/**
	 * Bad JSON returns silently. All four fields url, type, savePath and flag must exist, or
	 * getString throws and the catch drops the request. An empty flag leaves flagMap empty; an
	 * empty savePath picks the constructor without a directory.
	 */
	public void downloadFile(Object data){
		JSONObject jsonFile;
		try {
			jsonFile = new JSONObject((String)data);
		} catch (Exception e) {
			return;
		}
		try {
			String fileUrl = jsonFile.getString("url");
			String fileType = jsonFile.getString("type");
			//存储路径
			String fileDir = jsonFile.getString("savePath");
			String flag = jsonFile.getString("flag");
			HashMap<String,String> flagMap = new HashMap<String, String>();
			if (flag != null && flag.length() > 0) {
				flagMap.put("flag", flag);
			}
			DownloadManager downloadManager;
			if (fileDir != null&&fileDir.length() >= 1) {
				downloadManager = new DownloadManager(fileUrl, fileDir, fileType, flagMap);
			}else{
				downloadManager = new DownloadManager(fileUrl, fileType, flagMap);
			}
			downloadManager.startDownload();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Hands the "url" field to AchievementXmlUtil.medalXmlToJson; any error is dropped without a
	 * reply.
	 */
	public void downloadAchievementXML(Object data){
		
		try {
			 JSONObject jsonFile = new JSONObject((String)data);
			 
			 String fileUrl = jsonFile.getString("url");
			 
			 AchievementXmlUtil.medalXmlToJson(fileUrl);
		} catch (Exception e) {
		}
		
	}
	
	/**
	 * data is passed on as raw text; it is not parsed as JSON here.
	 */
	public void preloadSound(Object data) {
		ThreadUtil thread = new ThreadUtil();
		
		thread.doPreloadSound((String)data);
	}
	
	/**
	 * Reads bgSound__sync as text, e.g. {"bgSound__sync":"0.8"} gives 0.8; a missing key or text
	 * that is not a number keeps the default 0.5. The same value then sets both the effects volume
	 * and the game's sound volume.
	 */
	public void setVolume(Object data){
		float volume = 0.5f; 
		try {
			String ms = new JSONObject((String)data).getString(kbgSound__sync);
			volume = Float.valueOf(ms);
		} catch (NumberFormatException e) {
			 Log.i("", e.toString());
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		
		AppActivity.setEffectsVolume(volume);  
		 
		Game.mgame.setSoundVolume(volume); 
	}
	
	/**
	 * data is unused; exit goes through KeyDispose like the hardware keys.
	 */
	public void sysExit(Object data) {
			KeyDispose key = new KeyDispose();
			key.exit(KExit, "");
	}
	/**
	 * Records GUEST as the login method before starting the guest login; data is unused.
	 */
	public void guestLogin(Object data){
		LanveriaApp.getApplication().setLoginMethod(LoginType.GUEST);
		Guset guest = new Guset();
		guest.login(kGuestZhLogin, null);
	}
	
	
	
	public void fbLogin(Object data) { //facebook
		Game.mFacebookLogin.login();
	}
	
	/**
	 * Clears the Facebook manager; no answer is sent to Lua.
	 */
	public void fbLogout() {
		Game.mFacebookManager.clear();
	}
	

	
	/**
	 * The whole request is passed to FacebookShare.share without parsing.
	 */
	public void facebookShare(Object data) {
		
		FacebookShare fbShare = new FacebookShare();
		fbShare.share(data);
		
	}
	
	/**
	 * Gathers the unconsumed purchases synchronously under "purchases"; only the reply is posted
	 * to the Lua thread, and data is unused.
	 */
	public void checkCheckoutPay(Object data) {
		TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("purchases", Game.mgame.getCheckoutHelper().getUnconsumedPurchases());
		final String result = new JsonUtil(map).toString();
		Game.mgame.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(kCheckCheckoutPay, result);
			}
		});
	}
	
	 
	/**
	 * Fields are read in the order mid, api, url; a failure leaves that field and the later ones
	 * null, and pushNotify is still called, with api first.
	 */
	public void pushNotify(Object data) {
		//{mid, api, url}
		String mid = null, api = null, url = null;
		try {
			JSONObject jsonData = new JSONObject((String)data);
			mid = jsonData.getString("mid");
			api = jsonData.getString("api");
			url = jsonData.getString("url");
		} catch (Exception e) { 
		}
	 
		C2dmClient.pushNotify( api, mid, url);
	}
	/**
	 * The orderId text and the integer productId go to PayManager.requestCheckoutPay; a missing
	 * field skips the request.
	 */
	public void checkoutPay(Object data) {
		 
		try { 
			JSONObject jsonData = new JSONObject((String)data);
			String orderId = jsonData.getString("orderId");
			int productId = jsonData.getInt("productId");
			
			PayManager.requestCheckoutPay( orderId, productId);
		} catch (JSONException e) { 
			e.printStackTrace();
		}	
	}
	/**
	 * Builds os as model#release#sdk#network name#imei hash, e.g. "MODEL#10#29#NET#HASH" on an
	 * Android 10 phone, and also sends the hash alone; data is unused.
	 */
	public void sendFeedBack(Object data){
		
		String os = Build.MODEL + "#" + Build.VERSION.RELEASE + "#"
				+ Build.VERSION.SDK + "#" + APNUtil.getNetWorkName(Game.mActivity)+"#"+
				AuthHead.getInstance().imeiHash();
		String imeiHash = AuthHead.getInstance().imeiHash();
		final TreeMap<String, Object> map = new TreeMap<String, Object>();
		map.put("os",os);
		map.put("imeiHash", imeiHash);
		JsonUtil ju= new JsonUtil(map);
		final String strfMap = ju.toString(); 

		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				luaCallEvent(kFeedBack, strfMap);
			}
		});
	}
	
	/**
	 * Needs an int api, a text key and an int mid; AuthHead.getHeader builds the header map, which
	 * is sent to Lua as JSON under getAuthHead.
	 */
	public void getHttpHead(Object data){
		try {
			JSONObject headJson = new JSONObject((String)data);
			int api = headJson.getInt("api");
			String key = headJson.getString("key");
			int mid =  headJson.getInt("mid");
			TreeMap<String, Object> map = AuthHead.getInstance().getHeader(api,key,mid);
			JsonUtil ju = new JsonUtil(map);
			final String strHead = ju.toString();
			AppActivity.mActivity.runOnLuaThread(new Runnable() {  
				 
				@Override
				public void run() {
					 
					luaCallEvent(kGetHttpHead, strHead);
				}
			});
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * data here is a JSON array of URLs, not an object; LoopWebHost.loop gets the whole array.
	 */
	public void chooseBestUrl(Object data){
		try {
			JSONArray urlArray = new JSONArray((String)data);
			LoopWebHost loopHost = new LoopWebHost();
			loopHost.loop(urlArray );
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
	}
	
	public void showRichText(Object data){
		try {
			JSONObject json = new JSONObject((String)data );
			
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		 
	}
	
	/**
	 * Stores the "sitemid" field through LoginUtil.saveGUID.
	 */
	public void saveGuid(Object data){
		try {
			JSONObject json = new JSONObject((String)data);
			String guid = json.getString("sitemid");
			LoginUtil.saveGUID(Game.mgame, guid);
			
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		  
		
	}
	
	/**
	 * true vibrates for 1000 ms; false cancels any vibration.
	 */
	public void setValidator(Object data){
		JSONObject json;
		try {
			json = new JSONObject((String)data);
			boolean validator = json.getBoolean("isVaditor");
			if (validator) {
				Game.mVibrator.vibrate(1000);
			}
			else {
				Game.mVibrator.cancel(); 
   
			}
			
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		 
	}
	
	/**
	 * 1 selects DEMO, 2 ONLINE and 3 GUANGZHOU; any other number falls back to ONLINE. A missing
	 * or non-numeric serverType throws before the switch and leaves the setting unchanged.
	 */
	public void setServerType(Object data){
		 
		try {
			JSONObject json = new JSONObject((String)data);
			int serverType = json.getInt("serverType");
			
			 switch(serverType) {
				case 1:
					LanveriaApp.getApplication().setLoginServerType(LanveriaApp.LoginServerType.DEMO);
					break;
				case 2:
					LanveriaApp.getApplication().setLoginServerType(LanveriaApp.LoginServerType.ONLINE);
					break;
				case 3:
					LanveriaApp.getApplication().setLoginServerType(LanveriaApp.LoginServerType.GUANGZHOU);
					break;
				default:
					LanveriaApp.getApplication().setLoginServerType(LanveriaApp.LoginServerType.ONLINE);
					break;
			}
		} catch (JSONException e) { 
			e.printStackTrace();
		}  
		  
	}
	
	/**
	 * Passes "url" to SystemXmlUtil.systemXmlToJson; no reply is sent from here.
	 */
	public void getSystemXml(Object data){
		try {
			JSONObject json = new JSONObject((String)data);
			String strUrl = json.getString("url");
			SystemXmlUtil.systemXmlToJson(strUrl);
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		 
	}
	
	/**
	 * Reads fileName, then captures and saves on the Lua thread; if parsing fails fileName is null
	 * and is still used.
	 */
	public void screenShot(Object data) {
		final String path = AppActivity.mActivity.getImagePath();
		String name = null;
		try {
			name = new JSONObject((String)data).getString("fileName");
		} catch (JSONException e) { 
			e.printStackTrace();
		} 
		final String fileName = name;
		 
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
            @Override
            public void run() { 
                 // Reads the whole surface from (0,0) at mWidth by mHeight as ARGB_8888.
                 Bitmap bmp = ScreenShotUtil.saveGLPixels(0, 0, Game.mgame.mWidth, Game.mgame.mHeight, Bitmap.Config.ARGB_8888);
                 String saved = ScreenShotUtil.saveBitmap(bmp, path, fileName);
                 TreeMap<String, Object> map = new TreeMap<String, Object>();
                 // success is 0 when saveBitmap could not write the file.
                 map.put("success" , saved != null ? 1 : 0);
                 map.put("fileName" , fileName);
                 
                 String str = new JSONObject(map).toString();
                 
                 luaCallEvent(kScreenShot, str);
            } 
    	});
		

	}
	

	/**
	 * The raw data string goes to UploadDumpFile.execute.
	 */
	public void uploadCrashDump(Object data){
		
		UploadDumpFile udf = new UploadDumpFile();
		udf.execute((String)data);
		
	}
	
	/**
	 * Reads seven fields in order; a missing one stops reading and leaves it and the rest null,
	 * and createSharQRCode is still called.
	 */
	public void createShareQR(Object data){
		String nick = null, mid = null, content = null, iconName = null,qrName = null
				,whiteName = null, redName = null;
		try {
			JSONObject jsonData = new JSONObject((String)data);
			nick = jsonData.getString("nick");
			mid = jsonData.getString("mid");
			content = jsonData.getString("content");
			iconName = jsonData.getString("iconName");
			qrName = jsonData.getString("qrName");
			whiteName = jsonData.getString("whiteName");
			redName = jsonData.getString("redName");
			
		} catch (JSONException e) { 
			e.printStackTrace();
		}
		
		CreateQRCode.createSharQRCode(nick, mid, content, iconName,qrName,whiteName,redName);
	}
	/**
	 * The order id and the items array go to PayManager.requestCodaPay.
	 */
	public void indosatPay(Object data){
		try {
			JSONObject jsonData = new JSONObject((String)data);
			String orderId = jsonData.getString("orderId");
			JSONArray array = jsonData.getJSONArray("items");
			PayManager.requestCodaPay(orderId, array);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	/**
	 * price arrives as text and is turned into a double, e.g. "1.99" becomes 1.99.
	 */
	public void mimoPay(Object data) {
		Log.w("HandMachine ----  ","mimoPay  ---");
		try {
			JSONObject jsonData = new JSONObject((String)data);
			String orderId = jsonData.getString("orderId");
			String price = jsonData.getString("price");
			String sitemId = jsonData.getString("sitemId");
			String chips = jsonData.getString("chips");
			PayManager.requestMimoPay(orderId, Double.valueOf(price), sitemId, chips);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * price stays text when passed to requestZingPay.
	 */
	public void zingPay(Object data) { 
		Log.w("HandMachine ----  ","zingPay  ---");
		try {
			JSONObject jsonData = new JSONObject((String)data);
			String orderId = jsonData.getString("orderId");
			String price = jsonData.getString("price");
			PayManager.requestZingPay(orderId, price);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * Only the "url" field is read.
	 */
	public void molPay(Object data) {
		try {
			String url = new JSONObject((String)data).getString("url");
			PayManager.requestMolMobilePay(url);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * The fixed first argument 1 is passed along with the three fields.
	 */
	public void e2pPay(Object data) {
		try {
			JSONObject jsonData = new JSONObject((String)data);
			String orderId = jsonData.getString("orderId");
			String priceId = jsonData.getString("priceId");
			String pCode = jsonData.getString("pCode");
			PayManager.reuqestE2PApiPay( 1, orderId, priceId, pCode);
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * price and smsId are read as integers, orderId and productName as text.
	 */
	public void jmtPay(Object data){
		try {
			JSONObject jsonData = new JSONObject((String)data);
			String orderId = jsonData.getString("orderId");
			int price = jsonData.getInt("price");
			int smsId = jsonData.getInt("smsId");
			String productName = jsonData.getString("productName");
			PayManager.requestJMTPay(orderId ,price ,smsId ,productName );
		} catch (JSONException e) { 
			e.printStackTrace();
		}
	}
	
	/**
	 * LUA回调
	 * 
	 * @param key
	 *            事件名
	 * @param result
	 *            回调字符串
	 */
	public void luaCallEvent(String key, String result) {
		Log.i(key, "获取数据成功： " + key + ":" + result);
		// The event name is stored first under kcallEvent so Lua can tell which event's entries to
		// read.
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
		// A null result counts as failure: CallResult 1 and no _result entry. E.g. key getContacts
		// with text gives CallResult 0 and getContacts_result holding the text.
		if (result != null) {
			AppActivity.dict_set_int(key, kCallResult, 0);
			AppActivity.dict_set_string(key, key + kResultPostfix, result);
		}else{
			AppActivity.dict_set_int(key, kCallResult, 1);
		}
		// Called last so every entry is in place when Lua runs.
		AppActivity.call_lua(kLuacallEvent);
	}
	
	/**
	 * Same as luaCallEvent with a null result; result is only logged.
	 */
	public void luaCallEventFail(String key, String result) {
		Log.i(key, "获取数据失败： " + key + ":" + result);
		AppActivity.dict_set_string(kcallEvent, kcallEvent, key);
			AppActivity.dict_set_int(key, kCallResult, 1);
		AppActivity.call_lua(kLuacallEvent);
	}
	
	/**
	 * Reads the request parameter Lua stored under key and key plus "_parm", e.g. sendSMS and
	 * sendSMS_parm.
	 */
	public String getParm(String key){
		String param = AppActivity.dict_get_string(key, key + kparmPostfix);
		Log.i(key, "获取参数值： " + param);
		return param;
	}
	
		
	/**
	 * Collects each named entry of eventName's section into one JSON object; the TreeMap orders
	 * the keys and a repeated key keeps a single entry.
	 */
	public String getParam(String eventName,String[] keys){
		TreeMap<String,Object> map = new TreeMap<String, Object>();
		for (int i = 0; i < keys.length; i++) {
			map.put(keys[i], AppActivity.dict_get_string(eventName, keys[i]));
		}
		JsonUtil jsonUtil = new JsonUtil(map);
		String result = jsonUtil.toString();
		return result;
	}
}
