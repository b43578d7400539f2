/*
 * Fills a caller-supplied News object with the full details of one article from the API's JSON:
 * text fields, social counts, the first video, intro photos, content blocks with their photos, and
 * related articles. parse reads article fields from the "art" object and the related list from the
 * top-level "crn" array. Photos in both the intro list and the blocks go through getPhotoFromJson.
 * Before parsing, getStringFromIS rewrites JSON nulls as empty strings.
 */
package com.zalnodex.api;

import android.content.Context;

import com.zalnodex.unit.MediaBlock;
import com.zalnodex.unit.MediaImage;
import com.zalnodex.unit.MediaVideo;
import com.zalnodex.unit.News;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

public class NewsDetailsParser extends DefaultHandler {
	@SuppressWarnings("unused")
	private static final String classTag = "NewsDetailsParser";

	Context mContext;
	/**
	 * Owned by the caller and changed in place; parse adds to its lists and does not clear them.
	 */
	News news;

	public NewsDetailsParser(Context c, News temp) {
		mContext = c;
		news = temp;
	}

	/**
	 * Parse the JSON result from the API
	 * 
	 * <pre>
	 * {
	 *   "art": {
	 *     "cat_id": 199,
	 *     "art_id": 4824031,
	 *     "columnist_id": 38255,
	 *     "last_update": 1378721108,
	 *     "title": "...",
	 *     "sub_title": "",
	 *     "remark": "...",
	 *     "issue_id": 1458,
	 *     "blocks": [
	 *       {
	 *         "sub_head": "...",
	 *         "content": "...",
	 *         "photos": [
	 *           {
	 *             "caption": "...",
	 *             "image_path": "...",
	 *             "image_path_zoom": "..."
	 *           }
	 *         ]
	 *       }
	 *     ],
	 *     "intro_photos": [
	 *       {
	 *         "caption": "...",
	 *         "image_path": "...",
	 *         "image_path_zoom": "..."
	 *       }
	 *     ],
	 *     "social": {
	 *       "vv": 0,
	 *       "fblike": 0,
	 *       "fbcomment": 0,
	 *       "facebook": "?art_id=4824031",
	 *       "share_url": "..."
	 *     },
	 *     "av": [
	 *       {
	 *         "id": "00004824031",
	 *         "caption": "...",
	 *         "av_image1": "...",
	 *         "av_image2": "...",
	 *         "quicktime": "..."
	 *       }
	 *     ]
	 *   },
	 *   "crn": [
	 *     {
	 *       "issue_id": "1458",
	 *       "art_id": "4818829",
	 *       "psec_id": "15306",
	 *       "title": "...",
	 *       "listpic": "..."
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
		// "art" is required; without it getJSONObject throws and nothing is set.
		JSONObject jNews = jsonObj.getJSONObject("art");

		// The short title comes from "remark", the full title from "title", and the share title on
		// the next lines from "sub_title".
		news.setTitle(jNews.optString("remark"));
		news.setFullTitle(jNews.optString("title"));
		news.setIntro(jNews.optString("intro"));
		news.setPostView(jNews.optInt("view_count"));
		// Seconds are turned into milliseconds, so 2 becomes 2000; a missing value stays 0.
		news.setPublishDate(jNews.optLong("pub_date") * 1000);
		news.setLastUpdateDate(jNews.optLong("last_update") * 1000);
		news.setShareTitle(jNews.optString("sub_title"));

		// Social
		JSONObject jSocial = jNews.optJSONObject("social");
		if (jSocial != null) {
			news.setVideoView(jSocial.optInt("vv"));
			// "pv" overrides "view_count" only when it is present; otherwise the value set above
			// is kept.
			news.setPostView(jSocial.optInt("pv", news.getPostView()));
			news.setFbLike(jSocial.optInt("fblike"));
			news.setFbComment(jSocial.optInt("fbcomment"));

			news.setFbUrl(jSocial.optString("facebook"));
			news.setShareUrl(jSocial.optString("share_url"));
		}

		// AV
		JSONArray jAvList = jNews.optJSONArray("av");
		if (jAvList != null && jAvList.length() > 0) {
			// Only the first entry of "av" is used, and any others are ignored.
			JSONObject jAv = jAvList.getJSONObject(0);
			MediaVideo av = new MediaVideo();
			av.setId(jAv.optString("id"));
			av.setCaption(jAv.optString("caption"));
			av.setImg(jAv.optString("av_image1"));
			av.setImgLarge(jAv.optString("av_image2"));
			av.setVideo(jAv.optString("quicktime"));
			news.setAv(av);
		}

		// Intro Photos
		JSONArray jIntroList = jNews.optJSONArray("intro_photos");
		if (jIntroList != null) {
			for (int i = 0; i < jIntroList.length(); i++) {
				news.addIntroList(getPhotoFromJson(jIntroList.getJSONObject(i)));
			}
		}

		// Blocks
		JSONArray jBlockList = jNews.optJSONArray("blocks");
		if (jBlockList != null) {
			for (int i = 0; i < jBlockList.length(); i++) {
				JSONObject jBlock = jBlockList.getJSONObject(i);
				MediaBlock block = new MediaBlock();
				block.setHeader(jBlock.optString("sub_head"));
				block.setContent(jBlock.optString("content"));

				JSONArray jPhotos = jBlock.optJSONArray("photos");
				if (jPhotos != null) {
					for (int j = 0; j < jPhotos.length(); j++) {
						block.addPhotoList(getPhotoFromJson(jPhotos.getJSONObject(j)));
					}
				}

				news.addBlockList(block);
			}
		}

		// Recommend News
		JSONArray jRelatedList = jsonObj.optJSONArray("crn");
		// "crn" is read from the top-level object, next to "art", not from inside it.
		if (jRelatedList != null) {
			for (int i = 0; i < jRelatedList.length(); i++) {
				JSONObject jRelated = jRelatedList.getJSONObject(i);
				News related = new News();
				related.setIssueId(jRelated.optInt("issue_id"));
				related.setSectionId(jRelated.optInt("psec_id"));
				related.setArticleId(jRelated.optInt("art_id"));
				related.setTitle(jRelated.optString("title"));
				// Each related item gets a single image, built from its "listpic" URL.
				related.addImage(new MediaImage(jRelated.optString("listpic")));
				news.addRelatedList(related);
			}
		}

		// Called once with the category id and once with the columnist id; a missing id is passed
		// as 0.
		news.setFbFeatureEnabled(mContext, jNews.optInt("cat_id"));
		news.setFbFeatureEnabled(mContext, jNews.optInt("columnist_id"));
	}

	/**
	 * Parse the photos from the JSON
	 * 
	 * @param jPhoto
	 * @return
	 */
	public MediaImage getPhotoFromJson(JSONObject jPhoto) {
		MediaImage photo = new MediaImage();
		photo.setCaption(jPhoto.optString("caption"));
		photo.setImg(jPhoto.optString("image_path"));
		photo.setImgLarge(jPhoto.optString("image_path_zoom"));
		// A missing size falls back to 16 by 9.
		photo.setWidth(jPhoto.optInt("width", 16));
		photo.setHeight(jPhoto.optInt("height", 9));

		return photo;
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
			while ((inputLine = in.readLine()) != null)
				inputResult += inputLine;
		} finally {
			in.close();
		}

		// Every ":null" in the text becomes an empty string literal before parsing, so null-valued
		// keys are read as "" instead of JSON null.
		return inputResult.replace(":null", ":\"\"");
	}
}
