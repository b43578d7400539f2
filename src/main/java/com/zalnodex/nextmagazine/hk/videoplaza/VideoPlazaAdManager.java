/*
 * Wraps one ad returned by the VideoPlaza SDK for playback. It exposes the media and click-through
 * URIs of the ad's first creative, relays player state changes to a single VideoPlazaPlayerEvent,
 * and reports start, click-through, complete, impression and error events through its own Tracker.
 * Playback itself is delegated to a VideoPlazaAdCallback, typically a VideoView that implements
 * it.
 */
package com.zalnodex.nextmagazine.hk.videoplaza;

import android.net.Uri;
import android.widget.VideoView;

import se.videoplaza.kit.model.Ad;
import se.videoplaza.kit.model.LinearCreative;
import se.videoplaza.kit.model.MediaFile;
import se.videoplaza.kit.tracker.Tracker;

public class VideoPlazaAdManager {
	private Ad currentAd;	
	private Tracker tracker;
	/**
	 * A single event object reused for every state change, so a listener that keeps it sees its
	 * type change on the next call.
	 */
	private VPEvent event;
	private VideoPlazaPlayerEvent playerEvent;

	public VideoPlazaAdManager(Ad ad) {
		this.currentAd = ad;
		this.event = new VPEvent();
		this.tracker = new Tracker();
		this.tracker.setOnInfoListener(new Tracker.OnInfoListener() {
			@Override
			public void onInfo(String key, String value) {}
		});
	}
	
	public Ad getCurrentAd()
	{
		return this.currentAd;
	}
	
	/**
	 * Replaces any earlier listener; with none set, the onVideo methods only update the event
	 * type.
	 */
	public void addPlayerEvent(VideoPlazaPlayerEvent event) 
	{
        playerEvent = event;
	}
	
	/**
	 * Assumes the first creative is a LinearCreative with at least one media file; a null or empty
	 * URI yields null instead of a parsed Uri.
	 */
	public Uri getAdUri() {
		LinearCreative linearCreative  = (LinearCreative) this.currentAd.getCreatives().get(0); 		
		MediaFile mediaFile = (MediaFile) linearCreative.getMediaFiles().get(0);
		if (mediaFile.getUri() == null || mediaFile.getUri().equals(""))
			return null;
		else
			return Uri.parse(mediaFile.getUri());
	}

	public Uri getAdClickLinkUri() {
		LinearCreative linearCreative  = (LinearCreative) this.currentAd.getCreatives().get(0); 
		String urlStr = linearCreative.getClickThroughUri();
		if (urlStr == null || urlStr.equals(""))
			return null;
		else
			return Uri.parse(urlStr);
	}	
	
	public void onVideoPlay()
	{	
		event.eventType = VPEventType.PLAY;
		if (this.playerEvent != null)		
			this.playerEvent.onPlayerEvent(event);
	}
	
	public void onVideoStop()
	{
		event.eventType = VPEventType.STOP;	
		if (this.playerEvent != null)
			this.playerEvent.onPlayerEvent(event);		
	}	
	
	public void onVideoClick()
	{
		event.eventType = VPEventType.CLICK;
		if (this.playerEvent != null)
			 this.playerEvent.onPlayerEvent(event);		
	}
	
	public void onVideoPause()
	{
		event.eventType = VPEventType.PAUSE;	
		if (this.playerEvent != null)
			this.playerEvent.onPlayerEvent(event);	
	}
	
	public void onVideoResume()
	{
		event.eventType = VPEventType.RESUME;
		if (this.playerEvent != null)
			this.playerEvent.onPlayerEvent(event);	
	}
	
	public void play(VideoPlazaAdCallback videoCallBack)
	{
		videoCallBack.playVideoPlazaAd(this);
	}
	
	public static class VPEvent
	{
		private VPEventType eventType = VPEventType.STOP;
		
		public VPEvent() { }
		
		public VPEventType getEventType() {
			return this.eventType;
		}
	}	
	
	/**
	 * The Enum Video Plaza Event Type.
	 * STOP, PLAY, PAUSE, CLICK, RESUME
	 */
	public enum VPEventType  {
		 /**
		  * Only the first five values are ever set by this class.
		  */
		 STOP, PLAY, PAUSE, CLICK, RESUME, VIDEOCLICKTHRU, FREEZE, UNFREEZE, MUTE, UNMUTE
	}
	
	/**
	 * Does nothing unless the VideoView also implements VideoPlazaAdCallback.
	 */
	public void play(VideoView videoView)
	{	
		if (videoView instanceof VideoPlazaAdCallback)
			((VideoPlazaAdCallback) videoView).playVideoPlazaAd(this);
	}
	
	public void trackSendOnVideoPlay() {
		LinearCreative linearCreative  = (LinearCreative) this.currentAd.getCreatives().get(0); 
		this.tracker.track(linearCreative, "start");
	}
	
	public void trackSendOnVideoClickThrough() {
		LinearCreative linearCreative  = (LinearCreative) this.currentAd.getCreatives().get(0); 
		this.tracker.track(linearCreative, "clickThrough");
	}
		
	public void trackSendOnVideoComplete() {
		LinearCreative linearCreative  = (LinearCreative) this.currentAd.getCreatives().get(0); 
		this.tracker.track(linearCreative, "complete");
	}
	
	/**
	 * Package-private so VideoPlazaLoader can report an impression once a standard spot is handed
	 * out; it sends the same event as trackSendOnEventImpression.
	 */
	void trackSendOnVideoLoaded() {
		this.tracker.track(currentAd, "impression");
	}
	
	public void trackSendOnReportError() {
		this.tracker.reportError(currentAd, "adTypeNotSupported");
	}
	
	public void trackSendOnEventImpression() {
		this.tracker.track(currentAd, "impression");
	}
}
