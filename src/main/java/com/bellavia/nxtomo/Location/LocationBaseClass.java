package com.bellavia.nxtomo.Location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.util.Log;

public class LocationBaseClass {
	
	private static final String m_className = LocationBaseClass.class.getSimpleName();
	LocationManager mlocManager;
	protected String m_strProvider = "";
	
	
	/** Inner class to get location update */
	private class MyLocationListener implements LocationListener {
		
		@Override
		public void onLocationChanged(Location loc) {
			
			// The helper stops both providers, so the first fix from either one ends all updates
			// until updates are requested again.
			m_locationValues = loc;
			
			LocationHelper.getInstance().removeUpdates();
			
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.i(m_className, m_strProvider + " disabled");
		}
		

		@Override
		public void onProviderEnabled(String provider) {
			Log.i(m_className, m_strProvider + " enabled");
		}
		

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}
		
	}
	
	/** Keep the MyLocationListener reference for later removal */
	private LocationListener m_locListener;
	
	Location m_locationValues;
	
	
	/** Keep last location values ready for when there are no available update values */
	Location m_lastLocationValues;
	
	/**
	 * A fix received after the request takes precedence over the last-known value read when the
	 * request was made.
	 */
	public Location getLocationValues() {
		
		if(m_locationValues != null) {
			return m_locationValues;	
		} else {
			return m_lastLocationValues;
		}
		
	}
	
	public void requestLocationUpdates(Context context) {
		
		mlocManager = 
				(LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		
		if(mlocManager!=null) {
			
			// Dropping the previous listener keeps repeated calls from registering duplicate
			// listeners.
			if(m_locListener != null) {
				// remove all before setting a new listener
				mlocManager.removeUpdates(m_locListener);
			}
			
			try {
				// Reading this first gives callers a value, possibly null, before any fix arrives. An
				// earlier request's fix is dropped, so it does not outrank a newer last-known value.
				m_locationValues = null;
				m_lastLocationValues = mlocManager.getLastKnownLocation(m_strProvider);
				// Zero minimum time and distance deliver every update.
				mlocManager.requestLocationUpdates(
						m_strProvider, 
						0, 
						0, 
						m_locListener = new MyLocationListener());
			} catch(Exception e) {
				Log.e(m_className, "requestLocationUpdates", e);
			}
		}
		
	}
	
	/**
	 * m_locListener is only set once mlocManager has been obtained, so mlocManager is non-null
	 * here.
	 */
	public void removeUpdates() {
		if(m_locListener != null)
			mlocManager.removeUpdates(m_locListener);
	}
	
}
