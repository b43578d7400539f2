/*
 * Holds one subsection: id, name, background image, related tags, theme, caption, parent section
 * id, an optional ad image and pixel tracking strings. isValid, which Section.addSubSection uses
 * as its filter, needs a positive id and a non-empty name, and isAd treats id -1 as an ad entry.
 */
package com.zalnodex.unit;

import java.io.Serializable;

public class SubSection implements Serializable {
	private static final long serialVersionUID = -8599357259708251960L;
	int subsec_id;
    String subsec_name;
    String bg_img;
    String related_tags;
    int theme;
    String caption;
    
    /**
     * Null until setAd is called; getAd hides that from callers.
     */
    MediaImage ad;
    int sectionId;  //for reference
    
    String pixelChannel;
    String pixelSection;
    String pixelSubSection;
    String pixelSubSubSection;
    String pixelCategory;	
	String pixelNewsType;	    
	String pixelContentType;

    /**
     * A default-constructed subsection fails this, having id -1 and an empty name.
     */
    public boolean isValid() {
        return subsec_id > 0 && subsec_name.length() > 0; 
    }
    
    /**
     * -1 is also the constructor default, so a fresh object counts as an ad until setId changes
     * it.
     */
    public boolean isAd() {
        return subsec_id == -1;
    }
    
    /**
     * Never returns null; with no ad set it returns a new empty MediaImage on each call, so
     * changes to that image are not kept.
     */
    public MediaImage getAd() {
        return ad != null ? ad : new MediaImage();
    }
    
    public void setAd(MediaImage ad) {
         this.ad = ad;
    }
    
    /**
     * ad, sectionId and the pixel fields are not set here and stay null or 0.
     */
    public SubSection() {
        subsec_id = -1;
        subsec_name = "";
        bg_img = "";
        related_tags = "";
        theme = 1;
        caption = "";
    }
    
    @Override
    public String toString() {
        return "SubSection [id=" + subsec_id + ", name=" + subsec_name + "]";
    }
    
    public int getId() {
        return subsec_id;
    }
    public void setId(int id) {
        this.subsec_id = id;
    }
    public String getName() {
        return subsec_name;
    }
    public void setName(String name) {
        this.subsec_name = name;
    }
    public String getBackgroundImage() {
        return bg_img;
    }
    public void setBackgroundImage(String bg_img) {
        this.bg_img = bg_img;
    }
    public String getRelatedTags() {
        return related_tags;
    }
    public void setRelatedTags(String related_tags) {
        this.related_tags = related_tags;
    }
    
    public int getTheme() {
        return theme;
    }
    public void setTheme(int theme) {
        this.theme = theme;
    }
    

    public String getCaption() {
        return caption;
    }
    public void setCaption(String caption) {
        this.caption = caption;
    }
    
    public void setSectionId(int sectionId) {
        this.sectionId = sectionId;
    }
    
    public int getSectionId() {
        return sectionId;
    }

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

	public String getPixelContentType() {
		return pixelContentType;
	}

	public void setPixelContentType(String pixelContentType) {
		this.pixelContentType = pixelContentType;
	}
    
}
