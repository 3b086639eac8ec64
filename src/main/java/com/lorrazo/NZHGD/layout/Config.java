/*
 * Holds app-wide static state, such as city and data-type maps, screen width and activity request
 * codes, plus the version check run against a server config object. getVersionCompare compares the
 * installed version name with minversion and currversion, stores an outcome code of 1, 2 or 3 in
 * versionCompares, and passes it to showVersionDialog. showVersionDialog then forces an update,
 * offers an optional one, or moves on to the next screen. It casts the context to Activity in
 * order to start and finish screens, so it must be called with an Activity.
 */
package com.lorrazo.NZHGD.layout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.lorrazo.NZHGD.MainActivity;
import com.lorrazo.NZHGD.R;
import com.lorrazo.NZHGD.SecondStartupActivity;
import com.lorrazo.NZHGD.handler.CacheHandler;
import com.lorrazo.NZHGD.util.Utils;

import java.io.File;
import java.util.Comparator;
import java.util.HashMap;

import org.json.JSONObject;

public class Config {
	public static final String startupPicName="startup.jpg";
	/**
	 * Static and mutable, so its contents are shared by every caller in the process.
	 */
	public static HashMap<String, String> dataTypeMap = new HashMap<String, String>();
	public static String defaultCityCode;
	public static HashMap<String, String> cityCodeMap = new HashMap<String, String>();
	
	public static String cityName;
	public static int screenWidth;
	
	/**
	 * The request and result codes below take distinct values from 10001 to 10016, so each source
	 * can be told apart in a result handler.
	 */
	public static final int VOICE_SEARCH_REQUESTCODE = 10001;	
	public static final int DB_CODE_REQUESTCODE = 10002;
	public static final int CITY_LIST_REQUESTCODE = 10003;	
	public static final int MORE_NOTIFI_REQUESTCODE = 10004;	
	public static final int GPS_REQUESTCODE = 10005;
	public static final int BTN_SEARCH_REQUESTCODE = 10006;
	public static final int BTN_ARROW_REQUESTCODE = 10007;
	public static final int BTN_LOGIN_REQUESTCODE = 10008;
	public static final int BTN_GOTO_LOGIN_OR_INFO = 10009;
	public static final int BTN_BANNER_IMAGE_ID = 10010;
	public static final int NOTIFY_INFO_READ_REQUESTCODE = 10011;
	public static final int CITY_FEEDBACK_REQUESTCODE = 10012;
	public static final int BTN_LOGIN_RESULTCODE = 10013;

	public static final int CAMERA_REQUEST_CODE = 10014;
	public static final int IMAGE_REQUEST_CODE = 10015;
	public static final int RESULT_REQUEST_CODE = 10016;
	
	public static boolean isFavoriteUpdate;
	
	/**
	 * Outcome of the most recent check: 1 for a forced update, 2 for an optional update, 3 for up
	 * to date or newer.
	 */
	static int versionCompares = 0;

	
	/**
	 * 对比当前获取的版本号和server版本号，并做相应操作
	 */
	public static void getVersionCompare(final Context context, final JSONObject configObject, final int currentActivity, final boolean isStartImg){
		// Versions are compared part by part, numeric parts as numbers, so 1.10 is newer than 1.9;
		// a missing part counts as 0. A missing "minversion" reads as an empty string, which sorts
		// before any non-empty version, so no update is forced.
		Comparator<String> cmp = new Comparator<String>() {
			@Override
			public int compare(String a, String b) {
				// An empty side sorts first by length, and two empty strings compare equal.
				if (a.length() == 0 || b.length() == 0)
					return a.length() - b.length();
				String[] x = a.split("\\."), y = b.split("\\.");
				for (int i = 0; i < Math.max(x.length, y.length); i++) {
					String p = i < x.length ? x[i] : "0", q = i < y.length ? y[i] : "0";
					// Parts of up to nine digits fit in an int, so the subtraction cannot
					// overflow. Anything else falls back to String.compareTo, which ranks "10a"
					// below "9".
					int c = p.matches("\\d{1,9}") && q.matches("\\d{1,9}") ? Integer.parseInt(p) - Integer.parseInt(q) : p.compareTo(q);
					if (c != 0)
						return c;
				}
				return 0;
			}
		};
		//本地版本号小于最小版本号，强制客户端更新
		if (cmp.compare(Utils.getVersionName(context), configObject.optString("minversion")) < 0) {
			versionCompares=1;
			showVersionDialog(context, versionCompares, configObject, currentActivity, isStartImg);
		}else {
			// Equal to or newer than currversion gives 3, older gives 2. For example, local 2.1
			// against 2.0 compares 1 − 0 > 0 and gives 3. A missing currversion reads as empty, so
			// it also gives 3.
			if (cmp.compare(Utils.getVersionName(context), configObject.optString("currversion")) != 0) {
				//本地版本号小于当前版本号时提示更新
				if (cmp.compare(Utils.getVersionName(context), configObject.optString("currversion")) > 0) {
					versionCompares = 3;
				}else {
					versionCompares = 2;
				}
			}else {
				//提示当前已是最新版本
				versionCompares = 3;
			}
			showVersionDialog(context, versionCompares, configObject, currentActivity, isStartImg);
		}
	}
	
	public static void showVersionDialog(final Context context, int versionCompare, final JSONObject configObject, final int currentActivity, final boolean isStartImg){
		// Codes other than 1, 2 and 3 do nothing.
		switch (versionCompare) {
		case 1:
			//强制更新
			new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon)
			.setTitle(context.getResources().getString(R.string.version_title))
			.setMessage(context.getResources().getString(R.string.version_please_update))
			.setPositiveButton(context.getResources().getString(R.string.version_update), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Opens url_upgrade with ACTION_VIEW, then closes this screen.
					Intent androidurlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(configObject.optString("url_upgrade")));
					context.startActivity(androidurlIntent);
					((Activity)context).finish();
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.version_exit), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					((Activity)context).finish();
					// After finishing the activity, the process itself is ended, so the app cannot
					// go on without updating.
					System.exit(0);
				}
			}).show();
			break;
		case 2:
			//有新版本，升级
			new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon)
			.setTitle(context.getResources().getString(R.string.version_title))
			.setMessage(configObject.optString("description"))
			.setPositiveButton(context.getResources().getString(R.string.version_update), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					Intent androidurlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(configObject.optString("url_upgrade")));
					context.startActivity(androidurlIntent);
					((Activity)context).finish();
				}
			})
			.setNegativeButton(context.getResources().getString(R.string.version_cancel), new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int whichButton){
					// Declining an optional update continues exactly like case 3, but only when
					// currentActivity is 0; otherwise the dialog just closes.
					dialog.dismiss();
					if (currentActivity == 0) 
					{
						if(isStartImg)
						{
							String cacheDir = CacheHandler.getCacheDir(context).getPath();
							String imgPath = cacheDir + '/' + Config.startupPicName;
							
							File imgFile = new File(imgPath);
							if(imgFile.exists()) 
							{
								Intent stIntent = new Intent(context, SecondStartupActivity.class);
								((Activity)context).startActivity(stIntent);
								((Activity)context).finish();
								((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
							} 
							else 
							{
								Intent stIntent = new Intent(context,MainActivity.class);
								((Activity)context).startActivity(stIntent);
								((Activity)context).finish();
								((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
							}
						}
						else 
						{
							Intent stIntent = new Intent(context,MainActivity.class);
							((Activity)context).startActivity(stIntent);
							((Activity)context).finish();
							((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
						}
					} 														
				}
			}).show();
			break;
		case 3:
			//版本最新
			if (currentActivity == 0)
			{
				if(isStartImg)
				{
					String cacheDir = CacheHandler.getCacheDir(context).getPath();
					String imgPath = cacheDir + '/' + Config.startupPicName;
					
					File imgFile = new File(imgPath);
					if(imgFile.exists()) 
					{
						Intent stIntent = new Intent(context, SecondStartupActivity.class);
						((Activity)context).startActivity(stIntent);
						((Activity)context).finish();
						((Activity)context).overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
					} 
					else 
					{
						Intent stIntent = new Intent(context,MainActivity.class);
						((Activity)context).startActivity(stIntent);
						((Activity)context).finish();
						((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
				else 
				{
					Intent stIntent = new Intent(context,MainActivity.class);
					((Activity)context).startActivity(stIntent);
					((Activity)context).finish();
					((Activity)context).overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			else 
			{
				// Any other currentActivity gets a dialog naming the current version instead of
				// navigation.
				new AlertDialog.Builder(context).setIcon(R.drawable.alert_dialog_icon)
				.setTitle(context.getResources().getString(R.string.version_title))
				.setMessage(context.getResources().getString(R.string.version_already_now) + " V" + configObject.optString("currversion"))
				.setPositiveButton(context.getResources().getString(R.string.yes), null).show();
			}
			break;
		default:
			break;
		}
	}

}
