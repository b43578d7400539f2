/*
 * Turns a JSON sub-section listing into News entries and appends them to the list the caller
 * passes in, so that list is shared and is filled in place. parse first reads the whole stream to
 * a string through getStringFromIS and then walks the "items" array. Each item becomes one News
 * with issue id -1 and the constructor's section id, plus a MediaVideo holding the item's
 * background image. Although the class extends the SAX DefaultHandler, parsing goes through
 * org.json.
 */
package com.zalnodex.api;

import com.zalnodex.unit.MediaVideo;
import com.zalnodex.unit.News;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

public class SubSectionListParser extends DefaultHandler{
	private static final String classTag = "SubSectionListParser";
	List<News> list;
	int sectionId;

	public SubSectionListParser(int sectionId, List<News> list){
		this.list = list;
		this.sectionId = sectionId;
	}

	public void parse(InputStream is) throws JSONException, IOException {
		// Malformed JSON throws JSONException; the stream has already been closed by this point.
		JSONObject jData = new JSONObject(getStringFromIS(is));
		JSONArray jItems = jData.optJSONArray("items");
		// A missing or non-array "items" adds nothing and leaves the list as it was.
		if(jItems != null){
			for(int i = 0 ; i < jItems.length() ; i++){
				// If an element is not an object this throws, and the items before it stay in the
				// list.
				JSONObject jSubSection = jItems.getJSONObject(i);
				News news = new News();
				news.setIssueId(-1);
				news.setSectionId(sectionId);
				news.setSubSectionId(jSubSection.optInt("subsec_id", -1));
				// The "theme" value is stored as the article id, and defaults to -1.
				news.setArticleId(jSubSection.optInt("theme", -1));
				news.setTitle(jSubSection.optString("subsec_name", ""));
				news.setFullTitle(jSubSection.optString("caption", ""));
				news.setVideoView(0);
				news.setShareTitle("");
				news.setShareUrl("");
				news.setFbUrl("");	
				
				MediaVideo video = new MediaVideo();
				// The id is the same subsec_id turned into a string, for example 12 gives "12",
				// and a missing key gives "-1".
				video.setId(String.valueOf(jSubSection.optInt("subsec_id", -1)));
				// optString without a default gives "" for a missing key, and the same image fills
				// both sizes.
				video.setImg(jSubSection.optString("bg_img"));
				video.setImgLarge(jSubSection.optString("bg_img"));
				video.setVideo("");
				video.setCaption(jSubSection.optString("caption", ""));
				news.setAv(video);
				
				list.add(news);
			}
		}
	}
	
	public String getStringFromIS(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader( is));
		String inputLine;
		String inputResult = "";
		
		try {
			while((inputLine = in.readLine()) != null) {
			
				// Lines are joined with no separator between them.
				inputResult += inputLine;
			
			}
		} finally {
			// Closing the reader also closes the wrapped stream, even when reading fails.
			in.close();
		}
		return inputResult;
	}
}
