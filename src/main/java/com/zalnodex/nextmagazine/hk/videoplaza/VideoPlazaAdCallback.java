package com.zalnodex.nextmagazine.hk.videoplaza;

/**
 * The interface VideoPlazaAdCallback.
 * Customize to a {@link android.widget.VideoView} 
 * to play the Video plaza Ad {@link VideoPlazaAdManager} by defining the API call playVideoPlazaAd()
 * 	
 */
public interface VideoPlazaAdCallback {
	/**
	 * Called by VideoPlazaAdManager.play(VideoView) only when the view implements this interface.
	 */
	void playVideoPlazaAd(VideoPlazaAdManager adManager);
}
