/*
 * Sends debug and info lines to the Android log, but only while the shared static enabled flag is
 * true.
 */
package com.cyvomex.log;

import android.util.Log;

/**
 * Debug output of the speech client, silent unless enabled (Recognizer.setDebug).
 */
public class Logger {
	public static boolean enabled = false;

	public static void debug(String tag, String msg) {
		if (enabled)
			Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		if (enabled)
			Log.i(tag, msg);
	}
}
