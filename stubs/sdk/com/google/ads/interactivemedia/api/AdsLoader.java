// Stand-in for Google IMA (AdsLoader): there is no ad server, so every request is answered with
// an AdErrorEvent to the registered AdErrorListeners, posted to the main thread after requestAds
// has returned, as a server's answer would come.
package com.google.ads.interactivemedia.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {

	public interface AdsLoadedListener {
		void onAdsLoaded(AdsLoadedEvent event);
	}

	public static class AdsLoadedEvent {
		private final AdsManager manager;

		public AdsLoadedEvent(AdsManager manager) {
			this.manager = manager;
		}

		public AdsManager getManager() {
			return manager;
		}
	}

	private final List<AdErrorListener> errorListeners = new ArrayList<AdErrorListener>();
	private final List<AdsLoadedListener> loadedListeners = new ArrayList<AdsLoadedListener>();

	public AdsLoader(Context context) {
	}

	public void addAdErrorListener(AdErrorListener listener) {
		errorListeners.add(listener);
	}

	/**
	 * These listeners are kept but never called.
	 */
	public void addAdsLoadedListener(AdsLoadedListener listener) {
		loadedListeners.add(listener);
	}

	public void requestAds(final SimpleAdsRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdErrorEvent event = new AdErrorEvent("no ad for " + request.getAdTagUrl());
				for (AdErrorListener listener : new ArrayList<AdErrorListener>(errorListeners))
					listener.onAdError(event);
			}
		});
	}
}
