/*
 * Carries one feed entry, either an article or a sentinel entry marked by a negative article id,
 * with its ids, titles, epoch-millisecond dates, counters, share strings and lists of images,
 * videos, intro images, content blocks and related entries. For VAST ad entries the paired Vast
 * getters and setters reuse ordinary fields such as title, fullTitle, fbUrl, intro, shareUrl and
 * allSectionId, each guarded by the article id, so setArticleId must run before them.
 * checkLayoutType downgrades the list layout when media is missing, and calibrate folds the intro
 * text and intro images into the first block and then empties them.
 */
package com.zalnodex.unit;

import android.content.Context;

import com.zalnodex.config.Constants;
import com.zalnodex.config.Enumeration.ListLayout;
import com.zalnodex.config.Enumeration.MenuId;
import com.zalnodex.data.AppParams;
import com.zalnodex.db.DbSection;
import com.zalnodex.utilities.DateUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class News implements Serializable {
	private static final long serialVersionUID = 6391639926730504069L;

	/**
	 * Sentinel article ids: isAd accepts the first three and isUrlScheme the last, and since all
	 * are negative, isNews is false for each of them.
	 */
	public static final int AD_GENERAL 			= -1;
	public static final int AD_VAST_ADVERTORIAL = -3;
	public static final int AD_VAST_BANNER 		= -4;
	public static final int URL_SCHEME        	= -5;
	
	/**
	 * Shared by every instance; ddf and wdf are handed to DateUtils.parseDate, while tdf formats
	 * directly in the device's default time zone.
	 */
	public static SimpleDateFormat ddf =new  SimpleDateFormat("yyyy-MM-dd", Locale.US);// for long date
	public static SimpleDateFormat tdf =new  SimpleDateFormat("MM.dd HH:mm", Locale.US);// for long time
	public static SimpleDateFormat wdf =new  SimpleDateFormat("EEEE", Locale.CHINESE);// for week day
	
	int issueId;
	int sectionId;
	int subSectionId;
	long articleId;
	String title;
	String fullTitle;
	int issueNo;
	String allSectionId;
	long publishDate; // milliseconds form epoch time
	/**
	 * Zero means never updated, in which case getLastUpdateDate reports publishDate instead.
	 */
	long lastUpdateDate; // milliseconds form epoch time
	int videoView;
	int postView;
	int fbLike;
	int fbComment;
	String fbUrl;
	String urlscheme;
	String shareTitle;
	String shareUrl;
	/**
	 * Starts as List and may be rewritten by checkLayoutType.
	 */
	ListLayout layout;
	List<MediaImage> images;
	List<MediaVideo> videos;
	String intro;
	/**
	 * Null means no video; hasAv tests this, and it decides which branch calibrate takes.
	 */
	MediaVideo av;
	/**
	 * Emptied by calibrate after its images move into the first block.
	 */
	List<MediaImage> introList;
	List<MediaBlock> blockList;
	List<News> relatedList;
	
	String pixelChannel;
	String pixelSection;
	String pixelSubSection;
	String pixelSubSubSection;
	String pixelCategory;	
	String pixelNewsType;	
	
    public String getUrlscheme() {
		return urlscheme;
	}

	public void setUrlscheme(String urlscheme) {
		this.urlscheme = urlscheme;
	}

	/**
	 * Strings start empty and lists start empty but non-null, so getters can call isEmpty, length
	 * and size without null checks; the pixel fields alone stay null.
	 */
	public News() {
	    issueId = 0;
	    sectionId = 0;
	    subSectionId = 0;
	    articleId = 0;
	    title = "";
	    fullTitle = "";
	    issueNo = 0;
	    allSectionId = "";
	    publishDate = 0;
	    lastUpdateDate = 0;
	    videoView = 0;
	    postView = 0;
	    fbLike = 0;
	    fbComment = 0;
	    fbUrl = "";
	    urlscheme = "";
	    shareTitle = "";
	    shareUrl = "";
	    layout = ListLayout.List;
	    images = new ArrayList<MediaImage>();
	    videos = new ArrayList<MediaVideo>();
	    intro = "";
	    av = null;
        introList = new ArrayList<MediaImage>();
	    blockList = new ArrayList<MediaBlock>();
	    relatedList = new ArrayList<News>();
	}
	
	/**
	 * Copies only the ids, the raw title and the image and video entries; every other field keeps
	 * the no-argument defaults. The lists are new, but they hold the same element objects as the
	 * source.
	 */
	public News(News source) {
	    this();
	    issueId = source.issueId;
        sectionId = source.sectionId;
        subSectionId = source.subSectionId;
        articleId = source.articleId;
        title = source.title;
        images.addAll(source.images);
        videos.addAll(source.videos);	    
	}

	/**
	 * Only ever clears fbUrl for a blacklisted columnist; for any other columnist it leaves the
	 * current value as it is.
	 */
	public void setFbFeatureEnabled(Context c, int columnistId) {
        if (AppParams.getInstance().isInFbCommentBlacklist(c, columnistId)) {
            fbUrl = "";
        }
	}
	
	/**
	 * The checks run in order, so one call can step down twice: a Gallery entry with 0 images
	 * becomes List, then Text, while one with 2 images becomes List and stays there.
	 */
	public void checkLayoutType() {
        if (getLayout() == ListLayout.Gallery && images.size() < 3) {
            // force change gallery to list
            setLayout(ListLayout.List);
        }
        if ((getLayout() == ListLayout.List || getLayout() == ListLayout.Block) && !hasImage()) {
            // force change list to text
            setLayout(ListLayout.Text);
        }
	}
	
	/*
	 * merge into 1st block list by layout render
	 * 		1. block0 header is same to news title
	 * 		2. block0 includes intro and images
	 */
	public void calibrate() {
        // 1. modify header
        if (!blockList.isEmpty() && blockList.get(0).getHeader().equals(getTitle())) {
            // Compares against getTitle, which falls back to fullTitle when title is empty; this
            // step sees the original first block, before any merge below puts a block in front.
            blockList.get(0).setHeader("");
        }

        // 2. merge into 1st block list
        if (hasAv() && intro.length() == 0) {
            // remark, put video to display
            if (blockList.isEmpty()) {
                // With a video and no intro text, intro images go in front of the first block's
                // photos instead of forming a new block, so an empty block is made when none
                // exists.
                blockList.add(new MediaBlock());
            }
            blockList.get(0).photoList.addAll(0, introList);
        }
        else {
            // Otherwise a new block carrying the intro text and intro images is inserted at index
            // 0, shifting every existing block down, even when both are empty.
            MediaBlock block = new MediaBlock();
            block.setContent(intro);
            block.getPhotoList().addAll(introList);
            blockList.add(0, block);
        }
        // Clearing both means a second call without a video finds empty intro data and still
        // inserts another empty leading block.
        intro = "";
        introList.clear();
	}
	
	public boolean hasAv() {
        return av != null;
    }
    
    public boolean hasVideo() {
        return (videos.size() > 0);
    }
    
    public boolean hasImage() {
        return (images.size()> 0);
    }

    /**
     * A video's size wins over any image; with neither, the height is 0.
     */
    public int getCoverHeight(int viewWidth) {
        int imgHeight = 0;

        if (hasVideo()) {
            imgHeight = videos.get(0).getHeight(viewWidth);
        }
        else if (hasImage()) {
            imgHeight = images.get(0).getHeight(viewWidth);
        }
        return imgHeight;
    }    

    /**
     * Same video preference as getCoverHeight; only the image branch uses the single-column
     * height.
     */
    public int getCoverHeightSingle(int viewWidth) {
        int imgHeight = 0;

        if (hasVideo()) {
            imgHeight = videos.get(0).getHeight(viewWidth);
        }
        else if (hasImage()) {
            imgHeight = images.get(0).getHeight_single(viewWidth);
        }
        return imgHeight;
    }    

    /**
     * Same video preference; only the image branch uses the large height.
     */
    public int getCoverHeightLarge(int viewWidth) {
        int imgHeight = 0;

        if (hasVideo()) {
            imgHeight = videos.get(0).getHeight(viewWidth);
        }
        else if (hasImage()) {
            imgHeight = images.get(0).getHeight_large(viewWidth);
        }
        return imgHeight;
    }
    
    /**
     * Returns the first video's image when there is a video, else the first image's, else an empty
     * string.
     */
    public String getCoverUrl() {
        String url = "";
        
        if (hasVideo()) {
            url = videos.get(0).getImg();
        }
        else if (hasImage()){
            url = images.get(0).getImg();
        }
        return url;
    }
    
    public String getCoverUrlLarge() {
        String url = "";
        
        if (hasVideo()) {
            url = videos.get(0).getImgLarge();
        }
        else if (hasImage()){
            url = images.get(0).getImgLarge();
        }
        return url;
    }
    
    /**
     * An index at or past the list size gives an empty string; the index must not be negative.
     */
    public String getGalleryUrl(int index) {
        String url = "";

        if (images.size() > index) {
            url = images.get(index).getImgCropped();
        }
        return url;
    }
        
    /**
     * Prefers the av video's image and otherwise falls back to the cover URL, which may itself be
     * empty.
     */
    public String getAvImg() {
        if (av != null) {
            return av.getImg();
        }
        else
            return getCoverUrl();
    }
    
    
	public boolean isNews() {
		return articleId > 0;
	}
	
	/**
	 * URL_SCHEME is not counted here, so such an entry is neither news nor ad.
	 */
	public boolean isAd() {
		return articleId == AD_GENERAL || articleId == AD_VAST_ADVERTORIAL || articleId == AD_VAST_BANNER;
	}

	/**
	 * addRelatedList keeps only entries that pass this check.
	 */
	public boolean isValid() {
	    return issueId > 0 && sectionId > 0 && articleId > 0;
	}
	
	public boolean isRealTime(Context c) {
		return DbSection.isParent(c, MenuId.RealTime.toInt(), getSectionId()) ;
	}

	public boolean isTheme(Context c) {
		return DbSection.isParent(c, MenuId.Theme.toInt(), getSectionId()) ;
	}

	/**
	 * True when either the section or the subsection is the supplement section itself or has it as
	 * its parent.
	 */
	public boolean isSupplement(Context c) {
		// The two id comparisons short-circuit before either section-table lookup runs.
		return
				(getSectionId() == Constants.SECTION_SUPPLEMENT)
						|| (getSubSectionId() == Constants.SECTION_SUPPLEMENT)
						|| DbSection.isParent(c, Constants.SECTION_SUPPLEMENT, getSectionId())
						|| DbSection.isParent(c, Constants.SECTION_SUPPLEMENT, getSubSectionId()) ;
	}
	
    /**
     * Uses the first image as the ad creative and never returns null, giving a new empty
     * MediaImage when there are no images.
     */
    public MediaImage getAd() {
        return hasImage() ? images.get(0) : new MediaImage();
    }
    
    /**
     * Strict comparison: an unset lastUpdateDate of 0 with any non-negative publishDate gives
     * false.
     */
    public boolean hasUpdate() {
    	return lastUpdateDate > publishDate;
    }

	public long getPublishDate() {
		return publishDate;
	}

	public String getPublishDate(Context c) {
		return DateUtils.parseDate(c, publishDate, ddf);
	}
	
	/**
	 * The Context is not used; tdf formats the raw time directly instead of going through
	 * DateUtils.
	 */
	public String getPublishDateTime(Context c) {
		return tdf.format(new Date(publishDate));
	}
	
    public String getPublishDateWeek(Context c) {
        return DateUtils.parseDate(c, publishDate, wdf);
    }
	
	public void setPublishDate(long publishDate) {
		this.publishDate = publishDate;
	}
	
	public long getLastUpdateDate() {
		// For example, lastUpdateDate 0 and publishDate 5000 return 5000.
		return lastUpdateDate == 0 ? publishDate : lastUpdateDate;
	}
	
	public String getLastUpdateDate(Context c) {
	    return DateUtils.parseDate(c, getLastUpdateDate(), ddf);
	}
	
	public String getLastUpdateDateTime(Context c) {
		return tdf.format(new Date(getLastUpdateDate()));
	}
	
	public void setLastUpdateDate(long lastUpdateDate) {
		this.lastUpdateDate = lastUpdateDate;
	}

	public int getIssueId() {
		return issueId;
	}

	public void setIssueId(int issueId) {
		this.issueId = issueId;
	}

	public int getSectionId() {
		return sectionId;
	}

	public void setSectionId(int sectionId) {
		this.sectionId = sectionId;
	}

	public int getSubSectionId() {
		return subSectionId;
	}

	public void setSubSectionId(int subSectionId) {
		this.subSectionId = subSectionId;
	}

	public long getArticleId() {
		return articleId;
	}

	public void setArticleId(long articleId) {
		this.articleId = articleId;
	}

	public String getTitle() {
		// An empty title falls back to fullTitle, which also affects the Vast getters that read
		// the title slot.
		return title.isEmpty() ? fullTitle : title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getFullTitle() {
		return fullTitle;
	}

	public void setFullTitle(String fullTitle) {
		this.fullTitle = fullTitle;
	}

	public int getIssueNo() {
		return issueNo;
	}

	public void setIssueNo(int issueNo) {
		this.issueNo = issueNo;
	}
	
	public String getAllSectionId() {
		return allSectionId;
	}

	public void setAllSectionId(String allSectionId) {
		this.allSectionId = allSectionId;
	}
	
	public int getVideoView() {
		return videoView;
	}

	public void setVideoView(int videoView) {
		this.videoView = videoView;
	}
	
	public int getPostView() {
		return postView;
	}

	public void setPostView(int postView) {
		this.postView = postView;
	}
	
	public int getFbLike() {
		return fbLike;
	}

	public void setFbLike(int fbLike) {
		this.fbLike = fbLike;
	}

	public int getFbComment() {
		return fbComment;
	}

	public void setFbComment(int fbComment) {
		this.fbComment = fbComment;
	}

	/**
	 * Invalid images are dropped silently; the video, intro, block and related adders follow the
	 * same rule.
	 */
	public void addImage(MediaImage image) {
	    if (image.isValid()) {
	        images.add(image);
	    }
		
	}

	public List<MediaVideo> getVideos() {
		return videos;
	}

	public void addVideo(MediaVideo video) {
	    if (video.isValid()) {
	        videos.add(video);
	    }
		
	}

	public ListLayout getLayout() {
		return layout;
	}

	public void setLayout(ListLayout layout) {
		this.layout = layout;
	}

	public String getFbUrl() {
		return fbUrl;
	}

	public void setFbUrl(String fbUrl) {
		this.fbUrl = fbUrl;
	}

	public String getShareTitle() {
		// Falls back to fullTitle, not to getTitle, when no share title was set.
		return shareTitle.isEmpty() ? fullTitle : shareTitle;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}
	
    public String getIntro() {
        return intro;
    }
    
    public void setIntro(String intro) {
        this.intro = intro;
    }

    public MediaVideo getAv() {
        return av;
    }
    
    public void setAv(MediaVideo av) {
        this.av = av;
    }

    public List<MediaImage> getIntroList() {
        return introList;
    }
    
    public void addIntroList(MediaImage intro) {
       if (intro.isValid()) { 
           introList.add(intro);
       }
    }

    public List<MediaBlock> getBlockList() {
        return blockList;
    }
    
    public void addBlockList(MediaBlock mediaBlock) {
       if (mediaBlock.isValid()) { 
           blockList.add(mediaBlock);
       }
    }

    public List<News> getRelatedList() {
        return relatedList;
    }
    
    public void addRelatedList(News related) {
        if (related.isValid()) { 
            relatedList.add(related);
        }
    }
    
    
    /**
     * Stored in allSectionId only when the article id is already an ad id; if called before
     * setArticleId gives one, the value is dropped.
     */
    public void setVastImpression(String impression) {
        if (isAd()) {
           setAllSectionId(impression);
        } 
    }
	    
    public String getVastImpression() {
        return isAd() ? getAllSectionId() : "";
    }

    /**
     * Advertorial entries keep banner tracking in title, video start tracking in fullTitle, the
     * video in fbUrl, the click-through in intro and the image in shareUrl.
     */
    public void setVastAdvBannerTracking(String tracking) {
        if (articleId == AD_VAST_ADVERTORIAL){
           setTitle(tracking);
        }
    }
	    
    /**
     * Reads through getTitle, so with no banner tracking set it returns the fullTitle slot, which
     * advertorials use for video start tracking.
     */
    public String getVastAdvBannerTracking() {
        return articleId == AD_VAST_ADVERTORIAL ? getTitle() : "";
    }

    public void setVastAdvVideoTrackingStart(String tracking) {
       if (articleId == AD_VAST_ADVERTORIAL){
           setFullTitle(tracking);
       }
    }
    
    public String getVastAdvVideoTrackingStart() {
        return articleId == AD_VAST_ADVERTORIAL ? getFullTitle() : "";
    }

    public void setVastAdvVideo(String video) {
        if (articleId == AD_VAST_ADVERTORIAL){
           setFbUrl(video);
        }
    }
     
    public String getVastAdvVideo() {
        return articleId == AD_VAST_ADVERTORIAL ? getFbUrl() : "";
    }
    
    public void setVastAdvVideoClickThrough(String clickThrough) {
        if (articleId == AD_VAST_ADVERTORIAL){
           setIntro(clickThrough);
        }
    }
     
    public String getVastAdvVideoClickThrough() {
        return articleId == AD_VAST_ADVERTORIAL ? getIntro() : "";
    }

    /**
     * Shared by advertorials and banners, both of which store the image in shareUrl.
     */
    public void setVastBannerImage(String image) {
        if (articleId == AD_VAST_ADVERTORIAL || articleId == AD_VAST_BANNER){
           setShareUrl(image);
        }
    }

    public String getVastBannerImage() {
        return articleId == AD_VAST_ADVERTORIAL || articleId == AD_VAST_BANNER ? getShareUrl() : "";
    }
    
    /**
     * Banner entries reuse title for their click-through, the same slot advertorials use for
     * banner tracking; only the article id tells them apart.
     */
    public void setVastBannerClickThrough(String clickThrough) {
        if (articleId == AD_VAST_BANNER){
           setTitle(clickThrough);
        }
    }

    public String getVastBannerClickThrough() {
        return articleId == AD_VAST_BANNER ? getTitle() : "";
    }
    
    public boolean isUrlScheme() {
        return articleId == URL_SCHEME;
    }
    
	/**
	 * Pixel fields have no default and stay null until set.
	 */
	public String getPixelChannel() {
		return pixelChannel;
	}

	public void setPixelChannel(String pixelChannel) {
		this.pixelChannel = pixelChannel;
	}

	public String getPixelSection() {
		return pixelSection;
	}

	public void setPixelSection(String pixelSection) {
		this.pixelSection = pixelSection;
	}

	public String getPixelSubSection() {
		return pixelSubSection;
	}

	public void setPixelSubSection(String pixelSubSection) {
		this.pixelSubSection = pixelSubSection;
	}

	public String getPixelSubSubSection() {
		return pixelSubSubSection;
	}

	public void setPixelSubSubSection(String pixelSubSubSection) {
		this.pixelSubSubSection = pixelSubSubSection;
	}

	public String getPixelCategory() {
		return pixelCategory;
	}

	public void setPixelCategory(String pixelCategory) {
		this.pixelCategory = pixelCategory;
	}

	public String getPixelNewsType() {
		return pixelNewsType;
	}

	public void setPixelNewsType(String pixelNewsType) {
		this.pixelNewsType = pixelNewsType;
	}
	
}
