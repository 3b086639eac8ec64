/*
 * Turns the device's last known position into a city name. It takes the first enabled provider
 * with a cached fix, asks the geocoder for one address in the Chinese locale, and keeps the
 * locality with its suffix removed. getCity returns whatever the latest startGetLocation call
 * found.
 */
package com.lorrazo.NZHGD.layout;

import java.util.List;
import java.util.Locale;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;

/**
 * Finds the city of the device's last known location. startGetLocation blocks on the geocoder,
 * so it runs off the main thread.
 */
public class GPSHandler {

	private Context mContext;
	private String mCity;

	public GPSHandler(Context context) {
		mContext = context;
	}

	/** The city found, or null when there is no location fix or no address for it. */
	public String startGetLocation() {
		// Reset first, so a failed lookup leaves getCity returning null rather than an older city.
		mCity = null;
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location location = null;
		// getProviders(true) lists only enabled providers; the loop stops at the first with a
		// cached fix, and no new fix is requested.
		for (String provider : manager.getProviders(true)) {
			location = manager.getLastKnownLocation(provider);
			if (location != null) {
				break;
			}
		}
		if (location != null) {
			try {
				List<Address> addresses = new Geocoder(mContext, Locale.CHINA).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && addresses.size() > 0 && addresses.get(0).getLocality() != null) {
					// City names in the city list carry no "市" suffix.
					mCity = addresses.get(0).getLocality().replaceAll("市$", "");
				}
			} catch (Exception e) {
				// Any geocoder exception is only logged, which leaves the city null.
				e.printStackTrace();
			}
		}
		return mCity;
	}

	public String getCity() {
		return mCity;
	}
}
