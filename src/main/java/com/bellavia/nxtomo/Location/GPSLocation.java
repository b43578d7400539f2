package com.bellavia.nxtomo.Location;

import android.location.LocationManager;

/**
 * This class is for GPS location specific implementation (source GPS_provider)
 *
 */
public class GPSLocation extends LocationBaseClass {

	public GPSLocation() {
		super();
		// This is set after super() so that both the last-known lookup and the listener use GPS.
		m_strProvider = LocationManager.GPS_PROVIDER;
	}

}
