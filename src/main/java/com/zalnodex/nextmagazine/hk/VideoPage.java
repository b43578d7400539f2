/*
 * Plays a list of news videos back to back in a full-screen player, placing preroll and instream
 * video ads between them and playing banner-ad entries of the list as videos of their own.
 * playNext drives the flow. It picks an ad tag for the upcoming item's section and requests it
 * through the IMA AdsLoader under a timeout, and the end, failure or timeout of each ad calls it
 * again. With no ad it plays the item at nextPos, or closes the page past the end. The player
 * callback logs quarter-progress views, retries a failed content video once and advances after
 * completion.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.ads.interactivemedia.api.AdErrorEvent;
import com.google.ads.interactivemedia.api.AdErrorListener;
import com.google.ads.interactivemedia.api.AdsLoader;
import com.google.ads.interactivemedia.api.AdsManager;
import com.google.ads.interactivemedia.api.SimpleAdsRequest;
import com.google.ads.interactivemedia.api.VideoAdsManager;
import com.google.ads.interactivemedia.api.player.VideoAdPlayer;
import com.google.android.gms.analytics.HitBuilders;
import com.zalnodex.api.API;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.data.NewsUtils;
import com.zalnodex.db.DbSection;
import com.zalnodex.nextmagazine.hk.videoplaza.VideoPlazaAdManager;
import com.zalnodex.nextmagazine.hk.videoplaza.VideoPlazaLoader;
import com.zalnodex.nextmagazine.hk.videoplaza.VideoPlazaLoaderEvent;
import com.zalnodex.nextmagazine.hk.videoplaza.VideoPlazaPlayerEvent;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.video.VideoPlayer;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class VideoPage extends BaseMenuActivity implements AdErrorListener, AdsLoader.AdsLoadedListener, AdsManager.AdEventListener, View.OnClickListener,
		VideoPlazaLoaderEvent, VideoPlazaPlayerEvent {
	private static final String classTag = "VideoPage";
	
	/**
	 * Playlist taken from NewsUtils; its entries are news videos or banner-ad items, indexed by
	 * curPos and nextPos.
	 */
	List<News> videoList;
	VideoPlayer vp;
	/**
	 * curPos is the item now loaded; nextPos is the item playNext takes next, and nextPos equal to
	 * videoList.size() means the list is done.
	 */
	int curPos,nextPos;
	/**
	 * Counts progress reports with zero position and zero length; playNext resets it to 0.
	 */
	int failCnt;
	/**
	 * Replays left for a failed content video: playVideo sets it to 1 and requestAd sets it to 0.
	 */
	int retryCnt;
	ProgressDialog progressDialog;
	AlertDialog errorDialog;
	/**
	 * Kind of media the player is on, set before each play; the player callbacks branch on it to
	 * decide whether to advance.
	 */
	VideoType videoType;
	/**
	 * One flag per quarter mark (0, 25, 50, 75, 100%), so each view event is logged at most once
	 * per video; playVideo clears the flags.
	 */
	boolean[] videoProgress;
	/**
	 * Set in onPause when the player was on an ad; the next content video is then opened through
	 * onNewsVideo and this page closes instead of playing it here.
	 */
	boolean needRestartActivityAfterCompletedAd = false;
	
	private enum VideoType{
		AD_PREROLL,
		AD_INSTREAM,
		AD_BANNER_VDO,
		CONTENT,
		NONE;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Index to start from; defaults to the first item.
		nextPos = getIntent().getIntExtra("position", 0);
		videoList = NewsUtils.getInstance().getVideoList();

		videoProgress = new boolean[5];
		if(videoList==null || videoList.isEmpty()){
			// Nothing to play: the page closes before it resumes.
			Log.e("SuddenPlus","Video List Empty");
			finish();
		}else{
			SharedPreferences pref = getSharedPreferences(AppParams.getPreference_app(), MODE_PRIVATE);
			// Landscape is forced unless the user turned this preference off, in which case the
			// sensor decides the orientation.
			boolean autoLandscape = pref.getBoolean("autoLandscape", true);
			if(autoLandscape)
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			else
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
			
			
			vPlazaLoader = new VideoPlazaLoader();
			vPlazaLoader.addVideoPlazaLoaderEvent(this);
			vPlazaLoader.addVideoPlazaPlayerEvent(this);
			
			vp = new VideoPlayer(this);
			// Same instream timeout that onProgress uses to mark an ad as watched long enough.
			vp.setAdMinTime(AdUtils.getInstance().getInstreamTimeout(this));
			vp.addCallback(new VideoAdPlayer.VideoAdPlayerCallback(){
				@Override public void onVolumeChanged(int percent) {}
				@Override public void onProgress(long progress, long total) {
					// Zero position with zero length means nothing is playing. Because of the
					// post-increment, complete is forced on the seventh such report since the last
					// playNext (old value 6 > 5), and onComplete then routes to onError.
					if(progress==0 && total==0){
						if(failCnt++>5)
							vp.complete();
					}else{
						// Past the timeout the ad counts as finished, so a later PAUSED or PAUSE
						// event records it as played.
						if(progress>AdUtils.getInstance().getInstreamTimeout(VideoPage.this))
							adFinished = true;
						// Quarter tracking runs only for news content and not while an ad is
						// playing.
						if(!vp.isAdPlayed()){
							if(videoList.get(curPos).isNews()){
								// Whole seconds plus one, so the first second already counts. For
								// example, 15000 of 60000 ms gives prog 16 and len 60, so p =
								// 64/60 = 1, which is logged as 25%. Clamping to 4 makes an
								// overshoot still land on the 100% flag.
								int prog = (int) (progress/1000+1);
								// max with 1 avoids division by zero for clips shorter than a
								// second.
								int len = Math.max((int) (total/1000), 1);
								// Quarter reached so far (0..4)
								int p = Math.min(prog*4/len, videoProgress.length-1);
								if(!videoProgress[p]){
									videoProgress[p]=true;
									final News news = videoList.get(curPos);
									LoggingUtils.getInstance().logNGSv(VideoPage.this, pageInfo.getId(), news.getSectionId(), news.getArticleId(), news.getTitle(), news.getAv().getId(), news.getAv().getCaption(), len, p*25);
									trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
											new HitBuilders.EventBuilder().setCategory("Video")
										    .setAction("View "+(p*25)+"%")
										    .setLabel(pageInfo.getName()+"/"+DbSection.getName(VideoPage.this, news.getSectionId())+"/"+HtmlTextUtils.parseHtml(news.getTitle()))
										    .setValue(p*25)
										    .build()
									);
								}
							}
						}
					}
				}
				@Override public void onComplete() {
					// Play next video when content video completed; otherwise skip ads
					if(failCnt>5){
						failCnt =0;
						onError();
					}else if(videoType==VideoType.CONTENT || videoType==VideoType.AD_BANNER_VDO )
						playNext();
				}
				@Override
				public void onClick() {
					News news = videoList.get(curPos);
					// Only VAST advertorial items open their click-through link in a viewer for
					// that URL.
					if(news.getArticleId() == News.AD_VAST_ADVERTORIAL)
						startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getVastAdvVideoClickThrough())));
				}
				@Override public void onResume() {}
				@Override public void onPlay() {
					showLoading(false);
				}
				@Override public void onPause() {}
				@Override public void onError() {
					// Post-decrement: with retryCnt at 1 the content is replayed once and the
					// counter drops to 0, so a second failure falls through to playNext.
					if(videoType==VideoType.CONTENT && retryCnt-->0){
						Log.w("SuddenPlus","Retry left: "+retryCnt);
						vp.playContent(videoList.get(curPos).getAv().getVideo());
					}else if(videoType==VideoType.AD_INSTREAM){
						Log.w("SuddenPlus","AD_INSTREAM load failed. Skip ad.");
					}else if(videoType==VideoType.AD_BANNER_VDO){
						Log.w("SuddenPlus","Ad Banner video load failed. Skip ad.");
						playNext();
					}else{
						playNext();
					}
				}
			});
			vp.setOnPrepareListener(new MediaPlayer.OnPreparedListener() {
				@Override
				public void onPrepared(MediaPlayer mp) {
					// A positive duration means the media actually loaded.
					if(mp.getDuration()>0){
						showLoading(false);
					}
					if (mp.getDuration() > 0 && videoType == VideoType.AD_BANNER_VDO) {
						final News news = videoList.get(curPos);
						// The tracking-start event for a banner video is sent on a new thread, so
						// the UI thread does not wait on API.fireAdLogEvent.
						new Thread() {
							@Override
							public void run() {
								API.fireAdLogEvent(VideoPage.this, news.getVastAdvVideoTrackingStart(),API.vastFireEventType.Linear_Video_TrackingStart);
							}
						}.start();
					}
				}
			});
			
			setContentView(vp);
			playNext();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Remembered so that playVideo can relaunch the page once the ad is over.
		needRestartActivityAfterCompletedAd = (vp.getVideoType() == VideoPlayer.VideoType.AD) || (vp.getVideoType() == VideoPlayer.VideoType.CONTENT_AD);
		vp.pauseVideo();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		News news = videoList.get(curPos);
		
		// Returning after clicking an advertorial ends it and moves on through the completion
		// callback. Otherwise playback resumes with the loading dialog shown until onPlay or
		// onPrepared hides it.
		if (news.getArticleId() == News.AD_VAST_ADVERTORIAL && vp.isAdvertorialClicked()) {
			vp.complete();
		}
		else {
			vp.resumeVideo();
			showLoading(true);
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		// Dialogs are dismissed once the page is no longer visible.
		showLoading(false);
		showError(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// An ad still loading when the page closes has its timeout dropped.
		adLoadingTimer.removeMessages(1001);
	}

	private void showLoading(boolean show){
		if(show && !isFinishing() && onTop){	// Dialog must be shown only when foreground
			// A new dialog is built only when none is showing, so repeated calls do not stack
			// dialogs.
			if(progressDialog==null || !progressDialog.isShowing()){
				progressDialog = new ProgressDialog(VideoPage.this);
				progressDialog.setMessage(getString(R.string.video_loading));
				progressDialog.setIndeterminate(true);
				progressDialog.setCancelable(true);
				progressDialog.setCanceledOnTouchOutside(false);
				// Cancelling the loading dialog with back closes the whole page.
				progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});
				progressDialog.show();
			}
		}else{
			if(progressDialog!=null && progressDialog.isShowing())
				progressDialog.dismiss();
		}
	}
	
	private void showError(boolean show){
		if(show && !isFinishing() && onTop){	// Dialog must be shown only when foreground
			if(errorDialog==null || !errorDialog.isShowing()){
				AlertDialog.Builder builder = new AlertDialog.Builder(VideoPage.this);
				builder.setMessage(R.string.error_network);
				// Cancelling the network error dialog closes the page.
				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						dialog.dismiss();
						finish();
					}
				});
				errorDialog = builder.create();
				errorDialog.show();
			}
		}else{
			if(errorDialog!=null && errorDialog.isShowing())
				errorDialog.dismiss();
		}
	}
	
	/**
	 * Decides what follows the current item: an ad for the upcoming item's section or the next
	 * video. The ad completion, error and timeout handlers call adPlayed for that same section and
	 * then come back here, so this decision runs again before the content plays.
	 */
	private void playNext(){
		int nextSectionId;
		// Past the end, the current item's section is used, so the ad choice still has a section
		// to go on.
		if(nextPos<videoList.size())
			nextSectionId = videoList.get(nextPos).getSectionId(); 
		else
			nextSectionId = videoList.get(curPos).getSectionId();
		
		// Load ad
		String uri;
		// A section change calls for a preroll; otherwise an instream tag is requested with the
		// section's video count. An empty tag means no ad is requested.
		if(AdUtils.getInstance().sectionIdChanged(nextSectionId)){
			uri = AdUtils.getInstance().getPreroll(this, pageInfo.getIdString(), nextSectionId);
			videoType = VideoType.AD_PREROLL;
		}else{
			uri = AdUtils.getInstance().getInstream(this, pageInfo.getIdString(), nextSectionId, AdUtils.getInstance().getSectionVideoCnt());
			videoType = VideoType.AD_INSTREAM;
		}
		failCnt = 0;
		if(!uri.isEmpty() && videoType==VideoType.AD_INSTREAM)
			if(nextPos<videoList.size() && videoList.get(nextPos).isAd())	// Skip if next video is ad. => Do not play instream twice
				uri = "";
			else if(nextPos>0 && videoList.get(nextPos-1).isAd())			// Skip if previous video is ad. =>Played only when regular video starts
				uri = "";
		if(!uri.isEmpty() && videoType==VideoType.AD_PREROLL)
			if(videoList.get(nextPos).isAd()){								// Skip if preroll on ad video. =>Played on the first regular video
				uri = "";
				AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			}
		
		if(uri.length()>0)
			requestAd(uri);
		else {
			videoType = VideoType.CONTENT;

			if (nextPos<videoList.size()) {
				// Each content item is reported to AdUtils before it starts, and nextPos moves
				// past it here.
				AdUtils.getInstance().videoPlayed();
				playVideo(nextPos++);
			}
			else {
				finish();
			}
		}
	}
	
	/**
	 * Loads the item at pos into the player, with retryCnt back at 1 and the quarter flags cleared
	 * for it.
	 */
	private void playVideo(int pos){
		curPos = pos;
		retryCnt=1;
		for(int i=0; i<videoProgress.length; i++)
			videoProgress[i]=false;
		News news = videoList.get(pos);
		
		// Banner-ad items play their VAST video as a content ad with sharing off; an item without
		// a video URL is skipped.
		if(news.isAd()){
			showLoading(true);

			// News banner video ad
			String adv = news.getVastAdvVideo();
			videoType = VideoType.AD_BANNER_VDO ;
			if(adv.length()>0){
				vp.playContentAd(adv);
				vp.setShareEnabled(false);
			}else{
				Log.w("SuddenPlus","VideoPage: playVideo(): news banner ad video not available.");
				videoType = VideoType.CONTENT;
				
				if(pos<videoList.size()){
					playNext();
				}else {
					finish();
				}
			}
		}else if(news.hasAv()){
			// After onPause interrupted an ad, the video is handed to onNewsVideo with the whole
			// list and this page closes.
			if (needRestartActivityAfterCompletedAd) {
				needRestartActivityAfterCompletedAd = false;
				onNewsVideo(videoList, pos);
				finish();
			}
			else {
				showLoading(true);
				vp.playContent(news.getAv().getVideo());
				// Theme items add the section id and page id to the internal play log.
				if(news.isTheme(this)){
					LoggingUtils.getInstance().logInternal(this, String.valueOf(news.getIssueId()), "/video/play/"+news.getAv().getId()+"/article/"+news.getArticleId(), String.valueOf(news.getSectionId()), pageInfo.getId());					
				}else{
					LoggingUtils.getInstance().logInternal(this, String.valueOf(news.getIssueId()), "/video/play/"+news.getAv().getId()+"/article/"+news.getArticleId());										
				}
				// Sharing is offered only when the item has a share URL.
				vp.setShareEnabled(news.getShareUrl().length()>0);
			}
		}else{
			// Items with neither an ad nor a video are skipped.
			showLoading(true);
			playNext();
		}
	}
	
	/**
	 * Starts an IMA ad request for the tag; onAdsLoaded, onAdError or the timeout message then
	 * takes over.
	 */
	private void requestAd(String adTag){
		showLoading(true);
		retryCnt = 0;	// Do not retry if ad load fail
		// Create the ad request.
		SimpleAdsRequest request = new SimpleAdsRequest();
		request.setAdTagUrl(adTag);
		request.setAdType(SimpleAdsRequest.AdType.VIDEO);
		// Instantiate the AdsLoader.
		adsLoader = new AdsLoader(this);
		
		// Add listeners for when ads are loaded and for errors.
		adsLoader.addAdErrorListener(this);
		adsLoader.addAdsLoadedListener(this);
		
		// Request the ad. After the ad is loaded, onAdsLoaded() will be called.
		adsLoader.requestAds(request);
		
		// Timeout message 1001 fires after the video timeout unless onAdsLoaded, onAdError,
		// adRequestTimeout or onDestroy removes it first.
		adLoadingTimer.sendEmptyMessageDelayed(1001, AdUtils.getInstance().getVideoTimeout(this));
	}

	/**
	 * Points the VideoPlaza loader at the given category; results come back to
	 * onVideoPlazaLoadedAd or onVideoPlazaLoadingErrorAd.
	 */
	private void requestVideoPlazaAd(String catTag){
		showLoading(true);
		vPlazaLoader.adTag = "android";
		vPlazaLoader.category = catTag;
		vPlazaLoader.requestVideoPlazaAd("hk-nextmedia.videoplaza.tv");
	}

	/**
	 * True unless a category is stored and equals a non-empty catTag. For example, stored "a" with
	 * catTag "a" gives false, while "b" or "" gives true.
	 */
	private Boolean isChangedVideoPlazaCatTagAd(String catTag){
		
		Boolean isChangeCatTagAd = false;
		// =========================
		// Check whether the ad category changed
		// =========================
		
		if ( vPlazaLoader.category != null && catTag.length() != 0) {

			if ( vPlazaLoader.category.contentEquals(catTag) ){	// category not changed, no need to request ad again.
				isChangeCatTagAd = false; 
			}else{	// category changed, ad needs to be requested again.
				isChangeCatTagAd = true;
			}
		}else{
			isChangeCatTagAd = true;
		}
		
		return isChangeCatTagAd;
		
	}
	
	/**
	 * True once an ad has played past the instream timeout; cleared when an ad starts.
	 */
	boolean adFinished;
	
	VideoAdsManager adsManager;
	VideoPlazaAdManager vPlazaManager;
	AdsLoader adsLoader;
	VideoPlazaLoader vPlazaLoader;
	/**
	 * Handles the ad-load timeout message 1001 sent by requestAd: shows a toast and moves on.
	 */
	Handler adLoadingTimer = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Toast.makeText(VideoPage.this, R.string.error_adtimeout, Toast.LENGTH_LONG).show();
			adRequestTimeout();
		}
	};
	Handler unexpectedHandler = new Handler(){
		public void handlerMessage(Message msg) {
			playNext();
		}
	};
	
	private void adRequestTimeout(){
		// If the ad already started playing, the timeout is ignored; otherwise the ad counts as
		// played for the upcoming section and the list advances.
		if(!vp.isPlaying()){
			adLoadingTimer.removeMessages(1001);
			AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			playNext();
		}
	}
	
    @Override
    public void onAdsLoaded(AdsLoader.AdsLoadedEvent adsLoadedEvent) {
    	// The ad arrived in time, so its pending timeout is cancelled.
    	adLoadingTimer.removeMessages(1001);

        // Get the ads manager.
        adsManager = (VideoAdsManager)adsLoadedEvent.getManager();
        adsManager.addAdErrorListener(this);
        adsManager.addAdEventListener(this);
        
        // Call play to start showing the ad.
        adsManager.play(vp);
    }

	@Override
	public void onAdError(AdErrorEvent adErrorEvent) {
		// Errors are ignored while the player is running; otherwise they are handled like a
		// timeout.
		if(!vp.isPlaying()){
			adLoadingTimer.removeMessages(1001);
			AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			playNext();
		}
	}
	
	@Override
	public void onAdEvent(AdsManager.AdEvent adEvent) {
		switch(adEvent.getEventType()){
		case ALL_ADS_COMPLETED:
			break;
		case CLICK:
			// A click on the ad pauses the player.
			vp.pauseVideo();
			break;
		case COMPLETE:
			// A finished ad is recorded for the upcoming section, and playNext runs the ad
			// decision again.
			AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			playNext();
			break;
		case CONTENT_PAUSE_REQUESTED:
			break;
		case CONTENT_RESUME_REQUESTED:
			break;
		case FIRST_QUARTILE:
			break;
		case LOADED:
			break;
		case MIDPOINT:
			break;
		case PAUSED:
			// A pause after the ad has passed the instream timeout counts it as played, without
			// advancing.
			if (adFinished) {
				AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			}
			break;
		case RESUMED:
			break;
		case SKIPPED:
			break;
		case STARTED:
			adFinished = false;
			break;
		case THIRD_QUARTILE:
			break;
		}
	}
	

	@Override
	public void onVideoPlazaLoadedAd(VideoPlazaAdManager adManager) {
		vPlazaManager = adManager;	
		adManager.play(vp);
	}

	@Override
	public void onVideoPlazaLoadingErrorAd(VideoPlazaAdManager adManager) {
		// A VideoPlaza load failure skips the ad and plays the next item directly, without going
		// through the ad decision in playNext.
		videoType = VideoType.CONTENT;
		if (nextPos < videoList.size()) {
			AdUtils.getInstance().videoPlayed();
			playVideo(nextPos++);
		}
		else {
			finish();
		}
	}
	
	@Override
	public void onPlayerEvent(VideoPlazaAdManager.VPEvent evt) {

		switch (evt.getEventType()) {
		case VIDEOCLICKTHRU:
			break;
		case PLAY:
			adFinished = false;
	        break;
		case STOP:	
			// Same handling as the IMA COMPLETE event.
			AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			playNext();
			break;
		case PAUSE:
			if (adFinished) {
				AdUtils.getInstance().adPlayed(nextPos<videoList.size() ? videoList.get(nextPos).getSectionId() : videoList.get(curPos).getSectionId());
			}
			
			break;
		case RESUME:
			break;

		case FREEZE:
			break;
			
		case UNFREEZE:
			break;
			
		case CLICK:
			vp.pauseVideo();
			break;
			
		case MUTE:
			break;
			
		case UNMUTE:
			break;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Shares the item now playing through a system chooser and records the share in analytics
		// with value 0.
		News news = videoList.get(curPos);
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, HtmlTextUtils.parseHtml(news.getShareTitle()));
		shareIntent.putExtra(Intent.EXTRA_TEXT, news.getShareUrl());
		startActivity(Intent.createChooser(shareIntent, "Share via"));

		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
				new HitBuilders.EventBuilder().setCategory("SNS")
			    .setAction("Share Video")
			    .setLabel(HtmlTextUtils.parseHtml(news.getTitle()))
			    .setValue(0)
			    .build()
		);
	}
}
