/*
 * Saves and loads a GpsItem's isFlagGps flag in the private preferences file "GpsItem". Saving
 * null stores false, and loading with nothing saved returns false.
 */
package com.lorrazo.NZHGD.model;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceItem {

	final static String  STRING_SAVEITEM ="GpsItem";

	public static void saveGpsCookie(Context context,GpsItem item)throws Exception{
		SharedPreferences settings = context.getSharedPreferences(STRING_SAVEITEM,Context.MODE_PRIVATE);

		if(item == null){
			item = new GpsItem();
		}
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean("isFlagGps", item.isFlagGps);
		// commit writes synchronously, so a following getGpsCookie sees the value.
		editor.commit();
	}

	public static GpsItem getGpsCookie(Context context)throws Exception{
		SharedPreferences settings = context.getSharedPreferences(STRING_SAVEITEM, Context.MODE_PRIVATE);
		GpsItem item = new GpsItem();
		item.isFlagGps = settings.getBoolean("isFlagGps", false);
		
		return item;
	}
}
