/*
 * Requests VideoPlaza ads for the category and adTag fields, which must be set along with both
 * listeners before requestVideoPlazaAd, then walks the returned list to find one playable ad. A
 * "spot_standard" ad ends the walk: it goes to the loader listener and its impression is tracked.
 * "inventory" ads are tracked as impressions and skipped, and any other type is reported as an
 * error and skipped. Running out of ads reports an error with null.
 */
package com.zalnodex.nextmagazine.hk.videoplaza;

import android.widget.VideoView;

import java.io.Serializable;
import java.util.Iterator;
import java.util.List;

import se.videoplaza.kit.adrequestor.AdRequestor;
import se.videoplaza.kit.adrequestor.AdRequestorSettings;
import se.videoplaza.kit.adrequestor.ContentMetadata;
import se.videoplaza.kit.adrequestor.RequestSettings;
import se.videoplaza.kit.model.Ad;

public class VideoPlazaLoader implements AdRequestor.AdRequestListener, AdRequestor.OnInfoListener, Serializable {

	private VideoPlazaLoaderEvent videoPlazaLoaderEvent;
	private VideoPlazaPlayerEvent videoPlazaPlayerEvent;
	private AdRequestor requestor;
	
	public String category;
	public String adTag;
	private Iterator<Ad> slot;
	
	public VideoView videoView;

	public VideoPlazaLoader() 
	{
	}

	public void addVideoPlazaLoaderEvent(VideoPlazaLoaderEvent event) 
	{
        this.videoPlazaLoaderEvent = event;
	}
	
	public void addVideoPlazaPlayerEvent(VideoPlazaPlayerEvent event) 
	{
		this.videoPlazaPlayerEvent = event;
	}	
	
 	public void requestVideoPlazaAd(String vpHost)
	{
		AdRequestorSettings settings = new AdRequestorSettings();
		settings.setPersistentId("");

		// Create a requestor with the given host and settings
		this.requestor = new AdRequestor(vpHost, settings);
		this.requestor.setOnInfoListener(this);
		RequestSettings requestSettings = new RequestSettings();
		requestSettings.addInsertionPointType("p");
		this.requestor.requestAds(this.getContentMetadataFromCMS(), requestSettings, this);

	}
	
	@Override
    public void onInfo(String key, String value) {
    }

    @Override
    public void onComplete(List<Ad> ads) {
    	// An empty list reaches the null error callback at once.
    	this.slot = ads.iterator();
    	this.nextAd();
    }
    
    /**
     * Recurses once per skipped ad, e.g. for [inventory, spot_standard, other] it tracks the
     * inventory impression, delivers the standard spot, and never looks at the third ad.
     */
    private void nextAd() 
    {
    	if (this.slot.hasNext()) 
    	{
    		Ad ad = this.slot.next();
    		VideoPlazaAdManager vpAd = new VideoPlazaAdManager(ad);
			// Every manager gets the loader's player listener, so that listener must be added
			// before the request completes.
			vpAd.addPlayerEvent(this.videoPlazaPlayerEvent);

    		if (ad.getType().equals("spot_standard"))
    		{
    			if (this.videoPlazaLoaderEvent != null)
    			{
    				this.videoPlazaLoaderEvent.onVideoPlazaLoadedAd(vpAd);				
    			}    			
    			
    			vpAd.trackSendOnVideoLoaded();
    			   			
    		}
    		else if (ad.getType().equals("inventory"))
    		{
    			vpAd.trackSendOnEventImpression();

    			this.nextAd();
    		}
    		else 
    		{
    			this.videoPlazaLoaderEvent.onVideoPlazaLoadingErrorAd(vpAd);
    			
    			vpAd.trackSendOnReportError();
    			
    			this.nextAd();
    		}
    	}
    	else
    	{
    		this.videoPlazaLoaderEvent.onVideoPlazaLoadingErrorAd(null);
    	}
    }
    
    private ContentMetadata getContentMetadataFromCMS() {
    	ContentMetadata metadata = new ContentMetadata();

    	metadata.setCategory(this.category);
    	metadata.setContentForm("short_form");
    	metadata.addTag(this.adTag);
    	return metadata;
    }
}
