/*
 * Lazily creates Google Analytics trackers and caches them by TrackerName in a static map,
 * building every one from the same XML configuration. A singleton holds the Context given on its
 * first creation and uses it to get the GoogleAnalytics instance.
 */
package com.zalnodex.utilities;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.HashMap;

public class TrackerUtils {
	
	public static enum TrackerName {
		APP_TRACKER, // Tracker used only in this app. 
		GLOBAL_TRACKER, // Tracker used by all the apps from a company.
		ECOMMERCE_TRACKER // Tracker used for tracking ecommerce info.
	}
	
	private static TrackerUtils trackerUtils;
	private Context mContext;
	
	static HashMap<TrackerName,Tracker> mTrackers = new HashMap<TrackerName,Tracker>();
	
	private TrackerUtils(Context context) {
		mContext = context;
	}
	
	/**
	 * synchronized, so concurrent first calls for one name create a single tracker. Later calls
	 * return the cached one.
	 */
	public synchronized Tracker getTracker(TrackerName trackerId) {
        if (!mTrackers.containsKey(trackerId)) {
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        	
        	// Every tracker type currently uses the global tracker configuration.
        	int trackerConfig_id = R.xml.global_tracker;
        	switch(trackerId){
        	case APP_TRACKER:
        		trackerConfig_id = R.xml.global_tracker;
        		break;
        	case GLOBAL_TRACKER:
        		trackerConfig_id = R.xml.global_tracker;
        		break;
        	case ECOMMERCE_TRACKER:
        		trackerConfig_id = R.xml.global_tracker;
        		break;
        	}
        	
            Tracker tracker = analytics.newTracker(trackerConfig_id);
            mTrackers.put(trackerId, tracker);
        }
        
        return mTrackers.get(trackerId);
    }
	
	public synchronized Tracker getGlobalTracker() {
        // Shares the GLOBAL_TRACKER map entry with getTracker, so both return the same tracker
        // object.
        if (!mTrackers.containsKey(TrackerName.GLOBAL_TRACKER)) {
        	GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
        	
        	int trackerConfig_id = R.xml.global_tracker;
            Tracker tracker = analytics.newTracker(trackerConfig_id);
            mTrackers.put(TrackerName.GLOBAL_TRACKER, tracker);
        }
        
        return mTrackers.get(TrackerName.GLOBAL_TRACKER);
    }
	
	public static TrackerUtils getInstance(Context context) {
		// The context is used only on the first call; contexts passed later are ignored.
		if (trackerUtils == null) {
			trackerUtils = new TrackerUtils(context);
		}
		
		return trackerUtils;
	}
	
}
