/*
 * Turns a JSON video listing into News entries and appends them to the list the caller passes in.
 * parse reads the whole stream with getStringFromIS, then maps each object in "items", using
 * mostly upper-case keys, onto a News and its MediaVideo. A non-empty "urlscheme" replaces the
 * article id with News.URL_SCHEME. Items added before a failing element stay in the list.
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

public class VideoListParser extends DefaultHandler{
	private static final String classTag = "VideoListParser";
	List<News> list;
	int sectionId;

	public VideoListParser(int sectionId, List<News> list){
		this.list = list;
		this.sectionId = sectionId;
	}

	public void parse(InputStream is) throws JSONException, IOException {
		// Malformed JSON throws JSONException after the stream has been closed.
		JSONObject jData = new JSONObject(getStringFromIS(is));
		JSONArray jItems = jData.optJSONArray("items");
		// If "items" is missing or is not an array, the list is left unchanged.
		if(jItems != null){
			for(int i = 0 ; i < jItems.length() ; i++){
				JSONObject jNews = jItems.getJSONObject(i);
				News news = new News();
				news.setIssueId(jNews.optInt("ISSUE_ID", -1));
				news.setSectionId(sectionId);
				news.setSubSectionId(jNews.optInt("SUB_SECTION_ID", -1));
				// Read as a long, unlike the int ids around it, and defaults to -1.
				news.setArticleId(jNews.optLong("ARTICLE_ID", -1));
				// CAPTION becomes the short title and TITLE becomes the full title.
				news.setTitle(jNews.optString("CAPTION"));
				news.setFullTitle(jNews.optString("TITLE"));
				news.setVideoView(jNews.optInt("VIDEO_VIEW", 0));
				news.setShareTitle(jNews.optString("SUB_TITLE"));
				news.setShareUrl(jNews.optString("sns_url"));
				// sns_url fills both the share URL and the Facebook URL.
				news.setFbUrl(jNews.optString("sns_url"));	
				news.setUrlscheme(jNews.optString("urlscheme"));
				// A non-empty urlscheme overrides the article id read above. For example,
				// ARTICLE_ID 123 with urlscheme "x" ends with the article id set to URL_SCHEME.
				if(jNews.optString("urlscheme").length() > 0){
					news.setArticleId(News.URL_SCHEME);
				}
				
				MediaVideo video = new MediaVideo();
				// optString gives "" for any missing AV field.
				video.setId(jNews.optString("AV_ID"));
				video.setImg(jNews.optString("AV_IMAGE1"));
				video.setImgLarge(jNews.optString("AV_IMAGE2"));
				video.setVideo(jNews.optString("VIDEO_URL"));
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
			
				// Lines are joined without separators.
				inputResult += inputLine;
			
			}
		} finally {
			// Closes the wrapped stream even when a read throws.
			in.close();
		}
		return inputResult;
	}
}
