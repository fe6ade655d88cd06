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

/**
 * Routes script calls by name. Most handlers fetch their params by keyword and post a Message
 * whose what code selects the action in AppActivity's handler.
 */
public class LuaCallManager {
	public static final String kluaCallEvent = "LuaCallEvent";
	private static LuaCallManager luaCallManager=null;
	private static final String TAG="LuaCallManager";
	
	/**
	 * Created on the first call and reused after that.
	 */
	public static LuaCallManager getInstance(){
		if(luaCallManager==null){
			luaCallManager=new LuaCallManager();
		}
		return luaCallManager;
	}
	/**
	 * The method name is read from the dictionary at kluaCallEvent/kluaCallEvent. A null or empty
	 * name does nothing.
	 */
	public void startLuaCall() {
		String method_name = Game.dict_get_string(kluaCallEvent, kluaCallEvent);	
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
			Log.e(TAG, "invokeMethod error");
		}
		
	}
	/**
	 * Event 3 is pushed on every login, before the data is parsed. Event 2 is added only when
	 * is_new_user is true. A parse error or missing key skips event 2 but not event 3.
	 */
	private void LoginNotify(){
		final String kluaCallEvent = "Login";
		String Data = HandMachine.getHandMachine().getParm(kluaCallEvent);
		HashMap<String, String> upMap= new HashMap<String, String>();
		upMap.put("fb_appId", Game.mgame.getResources().getString(R.string.facebook_appid));
		LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 3);
		try {
			JSONObject obj= new JSONObject(Data);
			boolean isNew=obj.getBoolean("is_new_user");
			if(isNew){
				LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 2);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	private void playCardNotify(){
		HashMap<String, String> upMap= new HashMap<String, String>();
		upMap.put("fb_appId", Game.mgame.getResources().getString(R.string.facebook_appid));
		LanveriaADUtil.push(Game.mgame.getApplicationContext(), upMap, 4);
	}
	/**
	 * Mode 2 reports IDR and any other mode reports USD. The price is passed through as a string.
	 * If price or mode is missing, nothing is pushed.
	 */
	private void payMoneyNotify(){
		final String kluaCallEvent = "payMoney";
		String Data = HandMachine.getHandMachine().getParm(kluaCallEvent);
		try {
			JSONObject obj= new JSONObject(Data);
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
	/**
	 * Posts what 8 directly, with no data bundle.
	 */
	private void closeStartScreen(){
		Message msg = new Message();
		msg.what = 8;//退出启动屏
		AppActivity.getHandler().sendMessage(msg);
	}
	
	private void getAuthHead() {
		final String kluaCallEvent = "getAuthHead";
		// Like most handlers below, this is queued and returns before the action runs.
		sendMessage(kluaCallEvent, 113);
	}
	
	private void showToast() {
		final String kluaCallEvent = "showToast";
		sendMessage(kluaCallEvent, 117);
	}
	
	private void uMengError() {
		final String kluaCallEvent = "uMengError";
		sendMessage(kluaCallEvent, 629);
	}
	
	private void uMengEvent() {
		final String kluaCallEvent = "uMengEvent";
		sendMessage(kluaCallEvent, 628);
	}
	
	/**
	 * Handled through HandMachine with an empty param instead of a queued message.
	 */
	private void getFeedBackParam() {
		HandMachine.getHandMachine().handle(115, "");
	}
	
	private void guestLogin() {
		HandMachine.getHandMachine().handle(160, "");
	}
	
	private void fbLogout() {
		final String kluaCallEvent = "fbLogout";
		sendMessage(kluaCallEvent, 112);
	}
	
	/**
	 * revertImeiId runs before the login message is queued.
	 */
	private void fbLogin() {
		final String kluaCallEvent = "fbLogin";
		PhoneHelper.getInstance().revertImeiId();
		sendMessage(kluaCallEvent, 111);
	}
	
	private void fbShare() {
		final String kluaCallEvent = "facebookShare";
		sendMessage(kluaCallEvent, 126);
	}
	
	private void getFacebookFriends() {
		final String kluaCallEvent = "getFacebookFriends";
		sendMessage(kluaCallEvent, 118);
	}
	
	private void isNetWorkActivity() {
		final String kluaCallEvent = "isNetWorkActivity";
		sendMessage(kluaCallEvent, 621);
	}
	
	/**
	 * 0x019C is 412. It is posted with no data bundle.
	 */
	private void exit() {
		Message msg = new Message();
		msg.what = 0x019C;
		AppActivity.getHandler().sendMessage(msg);
	}
	
	private void openWebView() {
		final String kluaCallEvent = "openWebView";
		sendMessage(kluaCallEvent, 620);
	}
	
	private void preloadSound() {
		final String kluaCallEvent = "preloadSound";
		sendMessage(kluaCallEvent, 1010);
	}
	
	private void setVolume() {
		final String kluaCallEvent = "setVolume";
		sendMessage(kluaCallEvent, 612);
	}
	
	private void uploadImage() {
		final String kluaCallEvent = "uploadImage";
		sendMessage(kluaCallEvent, 810);
	}
	
	/**
	 * Runs synchronously. The result is written back under GetMobileOperator for the script to
	 * read once the call returns.
	 */
	private void getMobileOperator() {
		String mtype = SimUtil.getOperatorCode();
		AppActivity.dict_set_string("GetMobileOperator", "GetMobileOperator", mtype);
	}
	
	private void getContacts() {
		final String kluaCallEvent = "getContacts";
		sendMessage(kluaCallEvent, 627);
	}
	
	private void getAchievement() {
		final String kluaCallEvent = "getAchievementXml";
		sendMessage(kluaCallEvent, 814);
	}
	
	private void isImageExist() {
		// Synchronous. The result goes to isImageExist/ret.
		String picName = AppActivity.dict_get_string("isImageExist", "name");
		int ret = SDTools.isBitmapExist(picName);
		AppActivity.dict_set_int("isImageExist", "ret", ret);
	}
	
	private void downloadFile() {
		final String kluaCallEvent = "downloadFile";
		sendMessage(kluaCallEvent, 812);
	}
	
	private void pingUrl() {
		final String kluaCallEvent = "canPingDnsSuccess";
		sendMessage(kluaCallEvent, 622);
	}
	
	private void chooseBestUrl() {
		final String kluaCallEvent = "chooseBestUrl";
		sendMessage(kluaCallEvent, 630);
	}
	
	private void showRichText() {
		final String kluaCallEvent = "showRichText";
		sendMessage(kluaCallEvent, 1020);
	}
	
	private void hideRichText() {
		final String kluaCallEvent = "hideRichText";
		sendMessage(kluaCallEvent, 1021);
	}
	
	private void showSysMsg() {
		final String kluaCallEvent = "showSysMsg";
		sendMessage(kluaCallEvent, 1022);
	}
	
	private void saveGuid() {
		final String kluaCallEvent = "lanveria_guest_guid";
		sendMessage(kluaCallEvent, 1023);
	}
	
	private void setVaditor() {
		final String kluaCallEvent = "setVaditor";
		sendMessage(kluaCallEvent, 1030);
	}
	
	/**
	 * The debug_msg text goes to logcat under the tag "Lua" and is also saved through LogUtil.
	 */
	private void debugLog() {
		final String kluaCallEvent = "debugLog";
		String msg = AppActivity.dict_get_string(kluaCallEvent, "debug_msg");
		Log.d("Lua", msg);
		LogUtil.saveLog(msg);
	}
	
	private void setServerType() {
		final String kluaCallEvent = "setServerType";
		sendMessage(kluaCallEvent, 1090);
	}	
	
	private void getSystemXml() {
		final String kluaCallEvent = "systemXml";
		sendMessage(kluaCallEvent, 1100);
	}
	
	private void sendSMS(){
		final String kluaCallEvent = "sendSMS";
		sendMessage(kluaCallEvent, 625);
	}
	
	private void screenShot(){
		final String kluaCallEvent = "sys_screenshot";
		sendMessage(kluaCallEvent, 1110);
	}
	
	private void uploadCrashDump(){
		final String kluaCallEvent = "uploadCrashDump";
		sendMessage(kluaCallEvent, 631);
	}
	
	private void closeKeyBoard(){
		final String kluaCallEvent = "closeKeyBoard";
		sendMessage(kluaCallEvent, 1111);
	}
	
	private void scanQR() {
		final String kluaCallEvent = "scanQR";
		sendMessage(kluaCallEvent, 815);
	}
	
	private void createQRcode(){
		// Keeps the spelling used in invokeMethod. Both must match the script caller.
		final String kluaCallEvent = "crateQRcode";
		sendMessage(kluaCallEvent, 816);
	}
	
	private void createShareQR() {
		final String kluaCallEvent = "createShareQRcode";
		sendMessage(kluaCallEvent, 818);
	}
	
	private void saveQRcode() {
		final String kluaCallEvent = "saveQRcode";
		// Its code is 817, while createShareQR uses 818. Codes are not assigned in method order.
		sendMessage(kluaCallEvent, 817);
	}
	
	
	private void checkCheckoutPay() {
		final String kluaCallEvent = "checkCheckoutPay";
		sendMessage(kluaCallEvent, 1203);
	}
	
	private void checkoutPay() {
		final String kluaCallEvent = "checkoutPay";
		sendMessage(kluaCallEvent, 116);
	}
	private void mimoPay() {
		final String kluaCallEvent = "mimoPay";
		sendMessage(kluaCallEvent, 1204);
	}
	private void indosatPay() {
		final String kluaCallEvent = "indosatPay";
		sendMessage(kluaCallEvent, 1206);
	}
	private void zingPay() {
		final String kluaCallEvent = "zingPay";
		sendMessage(kluaCallEvent, 1205);
	}
	private void pushNotify(){
		final String kluaCallEvent = "push_rule_id";
		sendMessage(kluaCallEvent, 632);
	}
	
	private void molPay(){
		final String kluaCallEvent = "molPay";
		sendMessage(kluaCallEvent, 1207);
	}
	private void e2pPay(){
		final String kluaCallEvent = "e2pPay";
		sendMessage(kluaCallEvent, 1208);
	}
	private void jmtPay(){
		final String kluaCallEvent = "jmtPay";
		sendMessage(kluaCallEvent, 1209);
	}
	
	/**
	 * The params are posted under the bundle key "data". The Handler queues the message, so the
	 * action runs after this returns.
	 */
	public static void sendMessage(String keyWord,int messageWhat){
		String Data = HandMachine.getHandMachine().getParm(keyWord);
		Message msg = new Message();
		Bundle bundle = new Bundle();
		bundle.putString("data", Data);
		msg.what = messageWhat;
		msg.setData(bundle);
		AppActivity.getHandler().sendMessage(msg);
	}
	/**
	 * Same as above, but only the listed keys are collected through getParam.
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
