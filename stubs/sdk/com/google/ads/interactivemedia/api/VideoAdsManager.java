// Stand-in for Google IMA (VideoAdsManager): an AdsManager that plays its ads on a VideoAdPlayer.
package com.google.ads.interactivemedia.api;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

public interface VideoAdsManager extends AdsManager {

	void play(VideoAdPlayer player);
}
