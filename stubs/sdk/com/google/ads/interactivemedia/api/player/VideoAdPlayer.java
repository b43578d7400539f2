// Stand-in for Google IMA (player.VideoAdPlayer): the player an ads manager drives, and the
// callbacks through which the player reports its state.
package com.google.ads.interactivemedia.api.player;

public interface VideoAdPlayer {

	interface VideoAdPlayerCallback {
		void onPlay();

		void onPause();

		void onResume();

		void onError();

		void onComplete();

		void onClick();

		void onProgress(long position, long duration);

		void onVolumeChanged(int percent);
	}

	void playAd(String url);

	void stopAd();

	void addCallback(VideoAdPlayerCallback callback);

	void removeCallback(VideoAdPlayerCallback callback);
}
