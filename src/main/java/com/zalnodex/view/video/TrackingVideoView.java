package com.zalnodex.view.video;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

import java.util.ArrayList;
import java.util.List;

/**
 * VideoView that reports playback to VideoAdPlayer callbacks. A VideoViewProgressThread, started
 * with the first start and ended when the view leaves its window, reports progress and, once the
 * position moves past 0, play; every start re-arms that, so play is reported again after a pause
 * or a new video. Pause, resume, completion, error and click are reported here.
 */
public class TrackingVideoView extends VideoView implements MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {
	private enum PlaybackState {
		STOPPED, PAUSED, PLAYING
	}

	private final List<VideoAdPlayer.VideoAdPlayerCallback> callbacks = new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>();
	private PlaybackState state = PlaybackState.STOPPED;
	private VideoViewProgressThread progressThread;

	public TrackingVideoView(Context context) {
		this(context, null);
	}

	public TrackingVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnCompletionListener(this);
		super.setOnErrorListener(this);
	}

	public void addCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
		callbacks.add(callback);
	}

	public void removeCallback(VideoAdPlayer.VideoAdPlayerCallback callback) {
		callbacks.remove(callback);
	}

	/**
	 * Copy of the callbacks, so a callback may remove itself while being told.
	 */
	private List<VideoAdPlayer.VideoAdPlayerCallback> copy() {
		return new ArrayList<VideoAdPlayer.VideoAdPlayerCallback>(callbacks);
	}

	@Override
	public void setVideoPath(String path) {
		// A new video is a fresh start, not a resume.
		state = PlaybackState.STOPPED;
		super.setVideoPath(path);
	}

	@Override
	public void start() {
		super.start();
		if (state == PlaybackState.PAUSED) {
			for (VideoAdPlayer.VideoAdPlayerCallback callback : copy()) {
				callback.onResume();
			}
		}
		state = PlaybackState.PLAYING;
		if (progressThread == null) {
			progressThread = new VideoViewProgressThread(this, callbacks);
			progressThread.start();
		}
		progressThread.setOnPlaySent(false);
	}

	@Override
	public void pause() {
		super.pause();
		if (state == PlaybackState.PLAYING) {
			state = PlaybackState.PAUSED;
			for (VideoAdPlayer.VideoAdPlayerCallback callback : copy()) {
				callback.onPause();
			}
		}
	}

	@Override
	public void stopPlayback() {
		state = PlaybackState.STOPPED;
		super.stopPlayback();
	}

	/**
	 * Called by the MediaPlayer at the end, or with null to end the current video early.
	 */
	@Override
	public void onCompletion(MediaPlayer mp) {
		if (mp == null) {
			stopPlayback();
		} else {
			state = PlaybackState.STOPPED;
		}
		for (VideoAdPlayer.VideoAdPlayerCallback callback : copy()) {
			callback.onComplete();
		}
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		state = PlaybackState.STOPPED;
		for (VideoAdPlayer.VideoAdPlayerCallback callback : copy()) {
			callback.onError();
		}
		// Handled: the callbacks decide what follows, so VideoView shows no dialog.
		return true;
	}

	public void onClick() {
		for (VideoAdPlayer.VideoAdPlayerCallback callback : copy()) {
			callback.onClick();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		if (progressThread != null) {
			progressThread.quit();
			progressThread = null;
		}
		super.onDetachedFromWindow();
	}
}
