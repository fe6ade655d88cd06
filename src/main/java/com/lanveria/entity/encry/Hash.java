package com.lanveria.entity.encry;

import com.lanveria.common.LanveriaApp;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.MessageDigest;

public class Hash {

	/**
	 * The MD5 (lower-case hex) of the app's apk file, or null when it can't be read.
	 */
	public String giveHash() {
		InputStream in = null;
		try {
			String apk = LanveriaApp.getApplication().getApplicationInfo().sourceDir;
			MessageDigest md = MessageDigest.getInstance("MD5");
			in = new FileInputStream(apk);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				md.update(buffer, 0, len);
			}
			return Md5.toHex(md.digest());
		} catch (Exception e) {
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
			}
		}
	}
}
