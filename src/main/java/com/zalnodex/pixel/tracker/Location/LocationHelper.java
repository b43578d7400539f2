/*
 * Shared entry point that runs one GPS and one network BaseLocation together. A request starts
 * both, removal stops both, and a read returns the GPS fix, falling back to the network fix.
 */
package com.zalnodex.pixel.tracker.Location;

import android.content.Context;
import android.location.Location;

public class LocationHelper {
	private static LocationHelper mLocationHelper;
	private GPSLocation mGpsLocation = new GPSLocation();
	private NetworkLocation mNetworkLocation = new NetworkLocation();
	
	/**
	 * Created lazily on the first call. The listener in BaseLocation also reaches this instance to
	 * stop both providers after the first fix.
	 */
	public static LocationHelper getInstance() {
		if (mLocationHelper == null) {
			mLocationHelper = new LocationHelper();
		}
		return mLocationHelper;
	}
	
	private LocationHelper() {			
	}	
	
	public Location getLocationValues() {
		return (mGpsLocation.getLocationValues() != null)? mGpsLocation.getLocationValues() : mNetworkLocation.getLocationValues();
	}
	
	public void requestLocationUpdates(Context context) {
		mGpsLocation.requestLocationUpdates(context);
		mNetworkLocation.requestLocationUpdates(context);
	}
	
	public void removeUpdates() {
		mGpsLocation.removeUpdates();
		mNetworkLocation.removeUpdates();
	}
}
