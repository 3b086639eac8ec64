/*
 * init installs the single instance as the process-wide default handler and remembers the previous
 * one. On a crash, uncaughtException writes the stack trace to a time-stamped file under the cache
 * folder and then calls that previous handler.
 */
package com.lorrazo.NZHGD.handler;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import android.content.Context;
import android.util.Log;

import com.lorrazo.NZHGD.R;

/**
 * Writes the trace of an uncaught exception to a file in the app's cache folder, then hands the
 * exception on to the handler that was in place before.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static final String TAG = "CrashHandler";
	private static CrashHandler instance = null;

	private Context mContext;
	private Thread.UncaughtExceptionHandler mDefaultHandler;

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	public void init(Context context) {
		mContext = context;
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		if (mDefaultHandler != this) {
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		File dir = new File(CacheHandler.getCacheDir(mContext), mContext.getString(R.string.crash_file_path));
		dir.mkdirs();
		// File names carry the crash time in milliseconds, so crashes in different milliseconds
		// never overwrite each other.
		File file = new File(dir, "crash-" + System.currentTimeMillis() + ".log");
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			ex.printStackTrace(writer);
			// Closing before logging makes sure the whole trace is written to the file.
			writer.close();
			Log.e(TAG, mContext.getString(R.string.crash_toast_message) + " " + file.getPath());
		} catch (IOException e) {
			Log.e(TAG, mContext.getString(R.string.crash_write_error), e);
		}
		// The exception is handed on even when writing failed, so the previous handler still sees
		// every crash.
		if (mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		}
	}
}
