/*
 * Builds the encoded login header for HTTP requests. getHeader draws a random seed from 0 to 999.
 * It then has head collect app, user and device fields into a key-sorted map and serialize it with
 * MyJson. That JSON runs through the application's two encoders, and the pieces are joined with
 * "&". The helpers read the package signature hash, an IMEI or wifi MAC hash, the MAC address and
 * the Android ID, turning missing values into an empty string.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;
import com.lanveria.entity.common.APNUtil;
import com.lanveria.entity.encry.Hash;
import com.lanveria.entity.encry.Md5;
import com.lanveria.entity.encry.MyJson;

import java.util.Random;
import java.util.TreeMap;

public class AuthHead
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AuthHead authHead=null;
	public static AuthHead getInstance()
	{
		if(authHead==null)
		{
			authHead=new AuthHead();
		}
		return authHead;
	}
	private static String myAuthHead="";
	/**
	 * 
	 * @param api  游戏ID ( 十进制,如api=5)
	 * @param key   appID 业务
	 * @param mid 用户id
	 */
	public  TreeMap<String,Object> getHeader(int api,String key,int mid)
	{  
		Random rand = new Random(); // 随机数控制
		// nextInt(1000) yields 0 to 999, so the seed fits in at most three hex digits; for example
		// 255 becomes "ff&" below.
		int zSeed = Math.abs(rand.nextInt(1000));
		String hexSeed = Integer.toHexString(zSeed)+"&";
		String appVer = Game.versionName;
		// The same seed is passed to head, so the zSeed field inside the JSON matches both the hex
		// seed placed before it and the seed given to encode1.
		String head = this.head(zSeed, api, key,appVer, mid);
		String encStr = LanveriaApp.getApplication().encode1(head.getBytes(), zSeed);
		encStr+="&";
		String lastPart = LanveriaApp.getApplication().encode2(head.getBytes());
		TreeMap<String,Object> map=new TreeMap<String,Object>();
		// The value has the form "2.0.0&" + hex seed + "&" + encode1 output + "&" + encode2
		// output, so for seed 255 it starts with "2.0.0&ff&".
		map.put("head", "2.0.0&"+hexSeed+encStr+lastPart); 
		map.put("version", appVer);
		return map; 
	}
	/**
	 * 
	 * @param zSeed
	 *            　随机数
	 * @param api 游戏ID
	 *            　　    	api, // 业务id, 走对应的渠道 
	 * @param key
	 *            appkey
	 * @return head
	 */ 
	public  String head(int zSeed, int api, String key,String version,int mid)
	{ 
		Hash hash = new Hash();
		String mHash=hash.giveHash();
		// A null hash from Hash is stored as an empty string instead.
		if(mHash==null)
		{
			mHash="";
		}
		TreeMap<String, Object> map = new TreeMap<String, Object>(); 
		// api is stored as a string, while zSeed and zUid below are stored as Integer values.
		map.put("api", api+"");
	    map.put("appID", key);
	    map.put("appVer", String.valueOf(version));
 
	    // 随机数
	    map.put("zSeed", zSeed);
	    // 用户id
	    map.put("zUid", mid);
	    
	    map.put("blistHash", binListHash());
	    // 二进制文件的hash值
	    map.put("binHash", mHash);
	    map.put("iOSModel", "phone");
	    map.put("iOSType", "android");
	    map.put("iOSVer", "2.2");
	   
		map.put("macID", imeiHash());// 机器码
		map.put("macAddr", getMac());
		map.put("udid", PhoneHelper.getInstance().getImeiId());// imei
	    
	    // For the social login types getGUID returns an empty string, so sitemid is empty then.
	    map.put("sitemid", LoginUtil.getGUID(LanveriaApp.getApplication().getLoginMethod()));
		map.put("androidId", getAndroidId());
		map.put("m_dtype", android.os.Build.MODEL);// 设备类型
		map.put("m_pixel", Game.mgame.mWidth+"*"+Game.mgame.mHeight);// 分辨率
		map.put("m_os", android.os.Build.VERSION.RELEASE);// 操作系统
		map.put("m_network", APNUtil.getNetWorkTypeName(Game.mgame));// 连接方式
		map.put("m_operator", APNUtil.getMobileTypeName());			
		MyJson json= new MyJson(map, 0);	
		// Each call overwrites the static copy with the newest JSON before returning it.
		myAuthHead=json.toString();
		return myAuthHead;  
	}

	/**
	 * 获取签名
	 * 
	 * @return String 特定应用的签名
	 */
	private  String binListHash() {
		Signature s = null;
		try {
			Context con = LanveriaApp.getApplication();
			s = con.getPackageManager().getPackageInfo(con.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures[0];
		} catch (PackageManager.NameNotFoundException e) {
		}
		// The first signature's char string is MD5-hashed.
		if (s.toCharsString() != null)
			return Md5.hash(s.toCharsString());
		return "";
	}

	/**
	 * 获取IMEI码的MD5值 如果IMEI为null 则获取wifi的MAC地址的MD5值
	 * 
	 * @return String 当前设备的IMEI值的MD5值
	 */
	public String imeiHash() {
		String deviceId = "";
		String ret = "";
		TelephonyManager tm = (TelephonyManager) LanveriaApp.getApplication()
				.getSystemService(Context.TELEPHONY_SERVICE);
		deviceId = tm.getDeviceId();
		// The telephony device ID is preferred; only when it is null is the wifi MAC hashed
		// instead.
		if (deviceId != null) {
			ret = Md5.hash(deviceId);
		} else {
			WifiManager wifiManager = (WifiManager) LanveriaApp.getApplication()
					.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wifiInfo = null;
			if (wifiManager != null) {
				wifiInfo = wifiManager.getConnectionInfo();
				if (wifiInfo != null) {
					deviceId = wifiInfo.getMacAddress();
					if (deviceId == null) {
						// A wifi connection that reports no MAC address is hashed as the string
						// "-1".
						deviceId = "-1";
					}
				}
			}
			ret = Md5.hash(deviceId);
		}
		return ret;
	}
	
	/**
	 * 获取设备的Mac网卡地址
	 * 
	 * @return Mac网卡地址
	 */
	private  String getMac() {
		WifiManager wifi = (WifiManager) LanveriaApp.getApplication()
				.getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();

		// An unknown MAC is reported as an empty string.
		if (info.getMacAddress() == null)
			return "";
		else
			return info.getMacAddress();
	}
	/**
	 * 获取Android的ANDROID_ID
	 * 
	 * @return ANDROID_ID
	 */
	private  String getAndroidId() {
		String androidId = Settings.System.getString(LanveriaApp.getApplication().getContentResolver(),
				Settings.Secure.ANDROID_ID);
		if (androidId == null)
			return "";
		else
			return androidId;
	}

}
