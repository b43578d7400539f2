// Stand-in for Google IMA (AdErrorEvent): tells an AdErrorListener that no ad could be loaded.
package com.google.ads.interactivemedia.api;

public class AdErrorEvent {

	private final String message;

	public AdErrorEvent(String message) {
		this.message = message;
	}

	@Override
	public String toString() {
		return "AdErrorEvent: " + message;
	}
}
