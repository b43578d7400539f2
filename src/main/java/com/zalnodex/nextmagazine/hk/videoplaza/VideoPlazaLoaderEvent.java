/*
 * Receives VideoPlazaLoader's result: a playable ad, or an error ad or null.
 */
package com.zalnodex.nextmagazine.hk.videoplaza;

public interface VideoPlazaLoaderEvent {

	void onVideoPlazaLoadedAd(VideoPlazaAdManager adManager); 
	void onVideoPlazaLoadingErrorAd(VideoPlazaAdManager adManager); 
}
