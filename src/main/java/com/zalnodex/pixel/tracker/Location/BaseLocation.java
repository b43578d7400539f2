/*
 * Tracks the device location for one provider, which each subclass names through getProvider.
 * requestLocationUpdates first stores the last known fix and then registers a listener. The
 * listener keeps the first live fix and asks LocationHelper to stop all providers.
 * getLocationValues returns the live fix when there is one, and the stored one otherwise.
 */
package com.zalnodex.pixel.tracker.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public abstract class BaseLocation {
	
	private static final String TAG = "BaseLocation";
	
	/**
	 * The live fix from the listener. Once set, it is never cleared and wins over
	 * mLastLocationValues.
	 */
	Location mLocationValues;
	Location mLastLocationValues;	
	LocationListener mLocationListener; 
	LocationManager mLocationManager;
	public abstract String getProvider();
	public Location getLocationValues() {
		if (mLocationValues != null) {
			return mLocationValues;
		}
		return mLastLocationValues;
	}

	public void requestLocationUpdates(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		if (mLocationManager == null) {
			return;
		}
		if (mLocationListener != null) {
			// Removes the previous listener, so calling this again leaves only one listener
			// registered on this instance.
			mLocationManager.removeUpdates(mLocationListener);
		}
		
		try {
			mLastLocationValues = mLocationManager.getLastKnownLocation(getProvider());
			// Zero time and zero distance ask for updates as often as the provider sends them. Any
			// exception, such as a missing location permission, is only logged.
			mLocationManager.requestLocationUpdates(getProvider(), 0, 0, mLocationListener = new MyLocationListener());				
		} catch (Exception e) {
			Log.e(TAG, "requestLocationUpdates", e);
		}		
	}
	
	public void removeUpdates() {
		if (mLocationListener != null) {
			mLocationManager.removeUpdates(mLocationListener);
		}		
	}

	private class MyLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			mLocationValues = loc;
			
			// one fix is enough, stop all providers
			LocationHelper.getInstance().removeUpdates();
		}

		@Override
		public void onProviderDisabled(String provider) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}
	
}
