package com.zalnodex.unit;

import java.io.Serializable;

public class MediaVideo implements Serializable {
	private static final long serialVersionUID = 2840391740526513374L;

	String id = "";
	String caption = "";

	String img = "";
	String imgLarge = "";

	String video = "";

	/**
	 * Defaults to a 16:9 ratio until real dimensions are set.
	 */
	int width = 16, height = 9;

	@Override
	public String toString() {
		return "MediaVideo [id=" + id + ", caption=" + caption + ", img=" + img + ", imgLarge=" + imgLarge + ", video=" + video + ", width=" + width + ", height=" + height + "]";
	}

	public MediaVideo() {
	}

	/**
	 * True when there is a video URL to play.
	 */
	public boolean isValid() {
		return video != null && video.length() > 0;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCaption() {
		return caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getImg() {
		return img;
	}

	public void setImg(String img) {
		this.img = img;
	}

	public String getImgLarge() {
		if (imgLarge != null && imgLarge.length() > 0){
			return imgLarge;
		}

		// fall back to the regular image
		return getImg();
	}

	public void setImgLarge(String imgLarge) {
		this.imgLarge = imgLarge;
	}

	public String getVideo() {
		return video;
	}

	public void setVideo(String video) {
		this.video = video;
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
	 * Scales the stored ratio to a target width, as MediaImage.getHeight(int) does.
	 */
	public int getHeight(int width) {
		return height * width / this.width;
	}

}
