/*
 * Serializable image record with up to three URLs and three width/height pairs. The URL getters
 * fall back from large to regular to cropped. Each pair serves as an aspect ratio for scaling a
 * height to a given width.
 */
package com.zalnodex.unit;

import java.io.Serializable;

public class MediaImage implements Serializable {
	private static final long serialVersionUID = 6470156112133862999L;
	
	/**
	 * Unlike the URL fields, caption starts out null.
	 */
	String caption;

	String img = "";
	String imgLarge = "";

	String imgCropped = "";

	/**
	 * Every pair defaults to a 16:9 ratio, so scaling gives sensible heights before real sizes are
	 * set.
	 */
	int width = 16, height = 9;
	int width_single = 16, height_single = 9;
	int width_large = 16, height_large = 9;

	@Override
	public String toString() {
		return "MediaImage [caption=" + caption + ", img=" + img + ", imgCropped=" + imgCropped + ", imgLarge=" + imgLarge + ", width=" + width + ", height=" + height + ", width_single=" + width_single + ", height_single=" + height_single + ", width_large=" + width_large + ", height_large=" + height_large + "]";
	}

	public MediaImage() {
	}
	
	public MediaImage(String img) {
		this();
		this.img = img;
	}
	
	public MediaImage(String img, int width, int height) {
		this(img);
		this.width = width;
		this.height = height;
	}

	public boolean isValid() {
		// Valid when any of the three URLs is non-empty, because getImgLarge falls through to
		// getImg and then to getImgCropped. For example, a record with only imgCropped set still
		// passes.
		return getImgLarge().length() > 0;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}


	public String getImgLarge() {
		if (imgLarge != null && imgLarge.length() > 0){
			return imgLarge;
		}

		// fall back to the regular image
		return getImg();
	}

	public String getImgCropped() {
		return imgCropped;
	}

	public void setImgCropped(String imgCropped) {
		this.imgCropped = imgCropped;	
	}
	
	public void setImgLarge(String largeURL) {
		imgLarge = largeURL;
	}

	public String getImg() {
		if (img != null && img.length() > 0){
			return img;
		}
		// fall back to the cropped image
		return getImgCropped();
	}

	public void setImg(String img) {
		this.img = img;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * Scales the stored height by width/this.width, multiplying first so integer division
	 * truncates only once. 9 * 320 / 16 = 180, and 9 * 100 / 16 = 56. A stored width of zero
	 * throws ArithmeticException.
	 */
	public int getHeight(int width) {
		return height * width / this.width;
	}

	public int getWidth_single() {
		return width_single;
	}

	public void setWidth_single(int width_single) {
		this.width_single = width_single;
	}

	public int getHeight_single() {
		return height_single;
	}

	public void setHeight_single(int height_single) {
		this.height_single = height_single;
	}

	/**
	 * Same scaling, using the single pair.
	 */
	public int getHeight_single(int width) {
		return height_single * width / width_single;
	}

	public int getWidth_large() {
		return width_large;
	}

	public void setWidth_large(int width_large) {
		this.width_large = width_large;
	}

	public int getHeight_large() {
		return height_large;
	}

	public void setHeight_large(int height_large) {
		this.height_large = height_large;
	}

	/**
	 * Same scaling, using the large pair.
	 */
	public int getHeight_large(int width) {
		return height_large * width / width_large;
	}

}
