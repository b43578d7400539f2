/*
 * Binds BaseLocation to the satellite GPS provider.
 */
package com.zalnodex.pixel.tracker.Location;

import android.location.LocationManager;

public class GPSLocation extends BaseLocation {

	@Override
	public String getProvider() {
		return LocationManager.GPS_PROVIDER;
	}

}
