// Stand-in for the XPStat usage-statistics SDK (an analytics service): every call does nothing and sends nothing.
package com.lorrazo.xpstat;

import android.content.Context;

public final class XPStat {
	public static void setUrl(String url) {}
	public static void setSignKey(String key) {}
	public static void setRealtime(boolean realtime) {}
	public static void onAppBegin(Context c) {}
	public static void onResume(Context c) {}
	public static void onPause(Context c) {}
	public static void statEvent(Context c, String event) {}
	public static void onAppEnd(Context c) {}
	public static void statStart(Context c) {}
}
