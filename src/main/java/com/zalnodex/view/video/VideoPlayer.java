/*
 * Stacks a TrackingVideoView, an ad countdown/skip label and a share button in one layout, and
 * plays content or ads through it as the Google IMA VideoAdPlayer. videoType records what is
 * playing. setType swaps the media controller and overlay visibility when the type changes, and
 * progress and touch handling differ by type. The class registers itself as a playback callback of
 * the video view. For VideoPlaza ads, playVideoPlazaAd adds a callback for each ad that forwards
 * play, pause, resume, completion and clicks to the ad manager.
 */
package com.zalnodex.view.video;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;
import com.zalnodex.nextmagazine.hk.videoplaza.VideoPlazaAdCallback;
import com.zalnodex.nextmagazine.hk.videoplaza.VideoPlazaAdManager;
import com.zalnodex.utilities.DateUtils;

import hk.com.zalnodex.magazine.suddenplus.R;

public class VideoPlayer extends RelativeLayout implements VideoAdPlayer,
		VideoAdPlayer.VideoAdPlayerCallback, VideoPlazaAdCallback, View.OnTouchListener {
	private static final String classTag = "VideoPlayer";
	TextView adCountDown;
	ImageView shareBtn;
	TrackingVideoView video;
	String lastContentUrl = "";
	/**
	 * This is the position in milliseconds saved by pauseVideo and restored by resumeVideo.
	 */
	int lastPauseCurPoint = 0;
	boolean isShare = false;
	boolean isAdvertClicked = false;
	VideoType videoType = VideoType.NONE;
	VideoAdPlayerCallback videoPlazaCallback;
	String adCountDownMsg, adSkipMsg, loadingMsg;
	/**
	 * adMinTime is the playback position in milliseconds before which the ad can't be skipped.
	 */
	int adMinTime;
	MediaController mediaController;

	public VideoPlayer(Context context) {
		super(context);

		adCountDownMsg = context.getResources().getString(
				R.string.video_ad_countdown);
		adSkipMsg = context.getResources().getString(R.string.video_ad_skip);

		// Create the media controller to show the progress.
		mediaController = new MediaController(getContext());
		mediaController.setAnchorView(this);

		// Create the VideoView to play video.
		video = new TrackingVideoView(getContext());
		video.setMediaController(mediaController);
		video.addCallback(this);

		LayoutParams videoLayout = new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		videoLayout.addRule(CENTER_IN_PARENT, 1);
		addView(video, videoLayout);

		// Create the ad top dashboard.
		adCountDown = new TextView(getContext());
		adCountDown.setBackgroundResource(R.drawable.video_top);
		adCountDown.setOnTouchListener(this);
		adCountDown.setVisibility(View.GONE);

		LayoutParams adLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		adLayout.addRule(CENTER_HORIZONTAL, 1);
		addView(adCountDown, adLayout);

		shareBtn = new ImageView(getContext());
		shareBtn.setImageResource(R.drawable.video_share);
		shareBtn.setClickable(true);
		// The context must implement OnClickListener or this cast throws, and the hosting context
		// handles share taps.
		shareBtn.setOnClickListener((OnClickListener) context);
		shareBtn.setVisibility(View.GONE);

		LayoutParams shareLayout = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		shareLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1);
		shareLayout.addRule(RelativeLayout.CENTER_VERTICAL, 1);
		addView(shareBtn, shareLayout);

		setClickable(true);
		// Touches on the whole layout and on the countdown label both go to onTouch.
		setOnTouchListener(this);
	}

	public void setAdMinTime(int adMinTime) {
		this.adMinTime = adMinTime;
	}

	public VideoType getVideoType() {
		return videoType;
	}

	private void setType(VideoType videoType) {
		// Setting the same type again does nothing, so the overlays are left as they are.
		if (videoType != this.videoType) {
			this.videoType = videoType;

			switch (videoType) {
			case NONE:
			case CONTENT:
			case CONTENT_AD:
				video.setMediaController(mediaController);
				adCountDown.setVisibility(View.GONE);
				shareBtn.setVisibility(isShare ? View.VISIBLE : View.GONE);
				break;

			case AD:
				// Ads play without the seek controls, and the countdown label only appears later
				// in onPlay.
				video.setMediaController(null);
				shareBtn.setVisibility(View.GONE);
				break;
			}
		}
	}

	public void setOnPrepareListener(MediaPlayer.OnPreparedListener onPreparedListener) {
		video.setOnPreparedListener(onPreparedListener);
	}

	public void playContent(String url) {
		setType(VideoType.CONTENT);

		lastContentUrl = url;
		video.setVideoPath(url);
		video.start();
	}

	public void playContentAd(String url) {
		setType(VideoType.CONTENT_AD);

		lastContentUrl = url;
		video.setVideoPath(url);
		video.start();
	}

	public void pauseVideo() {
		video.pause();
		lastPauseCurPoint = video.getCurrentPosition();
	}

	public void resumeVideo() {
		// Playback starts first and then seeks to the saved position.
		video.start();
		video.seekTo(lastPauseCurPoint);
	}

	// VideoAdPlayer

	@Override
	public void playAd(String url) {
		setType(VideoType.AD);
		video.setVideoPath(url);
		video.start();
	}

	@Override
	public void stopAd() {
		// Only the ad type is cleared here, which restores the controller and hides the countdown;
		// content playback keeps its type.
		if (videoType == VideoType.AD) {
			setType(VideoType.NONE);
		}
	}

	public void complete() {
		isAdvertClicked = false;
		video.onCompletion(null);

	}

	@Override
	public void addCallback(VideoAdPlayerCallback callback) {
		video.addCallback(callback);
	}

	@Override
	public void removeCallback(VideoAdPlayerCallback callback) {
		video.removeCallback(callback);
	}

	@Override
	public void onClick() {
	}

	@Override
	public void onComplete() {
	}

	@Override
	public void onError() {
	}

	@Override
	public void onPause() {
	}

	@Override
	public void onPlay() {
		// Share visibility is applied again on play because setShareEnabled may have changed
		// isShare after setType ran.
		if (videoType == VideoType.CONTENT || videoType == VideoType.CONTENT_AD) {
			shareBtn.setVisibility(isShare ? View.VISIBLE : View.GONE);
		} else if (videoType == VideoType.AD) {
			adCountDown.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onProgress(long position, long duration) {
		if (videoType == VideoType.AD) {
			// The countdown message shows until adMinTime and the skip message after it, and both
			// fill _d1_ with the remaining time. A duration of 30000 at position 12000 passes
			// 18000 ms to DateUtils.parseMs.
			if (position < adMinTime) {
				adCountDown.setText(adCountDownMsg.replace("_d1_",
						DateUtils.parseMs(duration - position)));
			} else {
				adCountDown.setText(adSkipMsg.replace("_d1_",
						DateUtils.parseMs(duration - position)));
			}
		}
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onVolumeChanged(int volume) {
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Only down events are handled. Returning false lets the event carry on to the view's own
		// handling.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (videoType == VideoType.AD) {
				// adCountDown is the only TextView given this listener, so touching it past
				// adMinTime ends the ad as completed. Any other touch during an ad counts as an ad
				// click.
				if (v instanceof TextView) {
					if (video.getCurrentPosition() > adMinTime) {
						video.onCompletion(null);
					}
				} else {
					video.onClick();
				}
			} else if (videoType == VideoType.CONTENT_AD) {
				// The flag is read through isAdvertorialClicked and cleared by complete.
				isAdvertClicked = true;
				video.onClick();
			}
		}

		return false;
	}

	@Override
	public void playVideoPlazaAd(final VideoPlazaAdManager manager) {
		final Context context = getContext();

		// reset any ad that is already playing before starting this one
		if (videoType == VideoType.AD) {
			stopAd();
		}

		playAd(manager.getAdUri().toString());

		// Each ad has one callback: the previous ad's is removed here, and its own on complete or error.
		if (videoPlazaCallback != null)
			video.removeCallback(videoPlazaCallback);
		video.addCallback(videoPlazaCallback = new VideoAdPlayerCallback() {

			@Override
			public void onProgress(long position, long duration) {
			}

			@Override
			public void onPlay() {
				manager.onVideoPlay();
				manager.trackSendOnVideoPlay();
			}

			@Override
			public void onPause() {
				manager.onVideoPause();
			}

			@Override
			public void onResume() {
				manager.onVideoResume();
			}

			@Override
			public void onError() {
				// On error the callback only removes itself, without telling the manager.
				video.removeCallback(this);
			}

			@Override
			public void onComplete() {
				manager.onVideoStop();
				manager.trackSendOnVideoComplete();
				video.removeCallback(this);
			}

			@Override
			public void onClick() {
				manager.onVideoClick();
				// The click-through runs later on the video view's queue. It sends tracking and
				// opens the link only when the manager has one.
				video.post(new Runnable() {
					@Override
					public void run() {
						if (manager.getAdClickLinkUri() != null) {
							manager.trackSendOnVideoClickThrough();

							Intent openUrlIntent = new Intent(Intent.ACTION_VIEW,
									manager.getAdClickLinkUri());
							context.startActivity(openUrlIntent);
						}
					}
				});
			}

			@Override
			public void onVolumeChanged(int volume) {
			}
		});
	}

	public void setShareEnabled(boolean isShare) {
		this.isShare = isShare;
	}

	public boolean isAdPlayed() {
		// This reports the current type, not whether the ad is actually running.
		return videoType == VideoType.AD;
	}

	public boolean isPlaying() {
		return video.isPlaying();
	}

	public boolean isAdvertorialClicked() {
		return isAdvertClicked;
	}

	public enum VideoType {
		AD, CONTENT, CONTENT_AD, NONE
	}
}
