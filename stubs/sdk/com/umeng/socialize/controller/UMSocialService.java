// Stand-in for the Umeng social SDK 3.x UMSocialService: a share or sign-in answers at once through the listeners (share: status 200; sign-in: a uid and profile made from the platform). No network, no keys.
package com.umeng.socialize.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners.SnsPostListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMAuthListener;
import com.umeng.socialize.controller.listener.SocializeListeners.UMDataListener;
import com.umeng.socialize.media.ShareMedia;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UMSocialService {
	private final Config config = new Config();
	private final List<SnsPostListener> listeners = new ArrayList<SnsPostListener>();

	public Config getConfig() {
		return config;
	}

	public void registerListener(SnsPostListener l) {
		if (!listeners.contains(l)) listeners.add(l);
	}

	public void unregisterListener(SnsPostListener l) {
		listeners.remove(l);
	}

	public void setShareMedia(ShareMedia media) {}

	/** The share panel: a list of the configured platforms; the one picked is shared. */
	public void openShare(final Activity activity, boolean flag) {
		final SHARE_MEDIA[] ps = config.platforms.toArray(new SHARE_MEDIA[0]);
		String[] names = new String[ps.length];
		for (int i = 0; i < ps.length; i++) names[i] = ps[i].name();
		new AlertDialog.Builder(activity).setItems(names, (d, which) -> postShare(activity, ps[which], null)).show();
	}

	/** Reports the share to the registered listeners and to l: onStart, then onComplete(platform, 200). */
	public void postShare(Context context, SHARE_MEDIA platform, SnsPostListener l) {
		// Unlike the SDK, nothing reaches a platform: all listeners, registered ones first, get
		// onStart and then onComplete(platform, 200, null) at once on the calling thread.
		List<SnsPostListener> all = new ArrayList<SnsPostListener>(listeners);
		if (l != null) all.add(l);
		for (SnsPostListener x : all) x.onStart();
		for (SnsPostListener x : all) x.onComplete(platform, 200, null);
	}

	public void doOauthVerify(Context context, SHARE_MEDIA platform, UMAuthListener l) {
		// Unlike the SDK, no sign-in screen is shown; the listener completes at once with a uid
		// such as sina_uid.
		Bundle value = new Bundle();
		value.putString("uid", uid(platform));
		l.onStart(platform);
		l.onComplete(value, platform);
	}

	/** Answers 200 with uid, screen_name and an empty profile_image_url. */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, UMDataListener l) {
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", uid(platform));
		info.put("screen_name", platform.name().toLowerCase(Locale.US) + "_user");
		info.put("profile_image_url", "");
		l.onStart();
		l.onComplete(200, info);
	}

	private static String uid(SHARE_MEDIA platform) {
		return platform.name().toLowerCase(Locale.US) + "_uid";
	}

	public static class Config {
		final List<SHARE_MEDIA> platforms = new ArrayList<SHARE_MEDIA>(Arrays.asList(SHARE_MEDIA.values()));

		public void setSsoHandler(UMSsoHandler handler) {}

		/** No sign-on screen is ever started, so no request code belongs to a handler. */
		public UMSsoHandler getSsoHandler(int requestCode) {
			return null;
		}

		public UMWXHandler supportWXPlatform(Context context, String appId, String url) {
			return new UMWXHandler();
		}

		public UMWXHandler supportWXCirclePlatform(Context context, String appId, String url) {
			return new UMWXHandler();
		}

		public void removePlatform(SHARE_MEDIA... ps) {
			platforms.removeAll(Arrays.asList(ps));
		}

		public void setPlatforms(SHARE_MEDIA... ps) {
			platforms.clear();
			platforms.addAll(Arrays.asList(ps));
		}
	}
}
