package com.bellavia.nxtomo.Location;

import android.location.LocationManager;

/**
 * This class is for NETWORK location specific implementation (source: NETWORK_provider)
 *
 */
public class NetworkLocation extends LocationBaseClass {

	public NetworkLocation() {
		super();
		// This is set after super() so the lookup and the listener use the network provider.
		m_strProvider = LocationManager.NETWORK_PROVIDER;
	}

}
