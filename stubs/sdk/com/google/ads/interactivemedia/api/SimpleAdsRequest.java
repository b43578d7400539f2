// Stand-in for Google IMA (SimpleAdsRequest): the ad tag and type of one ads request.
package com.google.ads.interactivemedia.api;

public class SimpleAdsRequest {

	public enum AdType {
		VIDEO
	}

	private String adTagUrl;
	private AdType adType;

	public void setAdTagUrl(String adTagUrl) {
		this.adTagUrl = adTagUrl;
	}

	public String getAdTagUrl() {
		return adTagUrl;
	}

	/**
	 * The ad type is kept but never read.
	 */
	public void setAdType(AdType adType) {
		this.adType = adType;
	}
}
