/*
 * Reports whether the GPS provider is enabled in system settings, using the application context.
 */
package com.fenberix.woyaopao.trackutils.location;

import android.content.Context;
import android.location.LocationManager;

import com.fenberix.woyaopao.App;

public class GpsUtil {

	/**
	 * GPS 是否开启
	 */
	public static boolean isGPSOpen() {
		LocationManager lm = (LocationManager) App.app
				.getSystemService(Context.LOCATION_SERVICE);
		return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}
}
