/*
 * Dispatches calls made from the Lua side to native Android handlers. Lua stores a method name in
 * the shared dictionary under kluaCallEvent; startLuaCall reads it, and invokeMethod maps it to
 * one private handler by exact, case-sensitive string match. Most handlers go through sendMessage,
 * which fetches that call's parameter string from HandMachine and posts it in a Bundle to
 * AppActivity's handler. A few act at once instead: they write a result back into the dictionary,
 * call HandMachine.handle directly, or push tracking events through LanveriaADUtil.
 */
package com.lanveria.entity.luaManager;

import android.os.Bundle;
import android.os.Message;
import android.util.Log;

import com.lanveria.admobile.util.LanveriaADUtil;
import com.lanveria.application.Game;
import com.lanveria.entity.common.SDTools;
import com.lanveria.entity.common.utils.LogUtil;
import com.lanveria.entity.pay.e2p.SimUtil;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.entity.login.PhoneHelper;
import com.lanveria.made.AppActivity;
import com.lanveria.texas.pokerking.en.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class LuaCallManager {
	/**
	 * Used both as the dictionary name and as the key inside it that holds the requested method
	 * name.
	 */
	public static final String kluaCallEvent = "LuaCallEvent";
	private static LuaCallManager luaCallManager=null;
	private static final String TAG="LuaCallManager";
	
	/**
	 * Lazily created on first use and reused after that.
	 */
	public static LuaCallManager getInstance(){
		if(luaCallManager==null){
			luaCallManager=new LuaCallManager();
		}
		return luaCallManager;
	}
	/**
	 * Reads and dispatches the stored name but does not clear the entry.
	 */
	public void startLuaCall() {
		String method_name = Game.dict_get_string(kluaCallEvent, kluaCallEvent);	
		// A null or empty name means nothing was requested, so no handler runs.
		if(method_name==null||method_name.equals("")){
			return;
		}
		invokeMethod(method_name);
	}
	/**
	 * 按方法名分发到对应的处理方法
	 * @param methodName 方法名称
	 */
	public void invokeMethod(String methodName) {
		// Several names differ from their handler methods, e.g. "getAchievementXml" runs
		// getAchievement, "canPingDnsSuccess" runs pingUrl and "lanveria_guest_guid" runs
		// saveGuid. Each sendMessage call below passes the same string it was dispatched under,
		// because that string is also the key HandMachine reads the parameters from.
		if(methodName.equals("closeStartScreen")){
			closeStartScreen();
		}else if(methodName.equals("getAuthHead")){
			getAuthHead();
		}
		else if(methodName.equals("showToast")){
			showToast();
		}
		else if(methodName.equals("uMengError")){
			uMengError();
		}
		else if(methodName.equals("uMengEvent")){
			uMengEvent();
		}
		else if(methodName.equals("getFeedBackParam")){
			getFeedBackParam();
		}
		else if(methodName.equals("guestLogin")){
			guestLogin();
		}
		else if(methodName.equals("fbLogin")){
			fbLogin();
		}
		else if(methodName.equals("fbLogout")){
			fbLogout();
		}
		else if(methodName.equals("facebookShare")){
			fbShare();
		}
		else if(methodName.equals("getFacebookFriends")){
			getFacebookFriends();
		}
		else if(methodName.equals("isNetWorkActivity")){
			isNetWorkActivity();
		}
		else if(methodName.equals("Exit")){
			exit();
		}
		else if(methodName.equals("openWebView")){
			openWebView();
		}
		else if(methodName.equals("preloadSound")){
			preloadSound();
		}
		else if(methodName.equals("setVolume")){
			setVolume();
		}
		else if(methodName.equals("uploadImage")){
			uploadImage();
		}
		else if(methodName.equals("getMobileOperator")){
			getMobileOperator();
		}
		else if(methodName.equals("getContacts")){
			getContacts();
		}
		else if(methodName.equals("isImageExist")){
			isImageExist();
		}
		else if(methodName.equals("getAchievementXml")){
			getAchievement();
		}else if(methodName.equals("downloadFile")){
			downloadFile();
		}else if(methodName.equals("canPingDnsSuccess")){
			pingUrl();
		}else if(methodName.equals("chooseBestUrl")){
			chooseBestUrl();
		}else if(methodName.equals("showRichText")){
			showRichText();
		}else if(methodName.equals("hideRichText")){
			hideRichText();
		}else if(methodName.equals("showSysMsg")){
			showSysMsg();
		}else if(methodName.equals("lanveria_guest_guid")){
			saveGuid();
		}else if(methodName.equals("setVaditor")){
			setVaditor();
		}else if(methodName.equals("debugLog")){
			debugLog();
		}else if(methodName.equals("setServerType")){
			setServerType();
		}else if(methodName.equals("systemXml")){
			getSystemXml();
		}
		else if(methodName.equals("sys_screenshot")){
			screenShot();
		}else if(methodName.equals("sendSMS")){
			sendSMS();
		}else if(methodName.equals("closeKeyBoard")){
			closeKeyBoard();
		}else if(methodName.equals("uploadCrashDump")){
			uploadCrashDump();
		}else if(methodName.equals("scanQR")){
			scanQR();
		}else if(methodName.equals("crateQRcode")){
			// Matched as spelled, "crateQRcode"; createQRcode reads its parameters under the same
			// string.
			createQRcode();
		}else if(methodName.equals("createShareQRcode")){
			createShareQR();
		}else if(methodName.equals("saveQRcode")){
			saveQRcode();
		}else if(methodName.equals("checkCheckoutPay")){
			checkCheckoutPay();
		}else if(methodName.equals("checkoutPay")){
			checkoutPay();
		}else if(methodName.equals("mimoPay")){
			mimoPay();
		}else if(methodName.equals("indosatPay")){
			indosatPay();
		}else if(methodName.equals("zingPay")){
			zingPay();
		}else if(methodName.equals("push_rule_id")){
			pushNotify();
		}else if(methodName.equals("Login")){
			LoginNotify();
		}else if(methodName.equals("playCard")){
			playCardNotify();
		}else if(methodName.equals("payMoney")){
			payMoneyNotify();
		}else if(methodName.equals("molPay")){
			molPay();
		}else if(methodName.equals("e2pPay")){
			e2pPay();
		}else if(methodName.equals("jmtPay")){
			jmtPay();
		}
		else{
			// An unknown name is only logged and nothing is posted.
			Log.e(TAG, "invokeMethod error");
		}
		
	}
	/**
	 * Always pushes event type 3 with the Facebook app id, then type 2 as well when the Login
	 * parameters have is_new_user true; if that JSON fails to parse, type 3 has already gone out
	 * and type 2 is skipped.
	 */
	private void LoginNotify(){
		String data = HandMachine.getHandMachine().getParm("Login");
		HashMap<String, String> upMap= new HashMap<String, String>();
		upMap.put("fb_appId", Game.mgame.getResources().getString(R.string.facebook_appid));
		LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 3);
		try {
			JSONObject obj= new JSONObject(data);
			boolean isNew=obj.getBoolean("is_new_user");
			if(isNew){
				LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Pushes event type 4 with only the Facebook app id; no parameters are read.
	 */
	private void playCardNotify(){
		HashMap<String, String> upMap= new HashMap<String, String>();
		upMap.put("fb_appId", Game.mgame.getResources().getString(R.string.facebook_appid));
		LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 4);
	}
	/**
	 * Pushes event type 5 with the price string as given and a currency code: mode 2 gives "IDR",
	 * any other mode "USD", so mode 1 with price "4.99" sends USD and "4.99". A parse error or
	 * missing key pushes nothing.
	 */
	private void payMoneyNotify(){
		String data = HandMachine.getHandMachine().getParm("payMoney");
		try {
			JSONObject obj= new JSONObject(data);
			String price=obj.getString("price");
			int mode=obj.getInt("mode");
			HashMap<String, String> upMap= new HashMap<String, String>();
			upMap.put("fb_appId", Game.mgame.getResources().getString(R.string.facebook_appid));
			String currencyMode="USD";
			if(mode==2){
				currencyMode="IDR";				
			}
			upMap.put("currencyCode", currencyMode);
			upMap.put("pay_money", price);
			LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 5);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	private void closeStartScreen(){
		// Posts a bare message with what set to 8 and no data bundle, unlike the HandMachine
		// constants used elsewhere.
		Message msg = new Message();
		msg.what = 8;//退出启动屏
		AppActivity.getHandler().sendMessage(msg);
	}
	
	private void getAuthHead() {
		// Fetches the parameters stored under "getAuthHead" and posts them with
		// HANDLER_GET_HTTP_HEAD; most handlers below differ only in keyword and code.
		sendMessage("getAuthHead", HandMachine.HANDLER_GET_HTTP_HEAD);
	}
	
	private void showToast() {
		sendMessage("showToast", HandMachine.HANDLER_SHOW_TOAST);
	}
	
	private void uMengError() {
		sendMessage("uMengError", HandMachine.HANDLER_REPORT_ERROR);
	}
	
	private void uMengEvent() {
		sendMessage("uMengEvent", HandMachine.HANDLER_UMEN_EVENT);
	}
	
	private void getFeedBackParam() {
		// Calls HandMachine.handle directly with an empty argument instead of posting a message.
		HandMachine.getHandMachine().handle(HandMachine.HANDLER_FEED_BACK, "");
	}
	
	private void guestLogin() {
		HandMachine.getHandMachine().handle(HandMachine.GUEST_LOGIN, "");
	}
	
	private void fbLogout() {
		sendMessage("fbLogout", HandMachine.HANDLER_FB_LOGOUT);
	}
	
	private void fbLogin() {
		// The IMEI value in PhoneHelper is reverted before the login request is posted.
		PhoneHelper.getInstance().revertImeiId();
		sendMessage("fbLogin", HandMachine.HANDLER_FB_LOGIN);
	}
	
	private void fbShare() {
		sendMessage("facebookShare", HandMachine.HANDLER_FACEBOOK_SHARE);
	}
	
	private void getFacebookFriends() {
		sendMessage("getFacebookFriends", HandMachine.HANDLER_FB_FRIENDS);
	}
	
	private void isNetWorkActivity() {
		sendMessage("isNetWorkActivity", HandMachine.HANDLER_IS_NETWORK);
	}
	
	/**
	 * Posted with no data bundle.
	 */
	private void exit() {
		Message msg = new Message();
		msg.what = HandMachine.HANDLER_EXIT;
		AppActivity.getHandler().sendMessage(msg);
	}
	
	private void openWebView() {
		sendMessage("openWebView", HandMachine.HANDLER_OPEN_WEBVIEW);
	}
	
	private void preloadSound() {
		sendMessage("preloadSound", HandMachine.HANDLER_PRELOAD_SOUND);
	}
	
	private void setVolume() {
		sendMessage("setVolume", HandMachine.SETVOLUME);
	}
	
	private void uploadImage() {
		sendMessage("uploadImage", HandMachine.HANDLER_SAVE_IMAGE);
	}
	
	private void getMobileOperator() {
		// Answered at once: the operator code is written back into the dictionary under
		// GetMobileOperator for the Lua side to read.
		String mtype = SimUtil.getOperatorCode();
		AppActivity.dict_set_string("GetMobileOperator", "GetMobileOperator", mtype);
	}
	
	private void getContacts() {
		sendMessage("getContacts", HandMachine.HANDLER_GET_CONTACTS);
	}
	
	private void getAchievement() {
		sendMessage("getAchievementXml", HandMachine.HANDLER_GET_ACHIEVEMENT);
	}
	
	private void isImageExist() {
		// Reads the image name from the dictionary and writes the int result of
		// SDTools.isBitmapExist back into the same dictionary under the key "ret".
		String picName = AppActivity.dict_get_string("isImageExist", "name");
		int ret = SDTools.isBitmapExist(picName);
		AppActivity.dict_set_int("isImageExist", "ret", ret);
	}
	
	private void downloadFile() {
		sendMessage("downloadFile", HandMachine.HANDLER_DOWNLOAD_FILE);
	}
	
	private void pingUrl() {
		sendMessage("canPingDnsSuccess", HandMachine.HANDLER_PING_URL);
	}
	
	private void chooseBestUrl() {
		sendMessage("chooseBestUrl", HandMachine.HANDLER_CHOOSE_BEST_URL);
	}
	
	private void showRichText() {
		sendMessage("showRichText", HandMachine.HANDLER_SHOW_RICHTEXT);
	}
	
	private void hideRichText() {
		sendMessage("hideRichText", HandMachine.HANDLER_HIDE_RICHTEXT);
	}
	
	private void showSysMsg() {
		sendMessage("showSysMsg", HandMachine.HANDLER_SHOW_SYS_MSG);
	}
	
	private void saveGuid() {
		sendMessage("lanveria_guest_guid", HandMachine.HANDLER_SAVE_GUEST_GUID);
	}
	
	private void setVaditor() {
		sendMessage("setVaditor", HandMachine.HANDLER_SET_VALIDATOR);
	}
	
	private void debugLog() {
		// The message goes to logcat under the tag "Lua" and is also saved through LogUtil; no
		// message is posted.
		String msg = AppActivity.dict_get_string("debugLog", "debug_msg");
		Log.d("Lua", msg);
		LogUtil.saveLog(msg);
	}
	
	private void setServerType() {
		sendMessage("setServerType", HandMachine.HANDLER_SET_SERVERTYPE);
	}	
	
	private void getSystemXml() {
		sendMessage("systemXml", HandMachine.HANDLER_GET_SYSTEM);
	}
	
	private void sendSMS(){
		sendMessage("sendSMS", HandMachine.HANDLER_SEND_SMS);
	}
	
	private void screenShot(){
		sendMessage("sys_screenshot", HandMachine.HANDLER_SYS_SCREENSHOT);
	}
	
	private void uploadCrashDump(){
		sendMessage("uploadCrashDump", HandMachine.HANDLER_UPLOAD_CRASH_DUMP);
	}
	
	private void closeKeyBoard(){
		sendMessage("closeKeyBoard", HandMachine.HANDLER_CLOSE_KEYBOARD);
	}
	
	private void scanQR() {
		sendMessage("scanQR", HandMachine.HANDLER_SCAN_QR);
	}
	
	private void createQRcode(){
		sendMessage("crateQRcode", HandMachine.HANDLER_CREATE_QR);
	}
	
	private void createShareQR() {
		sendMessage("createShareQRcode", HandMachine.HANDLER_CREATE_SHARE_QR);
	}
	
	private void saveQRcode() {
		sendMessage("saveQRcode", HandMachine.HANDLER_SAVE_QR);
	}
	
	
	private void checkCheckoutPay() {
		sendMessage("checkCheckoutPay", HandMachine.HANDLER_CHECK_CHECKOUTPAY);
	}
	
	private void checkoutPay() {
		sendMessage("checkoutPay", HandMachine.HANDLER_CHECKOUT_PAY);
	}
	private void mimoPay() {
		sendMessage("mimoPay", HandMachine.HANDLER_MIMOPAY);
	}
	private void indosatPay() {
		sendMessage("indosatPay", HandMachine.HANDLER_INDOSATPAY);
	}
	private void zingPay() {
		sendMessage("zingPay", HandMachine.HANDLER_ZINGPAY);
	}
	private void pushNotify(){
		// Dispatched from "push_rule_id", the same key its parameters are read under.
		sendMessage("push_rule_id", HandMachine.HANDLER_PUSH_NOTIFY);
	}
	
	private void molPay(){
		sendMessage("molPay", HandMachine.HANDLER_MOLPAY);
	}
	private void e2pPay(){
		sendMessage("e2pPay", HandMachine.HANDLER_E2PPAY);
	}
	private void jmtPay(){
		sendMessage("jmtPay", HandMachine.HANDLER_JMTPAY);
	}
	
	public static void sendMessage(String keyWord,int messageWhat){
		String data = HandMachine.getHandMachine().getParm(keyWord);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		// The message carries only this string under the key "data" plus the what code that tells
		// the receiver which call it is.
		bundle.putString("data", data);
		msg.what = messageWhat;
		msg.setData(bundle);
		// Handler.sendMessage only queues the message, so this returns at once and the work runs
		// when AppActivity's handler processes it.
		AppActivity.getHandler().sendMessage(msg);
	}
	/**
	 * Same as the two-argument form, but the data comes from HandMachine.getParam with the given
	 * keys.
	 */
	public static void sendMessage(String keyWord,int messageWhat,String[] keys){
		String data = HandMachine.getHandMachine().getParam(keyWord, keys);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", data);
		msg.what = messageWhat;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	
}
