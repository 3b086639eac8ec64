/*
 * Static helpers for the UI and device state: density-aware sizing, showing and hiding the soft
 * keyboard, the app's version name, and whether a network connection is up.
 */
package com.lorrazo.NZHGD.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

public class Utils {

	public static int dipToPixels(Context context, float dip) {
		// Scales by density, then truncates: 18 dip at density 1.5 is 27 pixels, and at 2.75 it is
		// 49.5, cut to 49.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
				context.getResources().getDisplayMetrics());
	}

	public static int getAndroidSDKVersion() {
		return Build.VERSION.SDK_INT;
	}

	public static void removeSoftKeyboard(Activity activity) {
		// Hiding needs a window token, so when nothing has focus the keyboard is left as it is.
		View focus = activity.getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
	}

	/** Asks for the keyboard as the window's next input state, so it also works before the edit box exists. */
	public static void showSoftKeyboard(Activity activity) {
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// A missing name and an unknown package both come back as empty text, never null.
			return name == null ? "" : name;
		} catch (NameNotFoundException e) {
			return "";
		}
	}

	public static boolean isInternetAvaiable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No connectivity service or no active network gives false; only a connected network
		// counts.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
