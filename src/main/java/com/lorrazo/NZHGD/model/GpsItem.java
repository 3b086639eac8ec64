/*
 * Holds one flag, starting false, that SharedPreferenceItem saves and loads.
 */
package com.lorrazo.NZHGD.model;

public class GpsItem {
	public boolean isFlagGps = false;
}
