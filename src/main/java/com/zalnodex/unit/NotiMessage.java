/*
 * Holds one notification: id, text, date, optional image with its size, and optional URL scheme.
 * The setters normalise raw values: content is cut at a "\n#" marker, the literal string "null"
 * becomes a real null for the image and URL scheme, and date text is parsed with a fallback to the
 * time already stored.
 */
package com.zalnodex.unit;

import android.content.Context;
import android.util.Log;

import com.zalnodex.utilities.DateUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class NotiMessage {
	 
	String id ;
	String content;
	Date date;
	String img;
	int imgWidth;
	int imgHeight;
	String urlScheme;
	 
	private static final String classTag = NotiMessage.class.getSimpleName();
	
	/**
	 * Shared by every instance and passed to DateUtils.parseDate2 by getDateformatted.
	 */
	public static SimpleDateFormat dateFmt = new SimpleDateFormat("yyyy-MM-dd", Locale.US); 
	
	public NotiMessage() {
		id = "";
		content = "";
		date = new Date();
		img = null;
		imgWidth = 0;
		imgHeight = 0;
		urlScheme = null;
	}
	
	/**
	 * Does not call this(); a failed date parse leaves the current time, as this() gives.
	 */
	public NotiMessage(String id, String content, String dateString, String img, int width,  int height, String urlScheme) {		
		this.id = id;
		// Fields are assigned directly, so the "\n#" trimming of setContent does not apply here,
		// and neither does the "null" handling of setImg and setUrlScheme.
		this.content = content;
		this.date = new Date();
		setDate(dateString);
		this.img = img;
		this.imgWidth = width;
		this.imgHeight = height;
		this.urlScheme = urlScheme;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		// "Hi\n#tag" splits into two parts and keeps "Hi"; "Hi\n#" drops the trailing empty part,
		// leaves one part, and keeps the whole text.
		String[] strArray = content.split("\n#");
		if (strArray.length == 2) {
			this.content = strArray[0];
		}
		else {
			this.content = content;
		}
	}
	public Date getDate() {
		return date;
	} 

	public String getDateformatted(Context c) {
		return DateUtils.parseDate2(c, date.getTime(), dateFmt);
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	public void setDate(String dateString) { 
		try {
		// Parsed in the default locale and time zone; on ParseException the error is logged and
		// the previous date stays.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
		date  = sdf.parse(dateString);  
		}
		catch(ParseException e) {
			e.printStackTrace();
			Log.e("SuddenPlus", classTag+ ": "+e.toString());
		}
	 
	}
	public String getImg() {
		return img;
	} 
	public void setImg(String img) {
		// The argument must be non-null, since equals is called on it; setUrlScheme has the same
		// rule.
		this.img = img.equals("null") ? null : img;
	}
	public int getImgWidth() {
		return imgWidth;
	}
	
	public void setImgWidth(int imgWidth) {
		this.imgWidth = imgWidth;
	}
	
	public int getImgHeight() {
		return imgHeight;
	}
	
	public void setImgHeight(int imgHeight) {
		this.imgHeight = imgHeight;
	}

	public String getUrlScheme() {
		return urlScheme;
	}
	
	public void setUrlScheme(String urlScheme) {
		this.urlScheme = urlScheme.equals("null") ? null : urlScheme;
	}

	
	@Override
	public String toString() {
		return "id="+id+": "+content+", "+date.toString()+", img="+img+", "+imgWidth+", "+imgHeight+", urlscheme="+urlScheme;
	}
	
}
