/*
 * Shows one menu's sections as pages of a ViewPager, with a breadcrumb bar and a drop-down list of
 * sub-sections. Each page's items are fetched on background threads by loadNewsByPosition, handed
 * to the main thread, and reported to the updateUI handler by page position so the pager adapter
 * can redraw that page. Sections with sub-sections also fill subSection_NewsList, keyed by
 * sub-section id; theme 4 sections instead hold an index of tiles, each with its own video list.
 * Taps build a playlist across sections and pass it with a start index to onNewsVideo. The
 * sub-section state fields are reset by onPageSelected and set again by menu picks, tile picks and
 * URL-scheme links.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.SparseArray;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnodex.api.API;
import com.zalnodex.api.APIResult;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbNews;
import com.zalnodex.nextmagazine.hk.adapter.NewsVideoAdapter;
import com.zalnodex.nextmagazine.hk.adapter.SectionMenuListAdapter;
import com.zalnodex.nextmagazine.hk.pageradapter.NewsActionPagerAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;
import com.zalnodex.unit.VastVideoBannerInfo;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.zalnodex.utilities.ShakeListener;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.BreadcrumbView;
import com.zalnodex.view.MyImageSpan;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NewsTomo extends BaseMenuActivity implements AdapterView.OnItemClickListener,
ViewPager.OnPageChangeListener, ShakeListener.OnShakeListener, View.OnClickListener {

	private static final String classTag = NewsTomo.class.getSimpleName();

	BreadcrumbView breadcrumbView;
	ShakeListener mShakeListener;
	ViewPager pager;
	List<Section> sectionList;
	List<Section> trimmedSectionList;
	/**
	 * Page position to that page's item list. A list already stored is refilled in place rather
	 * than replaced, so references held elsewhere stay current.
	 */
	SparseArray<List<News>> newsList = new SparseArray<List<News>>();
	SparseArray<List<SubSection>> subSectionList = new SparseArray<List<SubSection>>();
	/**
	 * For theme 4 pages: page position to a map from tile index (counting non-ad tiles only) to
	 * that tile's video list.
	 */
	SparseArray<SparseArray<List<News>>> subSectionNewsList = new SparseArray<SparseArray<List<News>>>();
	/**
	 * Sub-section id to its item list. For theme 4 tiles the stored list is the same object as the
	 * one in subSectionNewsList.
	 */
	HashMap<Integer, List<News>> subSection_NewsList = new HashMap<Integer, List<News>>();
	NewsActionPagerAdapter newsListPagerAdapter;
	/**
	 * Pager position of the "cate_id" extra, as resolved by pageInfo.getPositionById.
	 */
	int defaultPos;
	/**
	 * Sub-section id asked for by the "subsection_id" extra; -1 means none. While set, each page
	 * update reselects it, and the header menu stays hidden.
	 */
	int defaultSubId = -1;
	/**
	 * Number of page-success messages handled; when it reaches the section count,
	 * allDownloadSuccess is set.
	 */
	int downloadTime = 0;
	ListView subSectionMenu;
	/**
	 * When true, a list tap indexes into subSection_NewsList under tempSubSectionIdForClick
	 * instead of the current page's list.
	 */
	boolean isSubSectionState = false;
	int tempSubSectionIdForClick = -1;
	boolean allDownloadSuccess = false;
	/**
	 * Section or sub-section id from a URL-scheme tap made before all pages loaded; setHeader
	 * applies it and clears it to -1.
	 */
	int urlSchemeTargetSectionID = -1;
	/**
	 * Set when a splash ad opens InterstitialAd, so the next onResume skips its ad refresh and
	 * breadcrumb reselect once.
	 */
	boolean inSplashAd = false;
	boolean isFirstCreated = true;
	/**
	 * The theme 4 tile whose videos are shown; null means the tile index is shown.
	 */
	News selectedSubSection = null;

	/**
	 * Message codes for updateUI. Page positions are sent as the message code too, so these values
	 * are kept apart from them.
	 */
	final int CURRENT_ISSUE_FAIL = 1002;
	final int NEWS_UPDATE_SUCCESS = 2001;
	final int NEWS_UPDATE_FAIL = 2002;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// sectionList holds every section; trimmedSectionList keeps only those with a group id of
		// zero or less and feeds the breadcrumb.
		sectionList = MenuParams.getInstance().getSectionList(pageInfo.getId());
		trimmedSectionList = getTrimmedSectionList(sectionList);
		defaultPos = pageInfo.getPositionById(getIntent().getIntExtra("cate_id", 0));

		setContentView(R.layout.activity_newstomo);
		breadcrumbView = (BreadcrumbView)findViewById(R.id.breadcrumb);
		pager = (ViewPager)findViewById(R.id.pager);

		breadcrumbView.setColor(pageInfo.getThemeColor(), pageInfo.getThemeColorHighlight());
		breadcrumbView.setSectionList(trimmedSectionList);
		// A breadcrumb position is used directly as the pager position. Picking a theme 4 page
		// here also drops any open tile and returns to its index.
		breadcrumbView.setOnSectionSelectedListener(new BreadcrumbView.OnSectionSelectedListener() {
			@Override
			public void onSectionSelected(int pos) {
				pager.setCurrentItem(pos, true);
				if(trimmedSectionList.get(pos).getTheme() == 4){
					clearSectionVideo(pos);
				}
			}
		});
		breadcrumbView.select(defaultPos);

		// The adapter receives the very newsList and subSectionNewsList maps that the loaders
		// fill, so it sees the updates without being handed new data.
		pager.setAdapter(newsListPagerAdapter = new NewsActionPagerAdapter(this, metrics, trimmedSectionList, sectionList, newsList, subSectionNewsList));
		pager.setOnPageChangeListener(this);
		pager.setCurrentItem(defaultPos);

		defaultSubId = getIntent().getIntExtra("subsection_id", -1);
		subSectionMenu = (ListView) findViewById(R.id.section_menu);
		subSectionMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Picking from the sub-section menu: the page index is the last section whose id
				// matches the sub-section's section id, or 0 if none does.
				SubSection selectedSubSection = (SubSection)parent.getItemAtPosition(position);
				setSectionMenuHidden(true);
				header.setActionButtonText(selectedSubSection.getName());
				int currentPos = 0;
				for(int i = 0 ; i < sectionList.size() ; i++){
					if(selectedSubSection.getSectionId() == sectionList.get(i).getId()){
						currentPos = i;
					}
				}
				newsListPagerAdapter.selectSubSection(subSection_NewsList.get(selectedSubSection.getId()), currentPos);
				tempSubSectionIdForClick = selectedSubSection.getId();
				isSubSectionState = true;
				// Ads are refreshed after switching lists, so the refresh uses the sub-section
				// state just set.
				newsListPagerAdapter.refreshAd(pager.getCurrentItem());
			}
		});
	}

	/**
	 * For each sub-section, fetches its list (the theme video API for theme 5, the plain video API
	 * otherwise), stamps its update date, adds advertorials, drops ads whose VAST request does not
	 * resolve, and stores the list by sub-section id. A failed fetch leaves any earlier entry
	 * unchanged.
	 */
	public void getSubsectionList(List<SubSection> list, int sectionPos) {

		for (int i = 0; i < list.size(); i++) {

			List<News> tempList = new ArrayList<News>();

			int sectionId = list.get(i).getId();
			int theme = list.get(i).getTheme();

			// Because && binds tighter than ||, only the API call matching the theme runs, and
			// success of that call alone decides the branch.
			if ((theme == 5 && 
					API.getThemeVideoList(this, currentIssue, sectionId, tempList) == Enumeration.Status.Success) || 
					(theme != 5 && 
					API.getVideoList(this, currentIssue, sectionId, tempList) == Enumeration.Status.Success))
			{
				DbNews.insertUpdateDate(this, pageInfo.getId(), sectionId, 0);

				AdUtils.getInstance().insertAdvertorialtoList(this, pageInfo.getIdString(), pageInfo.getName(), sectionId, tempList);
				for (Iterator<News> it = tempList.iterator(); it.hasNext();) {
					News news = it.next();
					if (news.isAd() && (!this.loadAdBanner(sectionId, news))) {
						it.remove();
					}
				}
				subSection_NewsList.put(list.get(i).getId(), tempList);
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Each match of the title_arrow_text pattern in the title is drawn as the header_video
		// image instead of its text.
		SpannableString titleText = new SpannableString(headerTitle);
		String regex = mContext.getString(R.string.title_arrow_text);
		Pattern pattern = Pattern.compile(regex);
		Matcher matcher = pattern.matcher(headerTitle);
		while (matcher.find()){
			titleText.setSpan(new MyImageSpan(mContext, R.drawable.header_video),matcher.start(),matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		header.setTitle(titleText);

		// setCurrentItem(0) on a fresh pager does not change the item, so no onPageSelected
		// arrives. It is called once here instead, and keeps the subsection that was asked for.
		if((pager.getCurrentItem() == 0) && isFirstCreated){
			isFirstCreated = false;
			int requestedSubId = defaultSubId;
			this.onPageSelected(pager.getCurrentItem());
			defaultSubId = requestedSubId;
		}
		// The header button and sub-section menu follow whether the current page has sub-sections.
		Section curSection = sectionList.get(pager.getCurrentItem());
		if(curSection.getSubSectionList().size() > 0){
			setHeader(true);
		}else{
			setHeader(false);
		}
		// A fresh shake listener is made on each start; onStop stops it.
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
		// Called by hand so the footer and breadcrumb match the orientation the activity starts
		// in.
		onConfigurationChanged(getResources().getConfiguration());
	}

	@Override
	public void onResume() {
		super.onResume();
		// The last chosen sub-section id is captured so its name can be put back on the header
		// button.
		int lastSubSectionID = tempSubSectionIdForClick;
		this.loadNewsList();
		// Returning from the interstitial started by loadSplashAd skips one ad refresh and
		// breadcrumb reselect.
		if (inSplashAd) {
			inSplashAd = false;
		} else {
			newsListPagerAdapter.refreshAd(pager.getCurrentItem());
			breadcrumbView.select(pager.getCurrentItem());
		}
		// The id is looked up in the current page's sub-sections; if it is not there, subPosition
		// stays 0 and the first sub-section's name is shown.
		if(lastSubSectionID != -1){
			Section curSection = sectionList.get(pager.getCurrentItem());
			int subPosition = 0;
			for(int i=0; i<curSection.getSubSectionList().size(); i++){
				if(lastSubSectionID==curSection.getSubSectionList().get(i).getId()){
					subPosition = i;
				}
			}
			header.setActionButtonText(curSection.getSubSectionList().get(subPosition).getName());
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		mShakeListener.stop();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);

		// Landscape hides the footer and portrait shows it; other orientation values leave it as
		// it is.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			footer.setVisibility(View.GONE);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			footer.setVisibility(View.VISIBLE);
		}
		breadcrumbView.init(newConfig.orientation);
		resetSlidingView();
	}

	public List<Section> getTrimmedSectionList(List<Section> tempList) {
		List<Section> sectionList = new ArrayList<Section>();
		for(Section section : tempList) {
			if (section.getGroupId() <= 0) {
				sectionList.add(section);
			}
		}
		return sectionList;
	}

	/**
	 * Reloads pages on a background thread. reload is true once the time since the page type's
	 * last local update exceeds the TTL; for example, with a TTL of 600000 and 700000 ms elapsed,
	 * every page is fetched again.
	 */
	public void loadNewsList() {

		final boolean reload = (new Date().getTime() - DbNews.getTypeLocalUpdateDate(this, pageInfo.getId())) > appParams.getNewsListTTL(this, pageInfo.getIdString());

		new Thread() {
			public void run() {
				// Startup parameters must load first, since they supply the current issue. If they
				// fail, one CURRENT_ISSUE_FAIL message is sent and no page loads.
				if(API.getStartupParams(NewsTomo.this, appParams, AdUtils.getInstance(), LoggingUtils.getInstance()) == Enumeration.Status.Success) {
					// A new issue forces every page to reload, even within the TTL.
					boolean changeIssue = (appParams.getCurrentIssue(NewsTomo.this)!=currentIssue);
					currentIssue = appParams.getCurrentIssue(NewsTomo.this);
					for (int pos = 0; pos < sectionList.size(); pos++) {
						// Without reload or an issue change, only pages that have never loaded are
						// fetched.
						if (reload || changeIssue || newsList.get(pos) == null)
							loadNewsByPosition(pos);
					}
				}else{
					updateUI.sendEmptyMessage(CURRENT_ISSUE_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Same as loadNewsList, except the given page is always fetched; onRefresh uses this for the
	 * visible page.
	 */
	public void loadNewsList(final int position) {

		final boolean reload = (new Date().getTime() - DbNews.getTypeLocalUpdateDate(this, pageInfo.getId())) > appParams.getNewsListTTL(this, pageInfo.getIdString());

		new Thread() {
			public void run() {
				if(API.getStartupParams(NewsTomo.this, appParams, AdUtils.getInstance(), LoggingUtils.getInstance()) == Enumeration.Status.Success) {
					boolean changeIssue = (appParams.getCurrentIssue(NewsTomo.this)!=currentIssue);
					currentIssue = appParams.getCurrentIssue(NewsTomo.this);
					for (int pos = 0; pos < sectionList.size(); pos++) {
						if (reload || changeIssue || pos==position)
							loadNewsByPosition(pos);
					}
				}else{
					updateUI.sendEmptyMessage(CURRENT_ISSUE_FAIL);
				}
			}
		}.start();
	}

	/**
	 * Runs on a loader thread. Fetches one page, changes the shown maps only inside runOnUiThread,
	 * and sends the page position to updateUI on success or NEWS_UPDATE_FAIL on failure.
	 */
	void loadNewsByPosition(int pos) {

		List<News> tempList = new ArrayList<News>();
		int sectionId = sectionList.get(pos).getId();
		int theme = sectionList.get(pos).getTheme();

		// Theme 4 pages list tiles; each tile's own video list is fetched afterwards.
		if(theme == 4){
			SparseArray<List<News>> tempSubSectionNewsList = new SparseArray<List<News>>();
			// A new tile map replaces the old one at once, so tiles that fail this time have no
			// stale entry.
			if(subSectionNewsList.get(pos)==null){
				subSectionNewsList.put(pos, tempSubSectionNewsList);
			}else{
				subSectionNewsList.get(pos).clear();
				subSectionNewsList.put(pos, tempSubSectionNewsList);
			}
			if(API.getSubSectionList(this, currentIssue, sectionId, tempList) == Enumeration.Status.Success) {
				DbNews.insertUpdateDate(this, pageInfo.getId(), sectionId, 0);
				AdUtils.getInstance().insertAdtoList(this, pageInfo.getIdString(), pageInfo.getName(), sectionId, tempList);
				// When a list exists, it is refilled in place, so holders of that list object see
				// the new content. The lists shown change on the main thread only.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(newsList.get(pos)==null){
							newsList.put(pos, tempList);
						}else{
							newsList.get(pos).clear();
							newsList.get(pos).addAll(tempList);
						}
					}
				});
				// The page is reported before its tile lists are fetched, so tiles can arrive
				// after the adapter has redrawn the page.
				updateUI.sendEmptyMessage(pos);
				// index counts only the non-ad entries
				int index = 0;
				for(int i=0; i<tempList.size(); i++){
					News subSection = tempList.get(i);
					if(!subSection.isAd()){
						List<News> subSectionVideoList = new ArrayList<News>();
						int subSectionSectionId = subSection.getSubSectionId();
						// The tile's article id is read as its theme; 5 selects the theme video
						// API, and && binding tighter than || makes only one call run.
						long subSectionTheme = subSection.getArticleId();
						if( (subSectionTheme==5L) && API.getThemeVideoList(this, currentIssue, subSectionSectionId, subSectionVideoList) == Enumeration.Status.Success //theme 5, can be video
								|| (subSectionTheme!=5L) && API.getVideoList(this, currentIssue, subSectionSectionId, subSectionVideoList) == Enumeration.Status.Success){
							DbNews.insertUpdateDate(this, pageInfo.getId(), subSectionSectionId, 0);
							AdUtils.getInstance().insertAdtoList(this, pageInfo.getIdString(), pageInfo.getName(), subSectionSectionId, subSectionVideoList);
							final int tileIndex = index;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if(tempSubSectionNewsList.get(tileIndex)==null){
										tempSubSectionNewsList.put(tileIndex, subSectionVideoList);
									}else{
										tempSubSectionNewsList.get(tileIndex).clear();
										tempSubSectionNewsList.get(tileIndex).addAll(subSectionVideoList);
									}
									// The sub-section id is mapped to the same list object held
									// under the tile index, so a sub-section lookup returns the
									// list the tile shows.
									subSection_NewsList.put(subSectionSectionId, tempSubSectionNewsList.get(tileIndex));
								}
							});
						}else{
							updateUI.sendEmptyMessage(NEWS_UPDATE_FAIL);
						}
						index++;
					}
				}
			}else{
				updateUI.sendEmptyMessage(NEWS_UPDATE_FAIL);
			}
		}else if((theme == 5) && API.getThemeVideoList(this, currentIssue, sectionId, tempList) == Enumeration.Status.Success //theme 5, can be video
				|| (theme != 5) && API.getVideoList(this, currentIssue, sectionId, tempList) == Enumeration.Status.Success) {
			// Any theme other than 4: the page's own list, with VAST-backed ads resolved or
			// removed.
			DbNews.insertUpdateDate(this, pageInfo.getId(), sectionId, 0);
			AdUtils.getInstance().insertAdvertorialtoList(this, pageInfo.getIdString(), pageInfo.getName(), sectionId, tempList);
			for (Iterator<News> it = tempList.iterator(); it.hasNext();) {
				News news = it.next();
				if (news.isAd() && (!this.loadAdBanner(sectionId, news))) {
					it.remove();
				}
			}
			// The filtered list is stored on the main thread; sub-section lists are fetched next
			// on this thread, and only then is the page reported.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(newsList.get(pos)==null){
						newsList.put(pos, tempList);
					}else{
						newsList.get(pos).clear();
						newsList.get(pos).addAll(tempList);
					}
				}
			});
			if(sectionList.get(pos).getSubSectionList().size() > 0){
				getSubsectionList(sectionList.get(pos).getSubSectionList(), pos);
			}
			updateUI.sendEmptyMessage(pos);
		}else{
			updateUI.sendEmptyMessage(NEWS_UPDATE_FAIL);
		}
	}

	/**
	 * Requests the VAST data for an ad. Status "COMP" turns it into a video advertorial carrying
	 * banner, video, click-through and tracking fields; "NLIN" turns it into a banner with a
	 * click-through. Missing banner or video parts become empty strings. Any other status returns
	 * false, and the callers then drop the ad.
	 */
	private boolean loadAdBanner(int sectionId, News ad) {
		boolean rtn = false;
		APIResult result = new APIResult();
		VastVideoBannerInfo vastInfo = new VastVideoBannerInfo();
		API.getVast4VWAdBanner(this, result, sectionId, ad.getAd().getImg(), ad.getAd().getCaption(), ad.getAd().getImgLarge(), vastInfo);
		if (result.getStatus().equals("COMP")) {
			ad.setArticleId(News.AD_VAST_ADVERTORIAL);
			ad.setVastBannerImage((vastInfo.bannerInfo != null) ? vastInfo.bannerInfo.img : "");
			ad.setVastAdvBannerTracking((vastInfo.bannerInfo != null) ? vastInfo.bannerInfo.trackingEvent : "");
			ad.setVastAdvVideo((vastInfo.videoInfo != null) ? vastInfo.videoInfo.video : "");
			ad.setVastAdvVideoClickThrough((vastInfo.videoInfo != null) ? vastInfo.videoInfo.clickThrough : "");
			ad.setVastAdvVideoTrackingStart((vastInfo.videoInfo != null) ? vastInfo.videoInfo.trackingStart : "");
			ad.setVastImpression(vastInfo.impression);
			rtn = true;
		} else if (result.getStatus().equals("NLIN")) {
			ad.setArticleId(News.AD_VAST_BANNER);
			ad.setVastBannerImage((vastInfo.bannerInfo != null) ? vastInfo.bannerInfo.img : "");
			ad.setVastBannerClickThrough((vastInfo.bannerInfo != null) ? vastInfo.bannerInfo.nonLinearClickThrough : "");
			ad.setVastImpression(vastInfo.impression);
			rtn = true;
		}

		vastInfo.bannerInfo = null;
		vastInfo.videoInfo = null;
		return rtn;
	}

	/**
	 * Handles taps in the page lists. Items that carry a URL scheme navigate; other items open
	 * playback, either alone or within a playlist of every playable item across pages.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

		int pos = 0;
		List<News> dataList = new ArrayList<News>();
		News selectedNews = null;
		// A tagged view that is not a NewsVideoAdapter row is ignored. An untagged view falls
		// through to the position-based lookup below.
		if(view.getTag() != null) {
			if (view.getTag() instanceof NewsVideoAdapter.ViewHolder) {
				selectedNews = ((NewsVideoAdapter.ViewHolder)view.getTag()).getNews();
			}
			else
				return;
		}
		if(selectedNews != null && selectedNews.isUrlScheme()){
			// The link must carry numeric "menu" and "cat" query parameters, since
			// Integer.parseInt throws on a missing or non-numeric value.
			int menuId = Integer.parseInt(Uri.parse(selectedNews.getUrlscheme()).getQueryParameter("menu"));
			int sectionId = Integer.parseInt(Uri.parse(selectedNews.getUrlscheme()).getQueryParameter("cat"));
			// A link into this menu moves the pager. Any other menu is handed to UrlSchemeActivity.
			if(menuId == pageInfo.getId()){
				for(int i = 0 ; i < sectionList.size() ; i++){
					if(sectionId == sectionList.get(i).getId()){
						pager.setCurrentItem(i);
					}
					List<SubSection> subSection = sectionList.get(i).getSubSectionList();
					for(int j = 0 ; j < subSection.size() ; j++) {
						if(sectionId == subSection.get(j).getId()){
							pager.setCurrentItem(i);
							newsListPagerAdapter.selectSubSection(subSection_NewsList.get(sectionId), i);
							header.setActionButtonText(subSection.get(j).getName());
							tempSubSectionIdForClick = sectionId;
							isSubSectionState = true;
						}
						// Before every page has loaded, the target is also remembered so that
						// setHeader can apply it once the lists exist.
						if(!allDownloadSuccess) {
							urlSchemeTargetSectionID = sectionId;
						}
					}
				}
			}else{
				Intent intent = new Intent(this, UrlSchemeActivity.class);
				intent.setData(Uri.parse(selectedNews.getUrlscheme()));
				startActivity(intent);
			}
		}else{
			// The tapped item comes from the chosen sub-section's list when one is active,
			// otherwise from the current page's list.
			News tempNews = null;
			if(isSubSectionState){
				tempNews = subSection_NewsList.get(tempSubSectionIdForClick).get(position);
			}else{
				tempNews = newsList.get(pager.getCurrentItem()).get(position);
			}
			final News news = tempNews;
			if (news.isAd()) {
				if (news.getArticleId() == News.AD_VAST_ADVERTORIAL) {
					// A video advertorial fires its companion tracking on a background thread and
					// then plays like any other item.
					if (!news.getVastAdvBannerTracking().isEmpty()) {
						new Thread() {
							public void run() {
								API.fireAdLogEvent(NewsTomo.this, news.getVastAdvBannerTracking(), API.vastFireEventType.Companion_Tracking);
							}
						}.start();
					}
				} else if (news.getArticleId() == News.AD_VAST_BANNER) {
					// A VAST banner opens its click-through with ACTION_VIEW and starts no
					// playback.
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(news.getVastBannerClickThrough())));
					return;
				}
			}
			SharedPreferences app = getSharedPreferences(AppParams.getPreference_app(), MODE_PRIVATE);
			// With "autoNextTomo" on (the default), dataList gets every playable item of every
			// page in order, and pos counts those before the tapped one, so playback can continue
			// past it.
			if (app.getBoolean("autoNextTomo",true)) {
				boolean videoFound = false;
				// Index of the active sub-section within its section's sub-section list; if the
				// same id appears under several sections, the last match wins.
				int tempSubSectionIndexForClick = -1;
				if(tempSubSectionIdForClick != -1) {
					for (int i = 0; i < sectionList.size(); i++) {
						List<SubSection> subSectionList = sectionList.get(i).getSubSectionList();
						for (int k = 0; k < subSectionList.size(); k++) {
							int subSectionID = subSectionList.get(k).getId();
							if (tempSubSectionIdForClick == subSectionID) {
								tempSubSectionIndexForClick = k;
							}
						}
					}
				}
				// VAST banners and URL-scheme items are left out of the playlist and not counted
				// toward pos.
				for (int i=0; i < sectionList.size(); i++) {
					Section section = sectionList.get(i);
					// Sections with sub-sections contribute their sub-section lists, except the
					// current page when no sub-section is chosen; that page contributes its own
					// list instead.
					if ((section.getSubSectionList().size() > 0) && ((i != pager.getCurrentItem()) || (tempSubSectionIdForClick != -1))) {
						int subSectionIdForFind=-1;
						if(parent.getTag() != null){
							try{
								subSectionIdForFind = Integer.parseInt((String)parent.getTag());
							}catch(Exception ex){
							}
						}
						List<SubSection> subSectionList = section.getSubSectionList();
						for (int k = 0; k < subSectionList.size(); k++) {
							int subSectionID = subSectionList.get(k).getId();
							List<News> tempList = subSection_NewsList.get(subSectionID);
							if (tempList != null) {
								for(int j=0; j<tempList.size(); j++){
									if ((tempList.get(j).getArticleId() != News.AD_VAST_BANNER) && (!tempList.get(j).isUrlScheme()))	{
										dataList.add(tempList.get(j));
										if(!videoFound){
											// Counted: everything on earlier pages, earlier
											// sub-sections of the current page, and items before
											// the tap in the chosen sub-section. The first item
											// that fails these tests stops the count.
											if((i < pager.getCurrentItem()) || (i == pager.getCurrentItem() && k < tempSubSectionIndexForClick && tempSubSectionIndexForClick!=-1) || (i == pager.getCurrentItem() && k == tempSubSectionIndexForClick && j < position)) {
												pos++;
											}else{
												videoFound = true;
											}
										}
									}
								}
							}
						}
					} else {
						List<News> tempList = newsList.get(i);
						if (tempList != null) {
							boolean sectionVideoFound = false;
							for(int j=0; j<tempList.size(); j++){
								if((tempList.get(j).getArticleId() != News.AD_VAST_BANNER) && (!tempList.get(j).isUrlScheme())){
									dataList.add(tempList.get(j));
									if(!sectionVideoFound){
										// Example: the current page is 1, page 0 has 3 playable
										// items, and the tap is at position 2 with no items
										// excluded, so pos = 3 + 2 = 5.
										if((i < pager.getCurrentItem()) || (i == pager.getCurrentItem() && j < position)) {
											pos++;
										}else{
											sectionVideoFound = true;
										}
									}
								}
							}
						}
					}
				}
			} else
				dataList.add(news);
			// Without autoNextTomo, dataList holds only the tapped item and pos stays 0.
			onNewsVideo(dataList, pos);
		}
	}

	/**
	 * Handles clicks on views tagged with an Integer list position. It builds the playlist only
	 * from page lists and only from items whose isNews() is true, counting pos as onItemClick
	 * does.
	 */
	@Override
	public void onClick(View v) {
		List<News> dataList = new ArrayList<News>();
		if(v.getTag() != null){
			int position = (Integer)v.getTag();
			int pos = 0;
			SharedPreferences app = getSharedPreferences(AppParams.getPreference_app(), MODE_PRIVATE);
			if (app.getBoolean("autoNextTomo",true)) {
				for (int i=0; i<sectionList.size(); i++) {
					List<News> tempList = newsList.get(i);
					if (tempList != null) {
						boolean videoFound = false;
						for(int j=0; j<tempList.size(); j++){
							if(tempList.get(j).isNews()){
								dataList.add(tempList.get(j));
								if(!videoFound){
									if(i < pager.getCurrentItem() || (i == pager.getCurrentItem() && j < position)) {
										pos++;
									}else{
										videoFound = true;
									}
								}
							}
						}
					}
				}
			} else
				dataList.add(newsList.get(pager.getCurrentItem()).get(position));
			onNewsVideo(dataList, pos);
		}
	}

	/**
	 * Logs a refresh event, marks the visible page as refreshing, and forces that page to reload.
	 */
	@Override
	public void onRefresh() {
		Tracker t = trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Operation").setAction("Refresh").setLabel("All").setValue(0).build());
		newsListPagerAdapter.setRefreshing(pager.getCurrentItem());
		loadNewsList(pager.getCurrentItem());
	}

	@Override
	public void onShake() {

		Tracker t = trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);
		t.send(new HitBuilders.EventBuilder().setCategory("Operation").setAction("Refresh").setLabel("Shake").setValue(0).build());
		// A shake logs its own "Shake" event and then the "All" event through onRefresh, so one
		// shake sends two events.
		onRefresh();
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		// The fractional position lets the breadcrumb follow the drag; page 2 half-scrolled
		// selects 2.5.
		breadcrumbView.select(pos + positionOffset);
	}

	/**
	 * Entering a page drops any sub-section choice, resets the ad section state when the section
	 * id changes, updates the header, loads a splash ad, logs the view and refreshes that page's
	 * ads.
	 */
	@Override
	public void onPageSelected(int pos) {
		defaultSubId = -1;
		isSubSectionState = false;
		tempSubSectionIdForClick = -1;
		if(AdUtils.getInstance().sectionIdChanged(sectionList.get(pos).getId())) {
			AdUtils.getInstance().sectionReset();
		}

		Section curSection = sectionList.get(pos);
		if(curSection.getSubSectionList().size() > 0){
			setHeader(true);
			// A theme 4 page keeps its sub-section index.
			if(curSection.getTheme() != 4)
				newsListPagerAdapter.selectSubSection(newsList.get(pos), pos);
		}else{
			setHeader(false);
		}
		int sectionId = curSection.getId();
		String sectionName = curSection.getName();
		// While a theme 4 tile is open, the splash ad and tracking use the tile's sub-section id
		// and title in place of the section's.
		if(curSection.getTheme() == 4 && (selectedSubSection != null)){
			sectionId = selectedSubSection.getSubSectionId();
			sectionName = selectedSubSection.getTitle();
		}
		loadSplashAd(sectionId);

		Tracker tracker = trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);
		// The label has the form menu name/section name/.
		tracker.send(new HitBuilders.EventBuilder().setCategory("Listing").setAction("Default").setLabel(pageInfo.getName() + "/" + sectionName + "/").setValue(0).build());
		LoggingUtils.getInstance().logNGS(this, "page_view", pageInfo.getId(), sectionId);
		Section selectedSection = sectionList.get(pos);
		PixelTrackerHelper.logListing(pageInfo, selectedSection, 0);

		newsListPagerAdapter.refreshAd(pos);
	}

	/**
	 * If AdUtils supplies a splash ad view, its load callback keeps the view in AdUtils for
	 * InterstitialAd to show and flags inSplashAd so the return from it skips an ad refresh.
	 */
	public void loadSplashAd(int sectionId) {
		final PublisherAdView splashAd = AdUtils.getInstance().getSplashAdView(this, pageInfo.getIdString(), sectionId);
		if (splashAd != null) {
			splashAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					AdUtils.getInstance().setLastSplashAd(splashAd);//keep splashAd in AdUtils
					startActivity(new Intent(NewsTomo.this, InterstitialAd.class));
					inSplashAd = true;
				}
			});
		}
	}

	/**
	 * Back first closes an open sub-section menu; on a theme 4 page with a tile open it returns to
	 * the tile index; otherwise the activity handles it as usual.
	 */
	@Override
	public void onBackPressed() {
		if (!isSectionMenuHidden()) {
			setSectionMenuHidden(true);
		} else {
			//this is the temp subsection, what we need to do is to back to the main section
			if(trimmedSectionList.get(pager.getCurrentItem()).getTheme() == 4){
				if(selectedSubSection!=null){
					clearSectionVideo(pager.getCurrentItem());
				}else{
					super.onBackPressed();
				}
			}else{
				super.onBackPressed();
			}
		}
	}

	/**
	 * Section Menu
	 */
	public void onActionBtn(View view) {
		toggleSectionMenu();
	}

	public boolean isSectionMenuHidden() {
		ListView sectionMenu = (ListView)findViewById(R.id.section_menu);
		return (sectionMenu.getVisibility() == View.GONE);
	}

	public void toggleSectionMenu() {
		ListView sectionMenu = (ListView)findViewById(R.id.section_menu);
		setSectionMenuHidden(sectionMenu.getVisibility() != View.GONE);
	}

	/**
	 * The visibility changes at once, and a 400 ms fade is attached for the view to play.
	 */
	public void setSectionMenuHidden(boolean hidden) {
		ListView sectionMenu = (ListView)findViewById(R.id.section_menu);
		sectionMenu.setVisibility(hidden ? View.GONE : View.VISIBLE);
		if (hidden) {
			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(400);
			sectionMenu.setAnimation(animation);
		} else {
			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(400);
			sectionMenu.setAnimation(animation);
		}
	}

	/**
	 * Closes the open tile, lets the adapter reset the page's index, and runs onPageSelected again
	 * so the header, ads and tracking match the index.
	 */
	protected void clearSectionVideo(int index) {
		selectedSubSection = null;
		newsListPagerAdapter.resetIndex(index);
		onPageSelected(index);
	}

	/**
	 * A tile of a theme 4 index was tapped: its videos are now shown, and Back returns to the index.
	 */
	public void selectSectionVideo(News subSection) {
		selectedSubSection = subSection;
		tempSubSectionIdForClick = subSection.getSubSectionId();
		isSubSectionState = true;
	}

	/**
	 * Clears the open tile and hides the header button and sub-section menu.
	 */
	public void resetSectionVideo(int index) {
		selectedSubSection = null;
		this.setHeader(false);
	}
	/**
	 * Progress Update Handler
	 */
	Handler updateUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Messages can arrive after the activity starts finishing; these are dropped.
			if (isFinishing()) {
				return;
			}
			switch (msg.what) {
			case CURRENT_ISSUE_FAIL:
			case NEWS_UPDATE_FAIL:
				// Network errors are shown only while the activity is in front.
				if(onTop) {
					Toast.makeText(NewsTomo.this, R.string.error_network, Toast.LENGTH_SHORT).show();
				}
				break;
			case NEWS_UPDATE_SUCCESS:
				break;
			default:
				// Any other code is a page position whose data has just been stored.
				newsListPagerAdapter.updateNews(msg.what);
				if(msg.what == pager.getCurrentItem()) {
					newsListPagerAdapter.refreshAd(msg.what);
				}
				// Until every page has reported, the requested sub-section is reselected on
				// defaultPos after each update, so a later redraw does not replace it.
				if(defaultSubId != -1){
					newsListPagerAdapter.selectSubSection(subSection_NewsList.get(defaultSubId), defaultPos);
					tempSubSectionIdForClick = defaultSubId;
					isSubSectionState = true;
				}
				downloadTime++;
				// When the count reaches the section count, defaultSubId is cleared before
				// setHeader(true), because setHeader fills the menu only when no request is
				// pending.
				if(downloadTime == sectionList.size()){
					allDownloadSuccess = true;
					int pendingDefaultSubId = defaultSubId;
					defaultSubId = -1;
					setHeader(true);
					// setHeader labels the button with the first sub-section, so the requested
					// one's name is set afterwards; an unknown id falls back to the first.
					if(pendingDefaultSubId != -1){
						Section curSection = sectionList.get(defaultPos);
						int subPosition = 0;
						for(int i=0; i<curSection.getSubSectionList().size(); i++){
							if(pendingDefaultSubId==curSection.getSubSectionList().get(i).getId()){
								subPosition = i;
							}
						}
						header.setActionButtonText(curSection.getSubSectionList().get(subPosition).getName());
					}
				}

				break;
			}
		}
	};
	/**
	 * Fills and shows the sub-section menu for the current page only when show is true, the page
	 * has sub-sections, every page has loaded and no defaultSubId is pending; otherwise it hides
	 * the button and menu.
	 */
	public void setHeader(boolean show){
		if(header != null){
			Section section = null;
			int curItem = pager.getCurrentItem();
			if(curItem>=0 && curItem< sectionList.size()){
				section = sectionList.get(curItem);
			}
			if(section.getSubSectionList().size() > 0 && show){
				if(defaultSubId == -1 && allDownloadSuccess){
					subSectionMenu.setAdapter(new SectionMenuListAdapter(NewsTomo.this, section.getSubSectionList()));
					header.setActionButtonText(section.getSubSectionList().get(0).getName());
					header.showActionButton();
					// A URL-scheme target saved before loading finished is applied now, moving the
					// pager and selecting the matching sub-section.
					if(urlSchemeTargetSectionID != -1) {
						if (newsListPagerAdapter != null) {
							for (int i = 0; i < sectionList.size(); i++) {
								if (urlSchemeTargetSectionID == sectionList.get(i).getId()) {
									pager.setCurrentItem(i);
								}
								List<SubSection> subSection = sectionList.get(i).getSubSectionList();
								for (int j = 0; j < subSection.size(); j++) {
									if (urlSchemeTargetSectionID == subSection.get(j).getId()) {
										pager.setCurrentItem(i);
										newsListPagerAdapter.selectSubSection(subSection_NewsList.get(urlSchemeTargetSectionID), i);
										header.setActionButtonText(subSection.get(j).getName());
										tempSubSectionIdForClick = urlSchemeTargetSectionID;
										isSubSectionState = true;
									}
								}
							}
						}
					}
				}else{
					setSectionMenuHidden(true);
					header.setActionButtonText("");
					header.hideActionButton();
				}
			}else{
				// An empty adapter clears entries from a previous page.
				List<SubSection> temp = new ArrayList<SubSection>();
				subSectionMenu.setAdapter(new SectionMenuListAdapter(NewsTomo.this, temp));
				setSectionMenuHidden(true);
				header.setActionButtonText("");
				header.hideActionButton();
			}
			// The saved target is used by at most one call: it is cleared on every call that
			// reaches here, even one that did not apply it.
			urlSchemeTargetSectionID = -1;
		}
	}
}
