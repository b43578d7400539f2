/*
 * Receives play, stop, pause, resume and click changes relayed by VideoPlazaAdManager.
 */
package com.zalnodex.nextmagazine.hk.videoplaza;

public interface VideoPlazaPlayerEvent {

	void onPlayerEvent(VideoPlazaAdManager.VPEvent event);

}
