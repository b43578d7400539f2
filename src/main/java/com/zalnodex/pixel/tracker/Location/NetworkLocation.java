/*
 * Binds BaseLocation to the network-based location provider.
 */
package com.zalnodex.pixel.tracker.Location;

import android.location.LocationManager;

public class NetworkLocation extends BaseLocation {

	@Override
	public String getProvider() {
		return LocationManager.NETWORK_PROVIDER;
	}

}
