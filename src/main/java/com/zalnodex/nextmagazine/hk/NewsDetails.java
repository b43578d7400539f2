/*
 * Shows a list of articles from the launching Intent as swipeable pages. Each article's full body
 * is fetched on a worker thread the first time its page loads, swapped into the shared list, and
 * then announced to the updateUI handler so the adapter redraws that page. Selecting a page drives
 * analytics, pixel tracking, read marking, the favorite and page-count indicators, and a slide-in
 * ad that loadAd requests and the updateAd handler animates in and later out. A font panel writes
 * row height and font size to AppParams and closes itself three seconds after the last change.
 * Share, favorite, comments, gallery and Facebook login actions all act on the pager's current
 * item.
 */
package com.zalnodex.nextmagazine.hk;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbNewsFavorite;
import com.zalnodex.db.DbNewsRead;
import com.zalnodex.db.DbSection;
import com.zalnodex.nextmagazine.hk.pageradapter.NewsDetailsPagerAdapter;
import com.zalnodex.unit.MediaBlock;
import com.zalnodex.unit.MediaImage;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.BlockView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

/**
 * Serves as its own listener for the adapter's events, both seek bars, pull-to-refresh, video and
 * related-news clicks, and image taps, so each callback finds its article in newsList by the
 * pager's current index.
 */
public class NewsDetails extends BaseMenuActivity implements NewsDetailsPagerAdapter.OnNewsDetailsEventListener, SeekBar.OnSeekBarChangeListener, PullToRefreshBase.OnRefreshListener<ScrollView>, View.OnClickListener, BlockView.OnImageClickListener {
	private static final String classTag = "NewsDetails";
	private static final boolean isDbg = false;

	/**
	 * Message codes for updateUI; updateAd reuses the first two as fade-in and fade-out commands,
	 * so dropping a pending fade-out means removing NEWS_UPDATE_FAIL from updateAd.
	 */
	final int NEWS_UPDATE_SUCCESS = 1001;
	final int NEWS_UPDATE_FAIL = 1002;
	final int FONTSIZE_CHANGE_TIMEOUT = 1003;

	/**
	 * Request code sent with startActivityForResult in onFbLoginRequest and matched again in
	 * onActivityResult.
	 */
	final int FB_LIKE_REQUEST_CODE = 2000;

	/**
	 * Index of the page last passed to onPageSelected; it starts as the Intent's "position" extra
	 * and is the page onActivityResult updates.
	 */
	int position;
	/**
	 * Category from the "cate_id" extra; 0 means none was given, and then each article's own
	 * section id is used for logging, pixel tracking and ads.
	 */
	int cateId;
	/**
	 * Shared between the UI thread and the fetch threads started in loadNewsDetails, which replace
	 * entries by index while holding this list's lock.
	 */
	List<News> newsList;
	ViewPager pager;
	ImageView favoriteImg, fontSizeImg;
	NewsDetailsPagerAdapter newsPagerAdapter;
	Toast pageToast;
	PublisherAdView adView;
	LinearLayout adLayout, paragraph;

	// swipe analytics
	int swipeCnt, fromPos, lastPos;
	/**
	 * Label for every swipe event, built once in onCreate from the page name plus, when cateId is
	 * set, the section name and a "/Related" suffix for related lists.
	 */
	String swipeLogTitle;

	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Missing extras fall back to page 0 and cateId 0; the "news" extra must hold a non-null
		// ArrayList of News, since the cast and every later index depend on it.
		position = getIntent().getIntExtra("position", 0);
		cateId = getIntent().getIntExtra("cate_id", 0);
		newsList = (ArrayList<News>) getIntent().getSerializableExtra("news");
		setContentView(R.layout.activity_newsdetails);
		pager = (ViewPager) findViewById(R.id.news_pager);
		favoriteImg = (ImageView) findViewById(R.id.news_favorite);
		fontSizeImg = (ImageView) findViewById(R.id.fontsize_change);
		adLayout = (LinearLayout) findViewById(R.id.ad_fade);
		paragraph = (LinearLayout) findViewById(R.id.news_paragraph);

		// The adapter gets the screen metrics and the shared list, is also registered as the
		// pager's page-change listener, and reports its events back through the listener set here.
		newsPagerAdapter = new NewsDetailsPagerAdapter(this, metrics, newsList);
		newsPagerAdapter.setOnNewsDetailsEventListener(this);
		pager.setAdapter(newsPagerAdapter);
		pager.setOnPageChangeListener(newsPagerAdapter);
		pager.setCurrentItem(position);

		// zoom ad
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB) {
			// Scales the ad relative to a 320dp-wide screen: a 1080px screen at density 3 is 360dp
			// wide, so the ratio is 1.125 and a 50px layout height becomes 56px, which the adapter
			// is then given.
			float ratio = metrics.widthPixels / metrics.density / 320;
			adLayout.setScaleX(ratio);
			adLayout.setScaleY(ratio);
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) adLayout.getLayoutParams();
			lp.height = (int) (lp.height * ratio);
			newsPagerAdapter.setFadeInOutAdHeight(lp.height);
		}

		// swipe analytics log
		fromPos = position;
		lastPos = position;
		swipeCnt = 0;
		// With cateId 0 the list does not belong to one section, so only the page name labels the
		// swipes.
		if (cateId == 0) swipeLogTitle = pageInfo.getName();
		else if (getIntent().getBooleanExtra("related", false))
			swipeLogTitle = pageInfo.getName() + "/" + DbSection.getName(this, cateId) + "/Related";
		else swipeLogTitle = pageInfo.getName() + "/" + DbSection.getName(this, cateId);
	}

	@Override
	public void onStart() {
		super.onStart();
		header.setTitleColor(Color.WHITE);
		header.setButtonBg(R.drawable.header_menu_content);
		header.setBackgroundResource(R.drawable.bar_content);
		if (position == 0) onPageSelected(position); // force to call the pageSelected event
	}

	@Override
	public void onDestroy() {
		// swipe analytics log
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
				new HitBuilders.EventBuilder()
						.setCategory("Operation")
						.setAction("Swipe Count")
						.setLabel(swipeLogTitle)
						.setValue(swipeCnt).build()
		);
		// Records where browsing started and where it ended, for example
		// "Name/Section/from:2_to:5".
		String swipeStack = swipeLogTitle + "/from:" + fromPos + "_to:" + (pager != null ? pager.getCurrentItem()
				: " unknown");
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
				new HitBuilders.EventBuilder()
						.setCategory("Operation")
						.setAction("Swipe Sequence")
						.setLabel(swipeStack)
						.setValue(0).build()
		);

		super.onDestroy();
	}

	/**
	 * Ad pages are skipped. A new thread fills a copy of the entry, so the list only ever holds
	 * whole articles; on success the copy is calibrated and stored at pos. Either outcome posts
	 * pos as arg1 to updateUI. Repeated calls for one page run in parallel, and the last
	 * successful one to finish wins.
	 */
	public void loadNewsDetails(final int pos) {
		if (newsList.get(pos).getArticleId() != News.AD_GENERAL) {
			Thread t = new Thread() {
				@Override
				public void run() {
					News temp = new News(newsList.get(pos));
					Enumeration.Status result = API.getNewsDetails(NewsDetails.this, temp);
					switch (result) {
						case Success:
							temp.calibrate();
							// The entry is replaced in place, so no reader, locked or not, ever sees
							// the list one element short.
							synchronized (newsList) {
								newsList.set(pos, temp);
							}
							Message.obtain(updateUI, NEWS_UPDATE_SUCCESS, pos, 0).sendToTarget();
							break;
						default:
							Message.obtain(updateUI, NEWS_UPDATE_FAIL, pos, 0).sendToTarget();
							break;
					}
				}
			};
			t.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Views without a tag are treated as the video button; related-news rows carry their index
		// in the related list as an Integer tag.
		if (v.getTag() == null) { // video
			List<News> dataList = new ArrayList<News>();
			// Wraps the current article in a one-item list so onNewsVideo starts at index 0.
			dataList.add(newsList.get(pager.getCurrentItem()));
			onNewsVideo(dataList, 0);
		} else { // related news
			int position = (Integer) v.getTag();
			ArrayList<News> dataList = new ArrayList<News>();
			// Copies the current article's related list into a fresh ArrayList before opening it
			// with the tapped index.
			for (News news : newsList.get(pager.getCurrentItem()).getRelatedList()) dataList.add(news);
			onNewsDetails(dataList, position, true);
		}
	}

	/**
	 * Toggles the font panel for articles only. Closing cancels the pending auto-close and slides
	 * the panel 300px down. Opening slides it up, loads the saved values into both seek bars and
	 * schedules FONTSIZE_CHANGE_TIMEOUT after 3 seconds. v is never read, so updateUI calls this
	 * with null.
	 */
	public void onFontSize(View v) {
		News news = newsList.get(pager.getCurrentItem());
		if (news.isNews()) {
			if (paragraph.getVisibility() == View.VISIBLE) {
				updateUI.removeMessages(FONTSIZE_CHANGE_TIMEOUT);
				fontSizeImg.setImageResource(R.drawable.details_fontsize);
				TranslateAnimation am = new TranslateAnimation(0, 0, 0, 300);
				am.setDuration(500);
				am.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						paragraph.setVisibility(View.GONE);
					}
				});
				paragraph.setAnimation(am);
				am.start();
				paragraph.setVisibility(View.GONE);
			} else {
				TranslateAnimation am = new TranslateAnimation(0, 0, 300, 0);
				am.setDuration(500);
				paragraph.setAnimation(am);
				paragraph.setVisibility(View.VISIBLE);
				am.start();
				SeekBar rowHeight = (SeekBar) findViewById(R.id.news_row_height);
				SeekBar fontSize = (SeekBar) findViewById(R.id.news_font_size);
				rowHeight.setProgress(AppParams.getInstance().getRowHeight(this));
				rowHeight.setOnSeekBarChangeListener(this);
				// The font bar is offset by 10: a stored size of 16 shows progress 6, and
				// onProgressChanged adds the 10 back before saving.
				fontSize.setProgress(AppParams.getInstance().getFontSize(this) - 10);
				fontSize.setOnSeekBarChangeListener(this);
				updateUI.sendEmptyMessageDelayed(FONTSIZE_CHANGE_TIMEOUT, 3000);
				fontSizeImg.setImageResource(R.drawable.details_fontsize_clicked);
			}
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		// Saves the changed value, redraws only the current page's paragraphs, and restarts the
		// 3-second auto-close so the panel stays open while the user keeps dragging.
		int id = seekBar.getId();
		if (id == R.id.news_row_height) AppParams.getInstance().setRowHeight(this, progress);
		else if (id == R.id.news_font_size) AppParams.getInstance().setFontSize(this, progress + 10);
		newsPagerAdapter.updateParagraphs(pager.getCurrentItem());
		updateUI.removeMessages(FONTSIZE_CHANGE_TIMEOUT);
		updateUI.sendEmptyMessageDelayed(FONTSIZE_CHANGE_TIMEOUT, 3000);
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}

	/**
	 * Pages where isNews is false are ignored; for articles this flips the favorites row and the
	 * icon to match.
	 */
	public void onFavorite(View v) {
		News news = newsList.get(pager.getCurrentItem());
		if (news.isNews()) {
			if (DbNewsFavorite.isFavorite(this, news.getArticleId())) {
				DbNewsFavorite.delete(this, news.getArticleId());
				favoriteImg.setImageResource(R.drawable.details_favorite_0);
				Toast.makeText(this, R.string.news_favorite_delete, Toast.LENGTH_SHORT).show();
			} else {
				DbNewsFavorite.insert(this, news);
				favoriteImg.setImageResource(R.drawable.details_favorite_1);
				Toast.makeText(this, R.string.news_favorite, Toast.LENGTH_SHORT).show();
			}
		}
	}

	public void onShare(View v) {
		News news = newsList.get(pager.getCurrentItem());
		// Sharing needs a non-empty share URL; the subject is the share title run through
		// HtmlTextUtils.parseHtml.
		if (news.isNews() && !news.getShareUrl().isEmpty()) {
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, HtmlTextUtils.parseHtml(news.getShareTitle()));
			intent.putExtra(Intent.EXTRA_TEXT, news.getShareUrl());
			startActivity(Intent.createChooser(intent, "Share via"));
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
					new HitBuilders.EventBuilder()
							.setCategory("SNS")
							.setAction("Share Article")
							.setLabel(HtmlTextUtils.parseHtml(news.getTitle()))
							.setValue(0).build()
			);
		}
	}

	public void backHome(View view) {
		// Row 1 of the menu list is the home target, so the menu list must hold at least two rows.
		MenuRow menuRow = MenuParams.getInstance().getMenuList().get(1);
		Log.e("SuddenPlus", "NewsDetails: onFooterClicked @ " + menuRow.getName());
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
				new HitBuilders.EventBuilder()
						.setCategory("Operation")
						.setAction("Menu Click - Bottom")
						.setLabel(menuRow.getName())
						.setValue(0).build()
		);
		// Clears the ad section state and sets the last logged article id to -1 before the row's
		// screen starts.
		AdUtils.getInstance().sectionReset();
		LoggingUtils.getInstance().setLastLogArticleId(-1);
		MenuParams.getInstance().setLastSelected(menuRow);
		Intent intent = menuRow.toIntent(this, false);
		if(intent != null){
			startActivity(intent);
			overridePendingTransition(R.anim.none, R.anim.none);
			// The activity stack is cleared only after a launch; a row without an intent instead
			// shows error_pending with "_value_" replaced by the row name.
			ActivityStackManager.getInstance().clear();
		}else Toast.makeText(this, getString(R.string.error_pending).replace("_value_", menuRow.getName()),
				Toast.LENGTH_SHORT).show();
	}

	@Override
	public void onRefresh() {
		// Both refresh callbacks fetch the current page again and replace its entry once the
		// download succeeds.
		loadNewsDetails(pager.getCurrentItem());
	}

	@Override
	public void onRefresh(PullToRefreshBase<ScrollView> view) {
		loadNewsDetails(pager.getCurrentItem());
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes an open font panel first, unless the sliding menu is showing; otherwise the
		// base class handles the key.
		boolean isHandled;
		if (!getSlidingView().isMenuShowing() && keyCode == KeyEvent.KEYCODE_BACK
				&& paragraph.getVisibility() == View.VISIBLE) {
			paragraph.setVisibility(View.GONE);
			isHandled = true;
		} else isHandled = super.onKeyUp(keyCode, event);
		return isHandled;
	}

	@Override
	@SuppressWarnings("deprecation")
	public void onPageSelected(int pos) {
		/**
		 * Do statistic tracking as follow:
		 * 1. current news detail (same as news list)
		 * 2. pixel tracker
		 * 3. have read news DB
		 */
		position = pos;
		News news = newsList.get(pos);

		// A swipe counts only when the page differs from lastPos, so selecting the same page
		// again, as onStart does for page 0, adds nothing. A jump from page 2 to page 5 counts as
		// one right swipe.
		if(pos > lastPos){ // swipe count go right
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
					new HitBuilders.EventBuilder().setCategory("Operation").setAction("Swipe - Page Right")
							.setLabel(swipeLogTitle).setValue(0).build()
			);
			swipeCnt++;
			lastPos = pos;
		}if(pos < lastPos){ //swipe count go left
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
					new HitBuilders.EventBuilder().setCategory("Operation").setAction("Swipe - Page Left")
							.setLabel(swipeLogTitle).setValue(0).build()
			);
			swipeCnt++;
			lastPos = pos;
		}

		// 1. Analytics: news tracker
		if (news.isNews() && LoggingUtils.getInstance().isNeedLog(news.getArticleId())) {
			String label = pageInfo.getName() + "/" + DbSection.getName(this,
					news.getSectionId()) + "/" + HtmlTextUtils.parseHtml(news.getTitle());
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
					new HitBuilders.EventBuilder()
							.setCategory("Details")
							.setAction("Default")
							.setLabel(label)
							.setValue(0).build()
			);

			// TODO: check the logging condition
			// - pageInfo & cateId should be matched case by case
			// - from Theme table, but there is no cateId
			if (pageInfo.getId() == Enumeration.MenuId.Theme.toInt()) {
				// Theme pages also send a section: cateId when one was given, else the article's
				// own section.
				int sectionId = cateId == 0 ? newsList.get(pos).getSectionId() : cateId;
					LoggingUtils.getInstance().logInternal(this, String.valueOf(news.getIssueId()),
							"/article/" + news.getArticleId(), String.valueOf(sectionId),
							pageInfo.getId());
			} else {
				LoggingUtils.getInstance().logInternal(this, String.valueOf(news.getIssueId()),
						"/article/" + news.getArticleId());
			}
			// NGS page view logging
			LoggingUtils.getInstance().logNGS(this, "page_view", pageInfo.getId(),
					news.getSectionId(), news.getArticleId(), news.getTitle() );
		}
		// 2. PixelTracker
		int sectionId = cateId == 0 ? newsList.get(pos).getSectionId() : cateId;
		// Pixel tracking runs for every page, ads included. The type is REALTIME when
		// DbSection.isParent matches the RealTime menu for the section, otherwise DAILY. The
		// source is "push" only when the Intent has "isPushGoTo" set.
		boolean isPush = getIntent().getBooleanExtra("isPushGoTo", false);
		Section section = pageInfo.getSectionByCatId(cateId);
		SubSection subSection = pageInfo.getSubSectionByCatId(cateId);
		PixelTrackerHelper.logDetail(pageInfo, section, subSection, news,
				DbSection.isParent(this, Enumeration.MenuId.RealTime.toInt(), sectionId) ? "REALTIME" : "DAILY"
				, "ARTICLE", isPush ? "push" : null, 0);

		// 3. mark as read
		DbNewsRead.insert(this, news.getArticleId());

		// page indicator
		favoriteImg.setImageResource(DbNewsFavorite.isFavorite(this, news.getArticleId()) ? R.drawable.details_favorite_1
				: R.drawable.details_favorite_0);
		fontSizeImg.setImageResource(R.drawable.details_fontsize);
		// Cancels the previous page toast so fast swipes do not queue counters; the number is
		// 1-based, so pos 2 of ten shows "3 / 10".
		if (pageToast != null) pageToast.cancel();
		pageToast = Toast.makeText(this, (pos + 1) + " / " + newsList.size(), Toast.LENGTH_SHORT);
		pageToast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, 0);
		pageToast.show();

		// hide
		if (paragraph.getVisibility() == View.VISIBLE) paragraph.setVisibility(View.GONE);

		// ad section: Fade in / Fade out
		updateAd.removeMessages(NEWS_UPDATE_FAIL);
		// Drops any scheduled fade-out and queues one right away, so the previous page's ad slides
		// off; a new ad is requested only when the page is not itself an ad.
		updateAd.sendEmptyMessage(NEWS_UPDATE_FAIL);
		if (!newsList.get(pos).isAd()) loadAd(pos);

		// social share
		if (news.getShareUrl().isEmpty()) {
			findViewById(R.id.news_share).setVisibility(View.INVISIBLE);
		} else {
			findViewById(R.id.news_share).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onPageLoad(int pos) {
		// An empty block list means the page has not been fetched yet, so showing it starts the
		// download; filled pages are not fetched again.
		if (newsList.get(pos).getBlockList().size() == 0) {
			loadNewsDetails(pos);
		}
	}

	/**
	 * Runs on the thread that created it, and messages that arrive after finish() are dropped.
	 * arg1 carries the page index, and the share button changes only when that page is still the
	 * selected one.
	 */
	Handler updateUI = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				switch (msg.what) {
					case NEWS_UPDATE_SUCCESS:
						Log.d(classTag, "updateUI");
						newsPagerAdapter.updateView(msg.arg1);
						if (position == msg.arg1) {
							News news = newsList.get(msg.arg1);
							if (news.getShareUrl().isEmpty()) {
								findViewById(R.id.news_share).setVisibility(View.INVISIBLE);
							} else {
								findViewById(R.id.news_share).setVisibility(View.VISIBLE);
							}
						}
						break;
					case NEWS_UPDATE_FAIL:
						newsPagerAdapter.updateView(msg.arg1);
						// The page is redrawn either way, but the network error toast shows only
						// while onTop is true.
						if (onTop) Toast.makeText(NewsDetails.this, R.string.error_network, Toast.LENGTH_SHORT).show();
						break;
					case FONTSIZE_CHANGE_TIMEOUT:
						// Closes the panel through onFontSize's close path; the visibility check
						// keeps a late timeout from opening it.
						if (paragraph.getVisibility() == View.VISIBLE) onFontSize(null);
						break;
				}
			}
		}
	};

	// ad fade in (1001) / fade out (1002)
	Handler updateAd = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			AdUtils adUtils = AdUtils.getInstance();
			switch(msg.what){
				// Fade-in puts the latest adView into the layout and slides it up 500px. A
				// positive stay time schedules the fade-out; otherwise the ad stays until the next
				// page change.
				case NEWS_UPDATE_SUCCESS: {
					Animation amIn = new TranslateAnimation(0, 0, 500, 0);
					amIn.setDuration(adUtils.getFadeInOutInTime(NewsDetails.this));
					adLayout.setAnimation(amIn);
					adLayout.removeAllViews();
					adLayout.addView(adView);
					amIn.startNow();
					adLayout.setVisibility(View.VISIBLE);
					if(adUtils.getFadeInOutStayTime(NewsDetails.this) > 0) {
						updateAd.sendEmptyMessageDelayed(NEWS_UPDATE_FAIL,
								adUtils.getFadeInOutStayTime(NewsDetails.this));
					}
				}break;
				// Fade-out hides the layout at once while it slides down; its views are removed
				// only when the animation ends.
				case NEWS_UPDATE_FAIL: {
					Animation amOut = new TranslateAnimation(0, 0, 0, 500);
					amOut.setDuration(adUtils.getFadeInOutOutTime(NewsDetails.this));
					amOut.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {}
						@Override
						public void onAnimationRepeat(Animation animation) {}
						@Override
						public void onAnimationEnd(Animation animation) {
							adLayout.removeAllViews();
						}
					});
					adLayout.setAnimation(amOut);
					amOut.start();
					adLayout.setVisibility(View.INVISIBLE);
				}break;
			}
		}
	};

	/**
	 * Does nothing when AdUtils says to skip. The new view replaces adView and is tagged with its
	 * page. If the user then moves to page 4, which is an ad, no new request is made; a late load
	 * for page 3 still fails the tag check against page 4.
	 */
	public void loadAd(int pos) {
		AdUtils adUtils = AdUtils.getInstance();
		if(adUtils.skipAd(this))
			return;

		int sectionId = cateId == 0 ? newsList.get(pos).getSectionId() : cateId;
		DbSection.getParentIdString(this, sectionId);
		adView = adUtils.getFadeInOutAdView(this, pageInfo.getIdString(), sectionId);
		if (adView != null) {
			adView.setTag(pos);
			final PublisherAdView requested = adView;
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// An ad that a later page has replaced, or dropped, is not shown.
					if (requested == adView && (Integer) requested.getTag() == pager.getCurrentItem()) updateAd
							.sendEmptyMessage(NEWS_UPDATE_SUCCESS);
				}
			});
		}
	}

	// implement interface exported methods
	@Override
	public void onImageClick(MediaImage mediaImage) {
		// Flattens the photos of every block of the current article into matching URL and caption
		// lists. pos becomes the flattened index of the last photo equal to the tapped one, or 0
		// if none is equal. With two photos in block one, a tap on block two's first photo gives
		// pos 2.
		int pos = 0;
		List<String> imgUrlList = new ArrayList<String>();
		List<String> captionList = new ArrayList<String>();
		for (MediaBlock block : newsList.get(pager.getCurrentItem()).getBlockList()) {
			for (MediaImage photo : block.getPhotoList()) {
				if (photo.equals(mediaImage)) pos = imgUrlList.size();
				imgUrlList.add(photo.getImgLarge());
				captionList.add(photo.getCaption());
			}
		}
		Intent intent = new Intent(this, GalleryPage.class);
		intent.putExtra("title", newsList.get(pager.getCurrentItem()).getTitle());
		intent.putExtra("imgUrl", imgUrlList.toArray(new String[imgUrlList.size()]));
		intent.putExtra("caption", captionList.toArray(new String[imgUrlList.size()]));
		intent.putExtra("position", pos);
		startActivity(intent);
	}

	@Override
	public void onFbLoginRequest(String url) {
		Intent intent = new Intent(this, WebDialog.class);
		intent.putExtra("path", url);
		startActivityForResult(intent, FB_LIKE_REQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == FB_LIKE_REQUEST_CODE && resultCode == RESULT_OK) {
			try {
				// The result must contain "reload=" and, after it, an http URL; the part from
				// "http" onward is URL-decoded and given to the adapter for the current page. A
				// missing marker or missing data throws, so the catch reports it and passes an
				// empty URL instead.
				String url = data.getStringExtra("path");
				url = url.substring(url.indexOf("reload="));
				url = URLDecoder.decode(url.substring(url.indexOf("http")), "UTF-8");
				newsPagerAdapter.updateFbLike(position, url);
			} catch (Exception e) {
				trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
						new HitBuilders.ExceptionBuilder().setDescription("FbRedirectUrl").setFatal(true).build()
				);
				newsPagerAdapter.updateFbLike(position, "");
			}
		}
	}

	public void onFbComments(View v) {
		String fbUrl = newsList.get(pager.getCurrentItem()).getFbUrl();
		// Comments open only for articles with a Facebook URL; the analytics label is the title
		// run through HtmlTextUtils.parseHtml.
		if (!fbUrl.isEmpty()) {
			//-- Gigya FB comments on Module Style --//
			gigyaHelper.showComment(fbUrl);
			trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(
					new HitBuilders.EventBuilder()
							.setCategory("SNS")
							.setAction("FB Comments")
							.setLabel(HtmlTextUtils.parseHtml(newsList.get(pager.getCurrentItem()).getTitle()))
							.setValue(0).build()
			);
		}
	}
}
