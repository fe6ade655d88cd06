/*
 * Persists the guest GUID in two copies, one in a hidden folder on external storage and one in the
 * app's private files directory. The file name is chosen by the current login server type. getGUID
 * returns an empty string for social logins; otherwise it calls initPath and reconciles the two
 * copies, while saveGUID writes both. Every read and write concatenates the static directory
 * fields, so initPath has to run first, as both public entry points do.
 */
package com.lanveria.entity.login;

import android.content.Context;
import android.os.Environment;

import com.lanveria.application.Game;
import com.lanveria.common.LanveriaApp;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class LoginUtil {
	/**
	 * Both directory paths end in "/", so a file name is appended directly.
	 */
	private static String GUID_SDCARD_DIR = null;
	private static String GUID_SYSAPP_DIR = null;
	/**
	 * The paths are set on the first call. An SD path built while no storage was mounted has a null
	 * prefix and is relative, so it is built again on a later call. The directories and an empty
	 * file are created on every call, so a later read of a fresh file returns "" rather than
	 * failing.
	 */
	private static void initPath(Context con){
		if(GUID_SDCARD_DIR ==null || !new File(GUID_SDCARD_DIR).isAbsolute()){
			GUID_SDCARD_DIR = getSDPath()+"/.lanveria/"+con.getPackageName()+"/sysdata/";
			GUID_SYSAPP_DIR= con.getFilesDir()+"/";
		}
		try {
			File sdcard = new File(GUID_SDCARD_DIR);
			if (sdcard != null && !sdcard.exists()) {
				sdcard.mkdirs();
			}
			// The file name follows the login server type at call time, so each server type keeps
			// its own GUID file in each directory.
			File guid_sdcard = new File(GUID_SDCARD_DIR+getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			if(guid_sdcard != null && !guid_sdcard.exists()){
				guid_sdcard.createNewFile();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			File appsdcard = new File(GUID_SYSAPP_DIR);
			if (appsdcard != null && !appsdcard.exists()) {
				appsdcard.mkdirs();
			}
			File appguid_sdcard = new File(GUID_SYSAPP_DIR+getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			if(appguid_sdcard != null && !appguid_sdcard.exists()){
				appguid_sdcard.createNewFile();
			}
			
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Maps a server type to its file name, e.g. GUANGZHOU to "gz_guid.txt"; any type not listed
	 * falls back to "guid.txt", the same as ONLINE.
	 */
	public static String getGuidName(LanveriaApp.LoginServerType serverType){
		switch (serverType) {
		case ONLINE:
			return "guid.txt";
		case GUANGZHOU:
			return "gz_guid.txt";
		case DEMO:
			return "demo_guid.txt";
		default:
			return "guid.txt";
		}
	}
	
	public static String getGUID(LoginType loginType) {

		// Social logins carry no guest GUID, so the disk is not touched for them.
		if (LoginType.SINA==loginType || LoginType.QQ==loginType|| LoginType.WECHAT==loginType
		||LoginType.FB== loginType) {
			return "";
		}
		initPath(Game.mgame);
		return verifyGuid();
	}

	private static void saveSDGUID(String uuidStr) {
		// Nothing is written without mounted storage or for a null or empty GUID; FileOutputStream
		// replaces the old file content.
		if (!isHasUseableSDCard()) {
			return;
		}
		if (uuidStr == null || "".equals(uuidStr)) {
			return;
		}
		try {
			File guidFile_sdcard = new File(GUID_SDCARD_DIR+getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			try (FileOutputStream out_sdcard = new FileOutputStream(guidFile_sdcard)) {
				out_sdcard.write(uuidStr.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private static void saveAppDirGUID(String uuidStr) {
		if (uuidStr == null || "".equals(uuidStr)) {
			return;
		}
		try {
			File guidFile_appdir= new File(GUID_SYSAPP_DIR+getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			try (FileOutputStream out_appdir = new FileOutputStream(guidFile_appdir)) {
				out_appdir.write(uuidStr.getBytes());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Treats the app-directory copy as authoritative unless it is empty, and never returns null.
	 * For example, app "" with SD "abc" rewrites the app copy and returns "abc"; app "abc" with SD
	 * "xyz" rewrites the SD copy and returns "abc".
	 */
	private static String verifyGuid() {  
		String appsysGuidStr = getSysAppDirGuid();
		// 没有读取到sd卡，只根据APP中的文件内容判断
		if (!isHasUseableSDCard()) {
			if (appsysGuidStr == null) {
				appsysGuidStr = "";
			}

		} else {
			String sdcardGuidStr = getSdcardGuid();
			// A null on either side means that read failed or storage is absent, and then no copy
			// is rewritten.
			if (sdcardGuidStr != null && appsysGuidStr != null
					&& !sdcardGuidStr.equals(appsysGuidStr)) {
				// 不相等，判断哪个是新的
				if (appsysGuidStr.equals("")) {
					saveAppDirGUID(sdcardGuidStr);
					appsysGuidStr = sdcardGuidStr;

				} else {
					saveSDGUID(appsysGuidStr);
				}

			} else {
				if (appsysGuidStr == null) {
					appsysGuidStr = "";
				}

			}

		}

		return appsysGuidStr;
	}

	/**
	 * Returns the whole file decoded with the platform default charset, an empty string for an
	 * empty file, or null when storage isn't mounted or reading fails.
	 */
	private static String getSdcardGuid() {
		String uuidstrfromsd = null;
		if (!isHasUseableSDCard()) {
			return null;
		}
		try {
			File guidFile_sdcard = new File(GUID_SDCARD_DIR+getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			ByteArrayOutputStream outStream_sdcard = new ByteArrayOutputStream();
			try (FileInputStream inStream_sdcard = new FileInputStream(guidFile_sdcard)) {
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inStream_sdcard.read(buffer)) != -1) {
					outStream_sdcard.write(buffer, 0, len);
				}
			}
			outStream_sdcard.close();
			byte[] uuidSd = outStream_sdcard.toByteArray();
			uuidstrfromsd = new String(uuidSd);
			return uuidstrfromsd;
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return uuidstrfromsd;
	}
	/**
	 * Same read as getSdcardGuid but with no storage check; null only when the read fails.
	 */
	private static String getSysAppDirGuid() {
		String uuidstrfromSysAppDir = null;
		try {
			File guidFile_sysAppDir = new File(GUID_SYSAPP_DIR+getGuidName(LanveriaApp.getApplication().getLoginServerType()));
			ByteArrayOutputStream outStream_sysAppDir = new ByteArrayOutputStream();
			try (FileInputStream inStream_sysAppDir = new FileInputStream(guidFile_sysAppDir)) {
				byte[] buffer = new byte[1024];
				int len = -1;
				while ((len = inStream_sysAppDir.read(buffer)) != -1) {
					outStream_sysAppDir.write(buffer, 0, len);
				}
			}
			outStream_sysAppDir.close();
			byte[] uuidSysAppDir = outStream_sysAppDir.toByteArray();
			uuidstrfromSysAppDir = new String(uuidSysAppDir);
			return uuidstrfromSysAppDir;	
		}

		catch (Exception e) {
			e.printStackTrace();
		}
		return uuidstrfromSysAppDir;
	}
	public static void saveGUID(Context con,String uuidStr){
		// initPath runs first so the directories and path fields exist before either write.
		initPath(con);
		saveSDGUID(uuidStr);
		saveAppDirGUID(uuidStr);
	}
	private static boolean isHasUseableSDCard() {
		// Only the fully mounted state counts; read-only or removed storage returns false.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;

		} else {
			return false;
		}

	}

	private static String getSDPath() {
		String sddir = null;
		if (isHasUseableSDCard()) {
			// When storage is not mounted this stays null, which initPath detects through the
			// relative path it produces.
			sddir = Environment.getExternalStorageDirectory().getAbsolutePath(); 
		}
		return sddir;

	}
}
