/*
 * Serializable content block made of a header, body text and a list of images, all non-null and
 * empty by default.
 */
package com.zalnodex.unit;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MediaBlock implements Serializable {
	private static final long serialVersionUID = 6198424100275411515L;
	
	String header = "";
	String content = "";
	List<MediaImage> photoList = new ArrayList<MediaImage>();
	
	@Override
	public String toString() {
		return "MediaBlock [header=" + header + ", content=" + content + ", photoList=" + photoList + "]";
	}

	/**
	 * True when at least one part has content, so a block holding only a photo still counts.
	 */
	public boolean isValid() {
		if (header.length() > 0 || content.length() > 0 || photoList.size() > 0) {
			return true;
		}
		
		return false;
	}

	public String getHeader() {
		return header;
	}

	public void setHeader(String header) {
		this.header = header;
	}
	
	public String getContent() {
		return content;
	}
	
	public void setContent(String content) {
		this.content = content;
	}
	
	public List<MediaImage> getPhotoList() {
		return photoList;
	}
	
	/**
	 * Images that fail isValid, meaning they have no usable URL after fallbacks, are dropped
	 * without notice. photo must not be null.
	 */
	public void addPhotoList(MediaImage photo) {
		if(photo.isValid()) {
			photoList.add(photo);
		}
	}
}
