/*
 * Appends Lua's log lines, one per call, to a file on external storage, creating its directory
 * first.
 */
package com.lanveria.entity.common.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import android.os.Environment;

import com.lanveria.common.LanveriaApp;

/**
 * Saves Lua's debug lines to .lanveria/<package>/log/lua.log on external storage.
 */
public class LogUtil {

	public static final String LOG_FILE_NAME = "lua.log";

	public static File getLogFile() {
		File dir = new File(Environment.getExternalStorageDirectory(), ".lanveria/"
				+ LanveriaApp.getApplication().getPackageName() + "/log");
		return new File(dir, LOG_FILE_NAME);
	}

	/**
	 * Synchronized so lines from different threads are written one at a time; on an I/O error the
	 * line is lost after the stack trace is printed.
	 */
	public static synchronized void saveLog(String msg) {
		File file = getLogFile();
		// FileWriter does not create missing directories, so they are made first.
		file.getParentFile().mkdirs();
		FileWriter writer = null;
		try {
			writer = new FileWriter(file, true);
			writer.write(msg + "\n");
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
