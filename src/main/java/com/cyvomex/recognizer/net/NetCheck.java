/*
 * connectivity is set from outside. While it is null every request goes ahead; otherwise an
 * active, connected network is required.
 */
package com.cyvomex.recognizer.net;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Network state as the dialogs' ConnectivityManager reports it; without one the network counts as up.
 */
public class NetCheck {
	public static ConnectivityManager connectivity = null;

	static boolean isConnected() {
		if (connectivity == null)
			return true;
		NetworkInfo info = connectivity.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
