// Stand-in for Google Play services analytics (GoogleAnalytics): hands out Trackers that keep
// their hits in memory; nothing is sent anywhere.
package com.google.android.gms.analytics;

import android.app.Activity;
import android.content.Context;

public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private GoogleAnalytics() {
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null)
			instance = new GoogleAnalytics();
		return instance;
	}

	/** configResId names the tracker's settings file; the stand-in keeps no settings. */
	public Tracker newTracker(int configResId) {
		return new Tracker();
	}

	/**
	 * Does nothing, unlike Google Analytics, which can report activity screen views from these
	 * calls.
	 */
	public void reportActivityStart(Activity activity) {
	}

	public void reportActivityStop(Activity activity) {
	}
}
