// Stand-in for Google IMA (AdErrorListener).
package com.google.ads.interactivemedia.api;

public interface AdErrorListener {

	void onAdError(AdErrorEvent event);
}
