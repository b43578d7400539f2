/*
 * Holds one menu section: id, display and URL names, theme, menu group, background and highlight
 * colours, a default flag, a URL, pixel tracking strings and its subsections. addSubSection admits
 * only subsections whose isValid holds, while setSubSectionList replaces the contents with the
 * elements of another list. isValid needs a positive id and a non-empty name, which the
 * no-argument defaults of -1 and "" fail.
 */
package com.zalnodex.unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Section implements Serializable{
	private static final long serialVersionUID = -3589380088223163683L;

	int id;
    String name;
    String urlName;
    int theme;
    int groupId; // menu group id, if any
    int bg_color;
    int high_color;
    boolean defaultSection; // indicate default section 
    
    List<SubSection> subSectionList;
    
    String url;

    String pixelChannel;
    String pixelSection;
    String pixelSubSection;
    String pixelSubSubSection;
    String pixelCategory;	
	String pixelNewsType;	    
	String pixelContentType;
    
    /**
     * urlName, url, the colours and the pixel fields are left at Java defaults: null strings and
     * zero ints.
     */
    public Section() {
        id = -1;
        name = "";
        theme = 1;
        groupId = -1; 
    	defaultSection = false;
    	subSectionList = new ArrayList<SubSection>();
    }


    /**
     * name must be non-null, which the two-argument constructor does not ensure.
     */
    public boolean isValid() {
        return id > 0 && name.length() > 0;
    }
	
	@Override
    public String toString() {
        return "Section [id=" + id + ", name=" + name + "]";
    }
    /**
     * Does not call this(), so theme and groupId are 0 and subSectionList is null; callers of
     * addSubSection and getSubSectionList then meet a null list until setSubSectionList creates
     * one.
     */
    public Section(int id, String name) {
        this.id = id;
        this.name = name;
        
    }
    
    
    public int getId() {
        return id;
    }
    public void setId(int id) {
        this.id = id;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getUrlName() {
        return urlName;
    }
    public void setUrlName(String urlName) {
        this.urlName = urlName;
    }    
    
    public int getTheme() {
        return theme;
    }
     public void setTheme(int theme) {
        this.theme = theme;
    }     
    public int getGroupId() {
        return groupId;
    }
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }

	 public boolean isDefaultSection(){
		 		return defaultSection;
	 }
 	public void setDefaultSection(boolean defaultSection){ 
 		this.defaultSection = defaultSection;
 	}

    public int getBg_color() {
        return bg_color;
    }
    public void setBg_color(int bg_color) {
        this.bg_color = bg_color;
    } 
    public int getHigh_color() {
        return high_color;
    }
    public void setHigh_color(int high_color) {
        this.high_color = high_color;
    }
     public String getUrl() {
        return url;
    }
    public void setUrl(String url) {
        this.url = url;
    } 
    public List<SubSection> getSubSectionList() {
        return subSectionList;
    }

    /**
     * Invalid subsections are skipped without notice; see SubSection.isValid.
     */
    public void addSubSection(SubSection sub) {
        if (sub.isValid()) {
           subSectionList.add(sub);	
        }
    }
    
    public void setSubSectionList(List<SubSection> list) {
        // The section's own list already holds these, and clearing it would lose them.
        if (list == subSectionList)
            return;
        // A null list occurs after the two-argument constructor and is replaced by a new one here.
        if (subSectionList == null) {
            subSectionList = new ArrayList<SubSection>();
        }
        else {
            subSectionList.clear();
        }
        // Copies element references one by one, so later changes to the argument list do not reach
        // this section's list, though the SubSection objects are shared.
        for (int i = 0; i < list.size(); i++) {
            subSectionList.add(list.get(i));
        }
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
