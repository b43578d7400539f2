// Stand-in for Google IMA (AdsManager): the listeners and events of loaded ads. No ads load
// here (see AdsLoader), so nothing ever fires these events.
package com.google.ads.interactivemedia.api;

public interface AdsManager {

	enum AdEventType {
		ALL_ADS_COMPLETED, CLICK, COMPLETE, CONTENT_PAUSE_REQUESTED, CONTENT_RESUME_REQUESTED,
		FIRST_QUARTILE, LOADED, MIDPOINT, PAUSED, RESUMED, SKIPPED, STARTED, THIRD_QUARTILE
	}

	interface AdEvent {
		AdEventType getEventType();
	}

	interface AdEventListener {
		void onAdEvent(AdEvent event);
	}

	void addAdErrorListener(AdErrorListener listener);

	void addAdEventListener(AdEventListener listener);
}
