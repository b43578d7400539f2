/*
 * Reads an ad configuration JSON, cached in memory and kept in shared preferences under "adTag",
 * and uses it to place ads across the app. It splices ad placeholder News items into article
 * lists, builds PublisherAdView banners scaled to the screen width, and limits splash ads with a
 * cooldown. It also builds VAST request URLs for pre-roll and in-stream video ads. Most lookups
 * walk adType, then sectionId, then "list" or "article", then a placement key. Callers share one
 * instance through getInstance, so the cached config, splash timer, video counter and static
 * out-of-app callback are common to all of them. getMasterTag returns "" until getAdTag or
 * setAdTag has filled the cache.
 */
package com.zalnodex.data;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalnodex.config.Enumeration.ListLayout;
import com.zalnodex.config.Enumeration.MenuId;
import com.zalnodex.db.DbSection;
import com.zalnodex.unit.MediaImage;
import com.zalnodex.unit.News;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdUtils {
	private static final boolean isDbg = false;
	private static final String classTag = AdUtils.class.getSimpleName();

	/**
	 * Prefix used only when the config has no "master_tag". Every ad unit id is this prefix joined
	 * directly to a placement tag, with no separator added.
	 */
	private static final String DEFAULT_MASTER_TAG = "/AD_NETWORK_CODE/AD_UNIT_PATH/";

	/**
	 * The fixed-banner loops run i from 1 while i < 4, so they read only the keys fixedbanner1,
	 * fixedbanner2 and fixedbanner3.
	 */
	public static final int MAX_NUM_AD_BANNER = 4;
	
	/**
	 * Parsed config, or null until getAdTag loads it from preferences or setAdTag supplies it.
	 * Every config lookup below reads through this cache.
	 */
	JSONObject adTags;

	/**
	 * Static, so a callback set on any instance receives events from every banner built
	 * afterwards.
	 */
	private static AdBannerOutAppCallback adBannerOutAppCallback;
	
	/**
	 * Receives click-through events from banners made by getBannerView.
	 */
	public interface AdBannerOutAppCallback {
		/**
		 * Called when an ad opens a screen in front of the app.
		 */
		public void onAdPresentScreen();
		/**
		 * Fired from the banner listener's onAdLeftApplication, when the ad sends the user out of
		 * the app.
		 */
		public void onClickOutAppAd();
	}
	
	/**
	 * Always false here. Every insert, splash, preroll, instream and VAST method checks it first
	 * and returns its empty result when it is true.
	 */
	public boolean skipAd(Context c){
		return false;
	}

	/**
	 * Inserts up to three fixed banners into the list, in key order. Positions are 1-based, and
	 * each insert grows the list, so later positions count the ads placed before them. With a
	 * Highlight2 head item, position 3 becomes pos 4 and the ad goes in at index 3.
	 */
	public void insertAdtoList(Context c, String adType, String sectionCaption,
			int sectionId, List<News> list) {

		if (skipAd(c))
			return;

		int startPos = 0;
		// A Highlight2 first row is skipped over, so configured positions count from the row after
		// it.
		if (list.size() > 0)
			if (list.get(0).getLayout() == ListLayout.Highlight2)
				startPos = 1;

		JSONObject jad, jarray, jAdTag;

		jad = getAdTag(c).optJSONObject(adType);
		if (null == jad)
			return;

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return;

		jarray = jad.optJSONObject("list");
		if (null == jarray)
			return;

		int pos = 0;
		for (int i = 1; i < MAX_NUM_AD_BANNER; i++) {
			jAdTag = jarray.optJSONObject("fixedbanner" + i);
			if (null == jAdTag)
				continue;

			pos = startPos + jAdTag.optInt("position");
			// Positions up to the current size are inserted in place. With 5 items, position 5
			// lands at index 4, ahead of the fifth item.
			if (pos <= list.size()) {
				// The tag travels as the image and the size list as the caption.
				// getBannerView(Context, MediaImage) and getAdView read them back from there.
				MediaImage img = new MediaImage(jAdTag.optString("tag"));
				img.setCaption(jAdTag.optString("size"));
				News n = new News();
				// The banner number 1 to 3 goes into issueId, so rows of the same section can be
				// told apart.
				n.setIssueId(i);
				n.setSectionId(sectionId);
				n.setLayout(ListLayout.Ad);
				n.setArticleId(News.AD_GENERAL);
				n.setShareTitle(sectionCaption + "/"
						+ DbSection.getName(c, sectionId));
				n.addImage(img);
				list.add(pos - 1, n);

			} else if (MenuId.Tomo.toString().equals(adType)) {
				MediaImage img = new MediaImage(jAdTag.optString("tag"));
				img.setCaption(jAdTag.optString("size"));
				News n = new News();
				n.setIssueId(i);
				n.setSectionId(sectionId);
				n.setLayout(ListLayout.Ad);
				n.setArticleId(News.AD_GENERAL);
				n.setShareTitle(sectionCaption + "/"
						+ DbSection.getName(c, sectionId));
				n.addImage(img);
				list.add(n);
			}
		}
	}

	/**
	 * Like insertAdtoList, but positions are not shifted for a Highlight2 head and out-of-range
	 * banners are dropped for every type. Here the banner number goes into sectionId, and no
	 * issueId or share title is set.
	 */
	public void insertAdtoSubSectionList(Context c, String adType,
			int sectionId, List<News> list) {

		if (skipAd(c))
			return;

		JSONObject jad, jarray, jAdTag;

		jad = getAdTag(c).optJSONObject(adType);
		if (null == jad)
			return;

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return;

		jarray = jad.optJSONObject("list");
		if (null == jarray)
			return;

		int pos = 0;
		for (int i = 1; i < MAX_NUM_AD_BANNER; i++) {
			jAdTag = jarray.optJSONObject("fixedbanner" + i);
			if (null == jAdTag)
				continue;

			pos = jAdTag.optInt("position");
			if (pos <= list.size()) {
				MediaImage img = new MediaImage(jAdTag.optString("tag"));
				img.setCaption(jAdTag.optString("size"));
				News n = new News();
				n.setSectionId(i);
				n.setLayout(ListLayout.Ad);
				n.setArticleId(News.AD_GENERAL);
				n.addImage(img);
				list.add(pos - 1, n);
			}
		}
	}
	
	/**
	 * Reads a JSON array "videoadvertorial" instead of numbered keys. Each entry uses the same
	 * 1-based position and Highlight2 offset as insertAdtoList. Entries are marked
	 * AD_VAST_ADVERTORIAL, and their video size goes into imgLarge.
	 */
	public void insertAdvertorialtoList(Context c, String adType, String sectionCaption, int sectionId,
			List<News> list) {
		
		if (skipAd(c))
			return;

		int startPos = 0;
		if (list.size() > 0)
			if (list.get(0).getLayout() == ListLayout.Highlight2)
				startPos = 1;

		JSONObject jad, jBannerList, jAdTag;

		jad = getAdTag(c).optJSONObject(adType);
		if (null == jad)
			return;

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return;

		jBannerList = jad.optJSONObject("list");
		if (null == jBannerList)
			return;
		
		JSONArray jAdvertorial = jBannerList.optJSONArray("videoadvertorial");
		if (null == jAdvertorial)
			return;
		
		int pos = 0;
		// issueId gets the array index, starting at 0. An element that is not an object throws, is
		// logged and skipped, and the loop goes on.
		for (int i = 0; i < jAdvertorial.length(); i++) {
			try {
				jAdTag =  jAdvertorial.getJSONObject(i);
				
				pos = startPos + jAdTag.optInt("position");
				
				if (pos <= list.size()) {
					MediaImage img = new MediaImage(jAdTag.optString("tag"));
					img.setCaption(jAdTag.optString("size"));
					
					img.setImgLarge(jAdTag.optString("vsize"));
					News n = new News();
					n.setIssueId(i);
	
					n.setSectionId(sectionId);
					n.setLayout(ListLayout.Ad);
					n.setArticleId(News.AD_VAST_ADVERTORIAL);
					n.setShareTitle(sectionCaption + "/" + DbSection.getName(c, sectionId));
					n.addImage(img);
					list.add(pos - 1, n);
					
				} else if (MenuId.Tomo.toString().equals(adType)) {
					MediaImage img = new MediaImage(jAdTag.optString("tag"));
					img.setCaption(jAdTag.optString("size"));
					
					img.setImgLarge(jAdTag.optString("vsize"));
					
					News n = new News();
					n.setIssueId(i);
	
					n.setSectionId(sectionId);
					n.setLayout(ListLayout.Ad);
					n.setArticleId(News.AD_VAST_ADVERTORIAL);
					n.setShareTitle(sectionCaption + "/" + DbSection.getName(c, sectionId));
					n.addImage(img);
					list.add(n);
				}
			}
			catch (JSONException e){
				Log.e("SuddenPlus", classTag + " insertAdvertorialtoList(): " + e.toString());
			}
		}
	}
	
	/**
	 * Inserts flip ads into an article pager list. It returns selectedArticlePos moved past each
	 * ad inserted at or before it, so the same article stays selected. Every early exit returns
	 * the input unchanged.
	 */
	public int insertAdtoDetails(Context c, String adType, int sectionId,
			List<News> list, int selectedArticlePos) {
		if (skipAd(c))
			return selectedArticlePos;

		JSONObject jad, jarray, jAdTag;

		jad = getAdTag(c).optJSONObject(adType);
		if (null == jad)
			return selectedArticlePos;

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return selectedArticlePos;

		jarray = jad.optJSONObject("article");
		if (null == jarray)
			return selectedArticlePos;

		jAdTag = jarray.optJSONObject("flipad");
		if (null == jAdTag)
			return selectedArticlePos;
		
		String position = jAdTag.optString("position");	//comma separated position list
		String[] pos = position.split(",");
		// For example, selected 4 with positions "2,6": index 1 is at or before it, so it becomes
		// 5. Index 5 then equals 5, so it becomes 6. A non-numeric entry is logged and skipped.
		for(String p : pos) {
			try {
				int pi = Integer.parseInt(p);
				if (pi <= list.size()) {
					MediaImage img = new MediaImage(jAdTag.optString("tag"));
					img.setCaption(jAdTag.optString("size"));
					News n = new News();
					n.setSectionId(sectionId);
					n.setLayout(ListLayout.Ad);
					n.setArticleId(News.AD_GENERAL);
					n.addImage(img);
					list.add(pi - 1, n);
					
					if (pi - 1 <= selectedArticlePos)
						selectedArticlePos++;
				}
			} catch (Exception e) {
				Log.e("SuddenPlus", classTag + ": insertAdtoDetails() @ " + e.toString());
			}
		}
		
		// "repeat" holds "start,break". Ads go at start, start+break and so on. The bound is
		// rechecked against the growing list. For example, with 3,5 and 10 articles, ads land at
		// indexes 2 and 7, and the loop stops at 13 > 12. A missing or short value throws, and
		// this block then adds nothing, as does a break below 1.
		String repeat = jAdTag.optString("repeat");	//comma separated start and break
		String[] break_r = repeat.split(",");
		try {
			int start_r = Integer.parseInt(break_r[0]);
			int break_rep = Integer.parseInt(break_r[1]);
			int pi = 0;
			for(int k=0; break_rep > 0 && start_r + k<=list.size(); k+=break_rep) {
				pi = start_r + k;
				
				MediaImage img = new MediaImage(jAdTag.optString("tag"));
				img.setCaption(jAdTag.optString("size"));
				News n = new News();
				n.setSectionId(sectionId);
				n.setLayout(ListLayout.Ad);
				n.setArticleId(News.AD_GENERAL);
				n.addImage(img);
				list.add(pi - 1, n);
				
				if (pi - 1 <= selectedArticlePos)
					selectedArticlePos++;
			}
		} catch (Exception e) {
			Log.e("SuddenPlus", classTag + ": insertAdtoDetails() @ " + e.toString());
		}
		
		return selectedArticlePos;
	}


	/**
	 * Builds the flip ad banner with an immediate request and adds a fallback image after it in
	 * the same container. Both children get MATCH_PARENT params.
	 */
	public LinearLayout getFlipAdView(Context context, MediaImage ad) {
		ImageView fallback = new ImageView(context);
		fallback.setImageResource(R.drawable.flipad_0);
		fallback.setScaleType(ScaleType.FIT_CENTER);

		LinearLayout ll = new LinearLayout(context);

		LayoutParams lp = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		ll.setGravity(Gravity.CENTER);
		ll.addView(getBannerView(context, ad.getImg(), getAdSize(ad.getCaption()), true), lp);
		ll.addView(fallback, lp);

		return ll;
	}
	
	/**
	 * Parses the size list carried in the caption before calling the main builder. A malformed
	 * caption therefore throws from here, outside the builder's try.
	 */
	public LinearLayout getBannerView(Context context, MediaImage ad, boolean performRequest) {
		return getBannerView(context, ad.getImg(),
				getAdSize(ad.getCaption()), performRequest);
	}

	/**
	 * The context must be an Activity, because of the cast. Only the first size sets the height
	 * and the scale. For 320x50 on a 1080 px screen at density 3, the real size is 960x150 and the
	 * ratio is 1.125.
	 */
	@SuppressLint("NewApi")
	public LinearLayout getBannerView(Context context, String adTag,
			AdSize[] adSize, boolean performRequest) {

		Activity activity = (Activity) context;

		final int adHeight = adSize[0].getHeight();

		DisplayMetrics displaymetrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay()
				.getMetrics(displaymetrics);
		Rect adRealSize = new Rect(
				0,
				0,
				(int) (adSize[0].getWidth() * displaymetrics.density),
				(int) (adHeight * displaymetrics.density));

		final float ratio = (float) displaymetrics.widthPixels
				/ (float) adRealSize.width();

		final LinearLayout layout = new LinearLayout(activity);
		layout.setPadding(0, 0, 0, 0);
		layout.setGravity(Gravity.CENTER);
		// Preload background only for sizes under 200 dp tall.
		if (adHeight < 200)
			layout.setBackgroundResource(R.drawable.general_preload_ad);

		// Any exception while creating or attaching the view makes this return null, so callers
		// must allow for a null layout.
		try {
			final PublisherAdView adView = new PublisherAdView(activity);
			adView.setAdUnitId(getMasterTag() + adTag);
			adView.setAdSizes(adSize);
			if (performRequest) {
				PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
						.build();
				adView.loadAd(adRequest);
			}

			adView.setAdListener(new AdListener() {
				// On failure the container is hidden and collapsed to 1 px. When it has no params
				// yet, it gets AbsListView params, so it can sit as a list row.
				public void onAdFailedToLoad(int errorCode) {
					Log.w("SuddenPlus", "getAdView() fail: " + errorCode + adHeight);
					super.onAdFailedToLoad(errorCode);
					layout.setVisibility(View.GONE);

					if (layout.getLayoutParams() != null)
						layout.getLayoutParams().height = 1;
					else {
						LayoutParams lParam = new AbsListView.LayoutParams(
								LayoutParams.MATCH_PARENT, 1);
						layout.setLayoutParams(lParam);
					}
				}

				@Override
				public void onAdLeftApplication() {
					super.onAdLeftApplication();
					
					if (adBannerOutAppCallback != null)
						adBannerOutAppCallback.onClickOutAppAd();
				}

				// Undoes the collapse from a failed load, then scales the ad up to the screen
				// width.
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();

					if (layout.getLayoutParams() != null) {
						layout.getLayoutParams().height = LayoutParams.WRAP_CONTENT;
					}
					layout.setVisibility(View.VISIBLE);

					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
						adView.setScaleX(ratio);
						adView.setScaleY(ratio);

						ViewGroup.LayoutParams lParam = adView
								.getLayoutParams();
						lParam.height = LayoutParams.WRAP_CONTENT;
						// Measures with unspecified bounds to get the natural height, then stores
						// that height times ratio as the layout height.
						adView.measure(0, 0);
						lParam.height = (int) (adView.getMeasuredHeight() * ratio);
					}
				}

				@Override
				public void onAdOpened() {
					super.onAdOpened();
					
					if (adBannerOutAppCallback != null)
						adBannerOutAppCallback.onAdPresentScreen();
				}
			});

			// Above HONEYCOMB the child gets a fixed scaled height; in the example, (int)(150 *
			// 1.125) = 168 px. Other versions use wrap content.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
				ViewGroup.LayoutParams lParam = new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT,
						(int) (adRealSize.height() * ratio));

				layout.addView(adView, lParam);
			} else
				layout.addView(adView, new ViewGroup.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		} catch (Exception e) {
			return null;
		}

		return layout;
	}

	/**
	 * Returns a loading fade in/out banner from the "article" block's "fadeinoutbanner". It
	 * returns null when any level is missing or the tag is empty.
	 */
	public PublisherAdView getFadeInOutAdView(Context c, String adType,
			int sectionId) {
		
		String adTag = "";
		AdSize[] adSize = null;
		
		Activity activity = (Activity) c;
		
		JSONObject jad, jarray, jAdTag;
		
		jad = getAdTag(c).optJSONObject(adType);
		if (null == jad)
			return null;

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return null;

		jarray = jad.optJSONObject("article");
		if (null == jarray)
			return null;

		jAdTag = jarray.optJSONObject("fadeinoutbanner");
		if (null != jAdTag) {
			adTag = jAdTag.optString("tag");
			adSize = getAdSize(jAdTag.optString("size"));
		}
		
		// if tag is empty, then no online ad
		if (adTag.isEmpty())
			return null;
		
		PublisherAdView adView = new PublisherAdView(activity);
		adView.setAdUnitId(getMasterTag() + adTag);
		adView.setAdSizes(adSize);
		PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
		adView.loadAd(adRequest);
		
		return adView;
	}
	
	/**
	 * Kept by the caller through setLastSplashAd, and returned by getLastSplashAd.
	 */
	PublisherAdView lastSplashAd = null;
	/**
	 * Wall-clock time in ms of the last splash shown or closed. getSplashAdView compares the
	 * configured cooldown against it.
	 */
	long lastSplashAdTime = 0;
	
	/**
	 * Index splash ad; restarts the splash ad cooldown timer
	 */
	public PublisherAdView getIndexSplashAdView(Context c) {
		
		// Reads the top-level "index" entry. Showing this splash also restarts the cooldown, so an
		// article splash right after it is held back.
		PublisherAdView adView = null;
		
		if (skipAd(c))
			return adView;
		
		JSONObject jIndex = getAdTag(c).optJSONObject("index");
		if (null == jIndex)
			return adView;
		
		String adTag = jIndex.optString("tag");
		
		// The size is parsed only for a non-empty tag, so an entry with an empty tag never reaches
		// getAdSize.
		AdSize adSize[] = adTag.isEmpty() ? null : getAdSize(jIndex.optString("size"));
		
		if (!adTag.isEmpty()) {
			lastSplashAdTime = (new Date()).getTime();
			adView = new PublisherAdView((Activity)c);
			adView.setAdUnitId(getMasterTag() + adTag);
			adView.setAdSizes(adSize);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adView.loadAd(adRequest);
		}
		
		return adView;
	}
	
	/**
	 * Article splash ad with cooldown timer
	 */
	public PublisherAdView getSplashAdView(Context c, String adType, int sectionId) {
		
		// Finds "splashad" under the "list" block. It returns null when the ad is missing or its
		// tag is empty, and also during the cooldown.
		PublisherAdView adView = null;
		
		if (skipAd(c))
			return adView;
		
		String adTag = "";
		AdSize adSize[] = null;
		
		JSONObject jad, jarray, jAdTag;
		
		jad = getAdTag(c).optJSONObject(adType);
		if (null == jad)
			return null;

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return null;

		jarray = jad.optJSONObject("list");
		if (null == jarray)
			return null;

		jAdTag = jarray.optJSONObject("splashad");
		if (null != jAdTag) {
			adTag = jAdTag.optString("tag");
			adSize = getAdSize(jAdTag.optString("size"));
		}
		
		// if tag is empty, then no online ad
		if (adTag.isEmpty())
			return null;
		
		// The cooldown is in ms and sits at the top level of the config, with a default of 0.
		long cooldown = getAdTag(c).optLong("splashAdCooldown", 0);
		
		long current = (new Date()).getTime();
		
		// Strictly greater: with a 60000 cooldown and the last splash at 0, a call at 30000 or at
		// 60000 returns null, and one at 60001 loads. A cooldown of 0 still blocks a second call
		// within the same ms.
		if (current - lastSplashAdTime > cooldown) {
			lastSplashAdTime = current;
			adView = new PublisherAdView((Activity)c);
			adView.setAdUnitId(getMasterTag() + adTag);
			adView.setAdSizes(adSize);
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
			adView.loadAd(adRequest);
		} else {
			Log.w("SuddenPlus", classTag + ": getSplashAdView COOL DOWN");
		}
		
		return adView;
	}
	
	/**
	 * Restarts the timer on dismissal, so the cooldown counts from when the splash closed, not
	 * from when it was shown.
	 */
	public void closeSplashAdView(){
		lastSplashAdTime = (new Date()).getTime();
	}

	public PublisherAdView getAdView(Context context, MediaImage ad,
			boolean performRequest) {
		return getAdView(context, ad.getImg(),
				getAdSize(ad.getCaption()), performRequest);
	}

	/**
	 * Same unit id and size setup as getBannerView, but returns the bare view with no container,
	 * scaling or listener.
	 */
	private PublisherAdView getAdView(Context context, String adTag,
			AdSize[] adSize, boolean performRequest) {

		Activity activity = (Activity) context;
		PublisherAdView adView = new PublisherAdView(activity);

		adView.setAdUnitId(getMasterTag() + adTag);
		adView.setAdSizes(adSize);

		if (performRequest) {
			PublisherAdRequest adRequest = new PublisherAdRequest.Builder()
					.build();

			adView.loadAd(adRequest);
		}

		return adView;
	}

	/**
	 * Instream 
	 */

	int sectionId;
	/**
	 * Number of the next video in the current section. getInstream matches it against the
	 * configured positions.
	 */
	int sectionVideoCnt;
	
	/**
	 * -1 does not equal any real section id that callers pass, so the next adPlayed starts a fresh
	 * count at 1.
	 */
	public void sectionReset() {
		sectionId = -1;
		sectionVideoCnt = 1;
	}

	public boolean sectionIdChanged(int id) {
		return sectionId != id;
	}
	
	public int getSectionVideoCnt() {
		return sectionVideoCnt;
	}

	public void videoPlayed() {
		sectionVideoCnt++;
	}

	/**
	 * Reverses one videoPlayed count when a played slot turns out to be an ad.
	 */
	public void videoPlayedChangedToAd() {
		sectionVideoCnt--;
	}

	/**
	 * A new section records the id and restarts the count at 1. The same section adds one, as
	 * videoPlayed does.
	 */
	public void adPlayed(int sectionId) {
		if (sectionIdChanged(sectionId)) {
			this.sectionId = sectionId;
			this.sectionVideoCnt = 1;
		} else
			sectionVideoCnt++;
	}
	
	/**
	 * Returns a VAST request URL for the section's "preroll" entry, or "" when any level is
	 * missing. The correlator is the current time in ms.
	 */
	public String getPreroll(Context c, String typeId, int sectionId){
		
		if (skipAd(c))
			return "";
		
		JSONObject jad, jarray, jAdTag;

		jad = getAdTag(c).optJSONObject(typeId);
		if (null == jad)
			return "";

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return "";

		jarray = jad.optJSONObject("list");
		if (null == jarray)
			return "";

		jAdTag = jarray.optJSONObject("preroll");

		if (null != jAdTag)
			return "http://pubads.g.doubleclick.net/gampad/ads?"
					+ "env=vp"
					+ "&gdfp_req=1&impl=s&output=xml_vast2"
					+ "&iu="
					+ getMasterTag()
					+ jAdTag.optString("tag")
					+ "&sz=" + jAdTag.optString("size")
					+ "&unviewed_position_start=1"
					+ "&url=&ciu_szs"
					+ "&m_ast=vast"
					+ "&correlator=" + (new Date()).getTime();
		
		return "";
	}
	
	/**
	 * Returns an ad URL when cnt matches an entry of "position" or fits the "repeat" pattern, and
	 * "" otherwise. Entries are compared as text, so "2,5" matches cnt 5, while " 5" with a space
	 * would not.
	 */
	public String getInstream(Context c, String typeId, int sectionId, int cnt) {
		
		if (skipAd(c))
			return "";

		JSONObject jad, jarray, jAdTag;

		jad = getAdTag(c).optJSONObject(typeId);
		if (null == jad)
			return "";

		jad = jad.optJSONObject(String.valueOf(sectionId));
		if (null == jad)
			return "";

		jarray = jad.optJSONObject("list");
		if (null == jarray)
			return "";

		jAdTag = jarray.optJSONObject("instream");

		if (null != jAdTag) {
			
			String position = jAdTag.optString("position");	//comma separated position list
			String[] pos = position.split(",");
			for(int i=0; i<pos.length; i++) {
				if (pos[i].equals(String.valueOf(cnt)))
					return "http://pubads.g.doubleclick.net/gampad/ads?"
							+ "env=vp"
							+ "&gdfp_req=1&impl=s&output=xml_vast2"
							+ "&iu="
							+ getMasterTag()
							+ jAdTag.optString("tag")
							+ "&sz="
							+ jAdTag.optString("size")
							+ "&unviewed_position_start=1"
							+ "&url=&ciu_szs"
							+ "&m_ast=vast" 
							+ "&correlator=" + (new Date()).getTime();
			}
			
			String repeat = jAdTag.optString("repeat");	//comma separated start and break
			String[] break_r = repeat.split(",");
			try {
				int start_r = Integer.parseInt(break_r[0]);
				int break_rep = Integer.parseInt(break_r[1]);
				
				// With repeat "3,4", cnt 11 gives (11-3)%4 = 0 and returns a URL, while cnt 9
				// gives 2 and falls through. A break of 0, or a missing or short value, throws and
				// is logged, and the method returns "".
				if (cnt >= start_r) {
					if ((cnt - start_r) % break_rep == 0) {
						return "http://pubads.g.doubleclick.net/gampad/ads?"
								+ "env=vp"
								+ "&gdfp_req=1&impl=s&output=xml_vast2"
								+ "&iu="
								+ getMasterTag()
								+ jAdTag.optString("tag")
								+ "&sz="
								+ jAdTag.optString("size")
								+ "&unviewed_position_start=1"
								+ "&url=&ciu_szs"
								+ "&m_ast=vast" 
								+ "&correlator=" + (new Date()).getTime();
					}
				}
			} catch (Exception e) {
				Log.e("SuddenPlus", classTag + ": getInstream() @ " + e.toString());
			}
			
		}
		return "";
	}

	/**
	 * Builds the URL from caller values instead of the config: the video size goes in sz, and the
	 * companion sizes go in ciu_szs.
	 */
	public String getVAST(Context c, int sectionId,
			String adTag, String adSize, String adVideoSize) {
		
		if (skipAd(c))
			return "";
		
		return "http://pubads.g.doubleclick.net/gampad/ads?"
				+ "env=vp"
				+ "&gdfp_req=1&impl=s&output=xml_vast2"
				+ "&iu="
				+ getMasterTag()
				+ adTag
				+ "&sz=" + adVideoSize
				+ "&unviewed_position_start=1"
				+ "&url=&ciu_szs="+adSize
				+ "&m_ast=vast" 
				+ "&correlator=" + (new Date()).getTime();
	}

	/**
	 * Turns "300x250,320x50" into two AdSize values in order. Malformed input, including an empty
	 * string, throws NumberFormatException or ArrayIndexOutOfBoundsException, which is not caught
	 * here.
	 */
	private AdSize[] getAdSize(String sizeList) {
		List<AdSize> adSizeList = new ArrayList<AdSize>();
		String[] sizes = sizeList.split(",");
		for (String s : sizes) {
			String dimen[] = s.split("x");
			adSizeList.add(new AdSize(Integer.parseInt(dimen[0]), Integer
					.parseInt(dimen[1])));
		}
		return adSizeList.toArray(new AdSize[adSizeList.size()]);
	}

	static AdUtils instance;

	/**
	 * Creates the shared instance on the first call. Every later call returns it, so every caller
	 * sees the same config and timers.
	 */
	public static AdUtils getInstance() {
		if (instance == null)
			instance = new AdUtils();
		return instance;
	}

	/**
	 * The config stores seconds, and this returns ms. With no entry, 10 gives 10000.
	 */
	public int getInstreamTimeout(Context c) {
		return getAdTag(c).optInt("instream_skipad_timeout", 10) * 1000;
	}
	
	public int getVideoTimeout(Context c) {
		return getAdTag(c).optInt("video_ad_timeout", 20) * 1000;
	}

	
	public int getFadeInOutInTime(Context c) {
		return getAdTag(c).optInt("fadeinout_fadein_duration", 300);
	}
	
	/**
	 * The stay time includes the fade-in: the defaults give 5000 + 300 = 5300. A zero or negative
	 * stay is returned as it is, without the fade-in added.
	 */
	public int getFadeInOutStayTime(Context c) {
		int duration = getAdTag(c).optInt("fadeinout_stay_duration", 5000);
		if (duration > 0) duration += getFadeInOutInTime(c);
		return duration;
	}
	
	public int getFadeInOutOutTime(Context c) {
		return getAdTag(c).optInt("fadeinout_fadeout_duration", 200);
	}
	
	/**
	 * Reads the cache directly, not through getAdTag, so it returns "" until the config has been
	 * loaded once.
	 */
	public String getMasterTag() {
		return adTags!=null?adTags.optString("master_tag", DEFAULT_MASTER_TAG):"";
	}
	
	/**
	 * Loads once and then serves the cache. Stored text that is missing or does not parse as an
	 * object leaves an empty config, so every lookup falls back to its default or empty result.
	 */
	public JSONObject getAdTag(Context context) {
		if (adTags == null) {
			try {
			  adTags = new JSONObject(context.getSharedPreferences(AppParams.getPreference_app(), Context.MODE_PRIVATE).getString("adTag", ""));
			} catch (JSONException e) {
				adTags = new JSONObject();
			}
		}
		return adTags;
	}
	
	/**
	 * Replaces the cache and saves it with a synchronous commit. Passing null clears only the
	 * cache, so the next getAdTag reloads the stored copy.
	 */
	public void setAdTag(Context context, JSONObject adTags) {
	  this.adTags = adTags;
	  
	  if (adTags == null) { // nothing to store
	    return;
	  }
	  
		SharedPreferences.Editor editor = context.getSharedPreferences(
				AppParams.getPreference_app(), Context.MODE_PRIVATE).edit();
		editor.putString("adTag", adTags.toString());
		editor.commit();
	}
	
	public void setLastSplashAd(PublisherAdView adView) {
		lastSplashAd = adView;
	}
	
	public PublisherAdView getLastSplashAd() {
		return lastSplashAd;
	}
	
	public void setAdBannerOutAppCallback(AdBannerOutAppCallback cb) {
		adBannerOutAppCallback = cb;
	}
}
