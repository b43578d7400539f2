/*
 * Polls a VideoView about once a second on its own looper thread and reports position and duration
 * to ad player callbacks on the thread that built it. The worker's handler reads the video and
 * sends UPDATE messages to uiHandler. uiHandler fires onPlay once, at the first positive position,
 * then onProgress on each callback. quit can be called before or after run creates its handler,
 * and quitAsked covers the early case.
 */
package com.zalnodex.view.video;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.VideoView;

import com.google.ads.interactivemedia.api.player.VideoAdPlayer;

import java.util.List;

public class VideoViewProgressThread extends Thread {
	private static final int UPDATE = 1;
	private static final int QUIT = 2;
	private VideoView video;
	private List<VideoAdPlayer.VideoAdPlayerCallback> callbacks;
	private boolean onPlaySent;
	private Handler uiHandler;
	/**
	 * This is volatile because run assigns it on the worker thread and quit reads it from another
	 * thread.
	 */
	private volatile Handler threadHandler;
	private volatile boolean quitAsked;

	public VideoViewProgressThread(VideoView video,
			List<VideoAdPlayer.VideoAdPlayerCallback> callbacks) {
		this.video = video;
		this.callbacks = callbacks;
		setName("VideoViewProgressThread");

		// Built in the constructor, this handler uses the constructing thread's looper, so that
		// thread must have one or Handler throws.
		uiHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return handleUiMessage(msg);
			}
		});
	}

	public void quit() {
		// Before run() has created threadHandler, run() sends the QUIT itself. QUIT goes to the
		// front so it beats a pending UPDATE.
		quitAsked = true;
		if (threadHandler != null) {
			threadHandler.sendMessageAtFrontOfQueue(Message.obtain(
					threadHandler, QUIT));
		}
	}

	@Override
	public void run() {
		Looper.prepare();

		threadHandler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				return handleThreadMessage(msg);
			}
		});

		// The first poll is queued at once, and each UPDATE then schedules the next.
		threadHandler.sendEmptyMessage(UPDATE);
		// This covers quit being called after the thread started but before threadHandler existed.
		if (quitAsked)
			threadHandler.sendMessageAtFrontOfQueue(Message.obtain(threadHandler, QUIT));

		Looper.loop();
	}

	protected boolean handleThreadMessage(Message msg) {
		boolean handled = false;

		switch (msg.what) {
		case UPDATE:
			update();

			// task again after 1000 ms later
			threadHandler.sendEmptyMessageDelayed(UPDATE, 1000);

			handled = true;
			break;

		case QUIT:
			// Pending UPDATEs are dropped before the looper quits, which ends run.
			threadHandler.removeCallbacksAndMessages(null);
			Looper.myLooper().quit();

			handled = true;
			break;

		default:
			break;
		}

		return handled;
	}

	private void update() {
		try {
			// Nothing is sent while the video is paused, so onProgress stops too. An
			// IllegalStateException from the player is logged and polling goes on.
			if (video.isPlaying()) {
				// Position and duration in milliseconds travel in arg1 and arg2.
				uiHandler.sendMessage(Message.obtain(uiHandler, UPDATE, video
						.getCurrentPosition(), video.getDuration()));
			}
		} catch (IllegalStateException e) {
			Log.d("VideoViewProgressThread",
					"IllegalStateException during update");
		}
	}

	protected boolean handleUiMessage(Message msg) {
		boolean handled = false;

		switch (msg.what) {
		case UPDATE:
			int position = msg.arg1;
			int duration = msg.arg2;
			if (!onPlaySent && position > 0) {
				onPlaySent = true;
				for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
					callback.onPlay();
				}
			}

			// If a callback adds or removes a callback during onProgress, the size changes and the
			// loop stops, so the rest miss this tick.
			int size = callbacks.size();
			for (VideoAdPlayer.VideoAdPlayerCallback callback : callbacks) {
				callback.onProgress(position, duration);
				if (size != callbacks.size()) {
					Log.w("VideoViewProgressThread", "Skip callback.onProgress()");
					break;
				}
			}

			handled = true;
			break;

		default:
			break;
		}

		return handled;
	}

	/**
	 * Passing false lets onPlay fire again at the next positive position.
	 */
	public void setOnPlaySent(boolean onPlaySent) {
		this.onPlaySent = onPlaySent;
	}
}
