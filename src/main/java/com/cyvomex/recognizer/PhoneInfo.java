/*
 * One shared instance is created eagerly and holds a device part, filled by initData, and a user
 * part. toString joins them as model/package/user, and the device part stays empty until initData
 * runs.
 */
package com.cyvomex.recognizer;

import android.content.Context;
import android.os.Build;

/**
 * Device and user description that every recognition request carries (parameter ui).
 */
public class PhoneInfo {
	private static PhoneInfo instance = new PhoneInfo();
	private String device = "";
	private String user = "";

	public static PhoneInfo getInstance() {
		return instance;
	}

	public void initData(Context context) {
		device = Build.MODEL + "/" + context.getPackageName();
	}

	public void setUserInfo(String user) {
		this.user = user;
	}

	public String toString() {
		return device + "/" + user;
	}
}
