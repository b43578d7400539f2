/*
 * Groups parsed VAST ad values: id, title and impression at top level, with optional video and
 * banner parts. Both parts start null, and each create method builds its part only when absent, so
 * an existing part is kept.
 */
package com.zalnodex.unit;

// vast for ADV Advanced (video, banner)
public class VastVideoBannerInfo {
    
    public String adId = "";
    public String adTitle = "";
    public String impression = "";
    public AdVideoInfo videoInfo = null;
    public AdBannerInfo bannerInfo = null;

    
    /**
     * Inner, not static, so each instance belongs to an enclosing object.
     */
    public class AdVideoInfo
    {
        public String video = "";
        public String duration = ""; 
        public String clickThrough = "";
        public String trackingStart = "";
    }

    public class AdBannerInfo {
        public int width = 0;
        public int height = 0;
        public String img = "";
        public String trackingEvent = "";
        public String nonLinearClickThrough = "";
    }

    public void createAdVideoInfo() {
        if (videoInfo == null) {
            videoInfo = new AdVideoInfo();
        }
    }
    
    public void createAdBannerInfo() {
        if (bannerInfo == null) {
            bannerInfo = new AdBannerInfo();
        }
    }
 }
