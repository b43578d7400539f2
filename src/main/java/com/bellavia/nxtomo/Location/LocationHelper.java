/*
 * Keeps one shared pair of location sources, GPS and network. Requests and removals go to both,
 * and a fix arriving on either source removes updates from both through this instance.
 */
package com.bellavia.nxtomo.Location;

import android.content.Context;
import android.location.Location;

public class LocationHelper {

	private static final String m_className = "LocationHelper";
	
	private static LocationHelper m_inst;
	
	private GPSLocation m_gpsLoc;
	private NetworkLocation m_networkLoc;
	
	public static LocationHelper getInstance() {
		
		if(m_inst == null) {
			m_inst = new LocationHelper();
		}
		return m_inst;
	}
	
	private LocationHelper() {
		m_gpsLoc = new GPSLocation();
		m_networkLoc = new NetworkLocation();
		
	}
	
	/** return the GPS location values if present, else the network ones */
	public Location getLocationValues() {
		
		// Each source returns its latest fix or else its last-known value, so any GPS value, even
		// an old one, beats a network fix.
		return m_gpsLoc.getLocationValues()!=null? m_gpsLoc.getLocationValues(): m_networkLoc.getLocationValues();
		
	}
	
	public void requestLocationUpdates(Context context) {
		
		m_gpsLoc.requestLocationUpdates(context);
		m_networkLoc.requestLocationUpdates(context);
		
	}
	
	public void removeUpdates() {
		
		m_gpsLoc.removeUpdates();
		m_networkLoc.removeUpdates();
		
	}
	
	
}
