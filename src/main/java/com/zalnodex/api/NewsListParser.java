/*
 * Turns a news-list JSON response into News items appended to a caller-supplied list, and copies
 * channel data into the caller's APIResult. parse first records the channel data, then adds the
 * highlight items and fixes their layouts, then appends the ordinary articles. Each item,
 * highlight or article, is built by getNewsFromJson from its ids, title, social counts and media.
 */
package com.zalnodex.api;

import com.zalnodex.config.Enumeration;
import com.zalnodex.unit.MediaImage;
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

public class NewsListParser extends DefaultHandler {
	private static final String classTag = "NewsListParser";

	/**
	 * Both fields are owned by the caller and filled in place.
	 */
	APIResult result;
	List<News> newsList;

	public NewsListParser(APIResult result, List<News> newsList) {
		this.result = result;
		this.newsList = newsList;
	}

	/**
	 * Parse the JSON result from the API
	 * 
	 * <pre>
	 * {
	 *   "channel": {
	 *     "bg_img": "...",
	 *     "current_servertimestamp": 1346119996
	 *   },
	 *   "highlight": [ ],
	 *   "articles": [
	 *     { "issue_id": "1450",
	 *       "sec_id": "15326",
	 *       "subsec_id": "0",
	 *       "art_id": "4771360",
	 *       "title": "...",
	 *       "all_sec_id": "15326,0,0",
	 *       "pub_date": 1346121720,
	 *       "media:group": [
	 *         { "image": {
	 *           "title": "...",
	 *           "width": "435",
	 *           "height": "232",
	 *           "url": "...",
	 *           "width_single": "400",
	 *           "height_single": "225",
	 *           "url_single": "...",
	 *           "width_large": "640",
	 *           "height_large": "360",
	 *           "url_large": "..."
	 *         },
	 *         "video": {
	 *           "width": "440",
	 *           "height": "330",
	 *           "url": "..."
	 *         }}
	 *       ],
	 *       "social": {
	 *         "vv": "33",
	 *         "pv": "8"
	 *       }
	 *     }
	 *   ]
	 * }
	 * </pre>
	 * 
	 * @param is
	 * @throws JSONException
	 * @throws IOException
	 */
	public void parse(InputStream is) throws JSONException, IOException {
		JSONObject jsonObj = new JSONObject(getStringFromIS(is));

		// Channel
		JSONObject jChannel = jsonObj.getJSONObject("channel");
		// The channel background image is stored as the result's status and the server timestamp
		// as its payload. The timestamp is kept as sent, without the seconds-to-milliseconds step
		// used for pub_date.
		result.setStatus(jChannel.optString("bg_img"));
		result.setPayload(jChannel.optLong("current_servertimestamp"));

		// Highlights
		JSONArray jHighlightList = jsonObj.optJSONArray("highlight");
		if (jHighlightList != null) {
			for (int i = 0; i < jHighlightList.length(); i++)
				newsList.add(getNewsFromJson(jHighlightList.getJSONObject(i)));

			// These counts cover the whole list, so they assume it was empty on entry. One
			// highlight gets Highlight1; with three, the first two get Highlight2 and the third
			// keeps the layout getNewsFromJson gave it.
			if (newsList.size() == 1)
				newsList.get(0).setLayout(Enumeration.ListLayout.Highlight1);

			if (newsList.size() > 1) {
				newsList.get(0).setLayout(Enumeration.ListLayout.Highlight2);
				newsList.get(1).setLayout(Enumeration.ListLayout.Highlight2);
			}
		}

		// News List
		JSONArray jNewsList = jsonObj.optJSONArray("articles");
		// Articles come after the highlights and keep their own layouts.
		if (jNewsList != null) {
			for (int i = 0; i < jNewsList.length(); i++) {
				News news = getNewsFromJson(jNewsList.getJSONObject(i));
				newsList.add(news);
			}
		}
	}

	/**
	 * Parse news info from JSON
	 * 
	 * @param jNews
	 * @return
	 * @throws JSONException
	 */
	private News getNewsFromJson(JSONObject jNews) throws JSONException {
		News news = new News();
		news.setIssueId(jNews.optInt("issue_id"));
		news.setSectionId(jNews.optInt("sec_id"));
		news.setSubSectionId(jNews.optInt("subsec_id"));
		news.setArticleId(jNews.optInt("art_id"));
		news.setTitle(jNews.optString("title"));
		news.setIssueNo(jNews.optInt("issue_meta"));
		news.setAllSectionId(jNews.optString("all_sec_id"));
		news.setPublishDate(jNews.optLong("pub_date") * 1000);
		news.setPostView(jNews.optInt("view_count"));
		// A missing layout_type is passed as 0.
		news.setLayout(Enumeration.ListLayout.get(jNews.optInt("layout_type", 0)));

		// Social
		JSONObject jSocial = jNews.optJSONObject("social");
		if (jSocial != null) {
			news.setVideoView(jSocial.optInt("vv"));
			// "pv" wins over "view_count" only when present.
			news.setPostView(jSocial.optInt("pv", news.getPostView()));
			news.setFbLike(jSocial.optInt("fblike"));
			news.setFbComment(jSocial.optInt("fbcomment"));
		}

		// Media
		JSONArray jMediaList = jNews.optJSONArray("media:group");
		// Each group entry may hold an image, a video, both or neither, and each one found is
		// added.
		if (jMediaList != null) {
			for (int j = 0; j < jMediaList.length(); j++) {
				JSONObject jMedia = jMediaList.getJSONObject(j);
				JSONObject jImage = jMedia.optJSONObject("image");
				JSONObject jVideo = jMedia.optJSONObject("video");

				// Image
				if (jImage != null) {
					MediaImage image = new MediaImage();
					image.setCaption(jImage.optString("title"));
					// The "single" URL becomes the main image, the large URL the zoom image, and
					// the plain "url" the cropped one.
					image.setImg(jImage.optString("url_single"));
					image.setImgLarge(jImage.optString("url_large"));
					image.setImgCropped(jImage.optString("url"));

					// Every missing dimension falls back to 16 by 9.
					image.setWidth(jImage.optInt("width", 16));
					image.setHeight(jImage.optInt("height", 9));
					image.setWidth_single(jImage.optInt("width_single", 16));
					image.setHeight_single(jImage.optInt("height_single", 9));
					image.setWidth_large(jImage.optInt("width_large", 16));
					image.setHeight_large(jImage.optInt("height_large", 9));

					news.addImage(image);
				}

				// Video
				if (jVideo != null) {
					MediaVideo video = new MediaVideo();
					video.setCaption(jVideo.optString("title"));
					video.setImg(jVideo.optString("thumbnail"));
					video.setImgLarge(jVideo.optString("thumbnail_large"));
					video.setWidth(jVideo.optInt("width", 16));
					video.setHeight(jVideo.optInt("height", 9));
					video.setVideo(jVideo.optString("url"));

					news.addVideo(video);
				}
			}
		}

		// Called only after all images and videos are attached.
		news.checkLayoutType();

		return news;
	}

	/**
	 * Convert from InputStream to String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public String getStringFromIS(InputStream is) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine;
		String inputResult = "";

		try {
			// Lines are joined without line breaks; the reader is closed in the finally block even
			// if reading fails.
			while ((inputLine = in.readLine()) != null)
				inputResult += inputLine;
		} finally {
			in.close();
		}

		return inputResult;
	}
}
