/*
 * Decides whether a new fix should replace the current one, by comparing age, accuracy and
 * provider.
 */
package com.fenberix.woyaopao.trackutils.location;

import android.location.Location;

/**
 * 判断新定位是否比当前位置更可信
 */
public class LastLocationValidate {
	/**
	 * 超过此时间(2分钟)当前位置已过时
	 */
	private static final long STALE_TIME = 2 * 60 * 1000;

	/**
	 * 同一来源时可接受的精度变差(米)
	 */
	private static final float ACCURACY_TOLERANCE = 200;

	public boolean isBetterLocation(Location location, Location currentLocation) {
		if (currentLocation == null) {
			return true;
		}
		long timeDelta = location.getTime() - currentLocation.getTime();
		// 不比当前位置新的不要
		if (timeDelta <= 0) {
			return false;
		}
		// A fix more than 2 minutes newer wins whatever its accuracy.
		if (timeDelta > STALE_TIME) {
			return true;
		}
		float accuracyDelta = location.getAccuracy() - currentLocation.getAccuracy();
		// Accuracy is a radius in metres, so smaller is better. Equal or better accuracy wins.
		if (accuracyDelta <= 0) {
			return true;
		}
		// A fix worse by up to 200 m is accepted only from the same provider. Example: gps 10 m
		// followed by gps 150 m is accepted; followed by network 150 m it is rejected.
		return accuracyDelta <= ACCURACY_TOLERANCE
				&& location.getProvider() != null
				&& location.getProvider().equals(currentLocation.getProvider());
	}
}
