package com.lanveria.entity.common;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * The release channel is the application meta-data "UMENG_CHANNEL" in the manifest.
 */
public class ChannelUtil {
	private static final String CHANNEL_KEY = "UMENG_CHANNEL";

	/**
	 * Answers "" when the manifest has no channel.
	 */
	public static String getChannel(Context context) {
		String channel = null;
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);
			if (info.metaData != null) {
				channel = info.metaData.getString(CHANNEL_KEY);
			}
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("ChannelUtil", e.toString());
		}
		return channel == null ? "" : channel;
	}
}
