/*
 * Shows one magazine page as a swipeable pager with one news list per section, plus a breadcrumb
 * strip kept in step with the pager and splash ads shown as a separate screen. Section lists live
 * in the shared newsList, keyed by pager position, which the pager adapter reads. Background
 * threads fetch sections, refill their entries on the main thread and then post the position to
 * updateUI so the adapter redraws that page. Loads start from onResume, pull-to-refresh or a
 * shake, and whether a section is fetched depends on the page TTL, the app's last-updated time and
 * whether the section already has a list.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.zalnodex.api.API;
import com.zalnodex.api.APIResult;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbNews;
import com.zalnodex.nextmagazine.hk.pageradapter.NewsThemePagerAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.ShakeListener;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.BreadcrumbView;
import com.zalnodex.view.RefreshableListView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class NewsTheme	extends BaseMenuActivity
					implements AdapterView.OnItemClickListener, ShakeListener.OnShakeListener,
							RefreshableListView.OnListRefreshListener, NewsThemePagerAdapter.OnNewsListEventListener
{
	private static final String classTag = NewsTheme.class.getSimpleName();
	
	BreadcrumbView breadcrumbView;
	ViewPager pager;
	NewsThemePagerAdapter newsListPagerAdapter;
	/**
	 * Keyed by pager position, not section id; the same instance is handed to the pager adapter,
	 * so entries put or refilled here are what the pages display.
	 */
	SparseArray<List<News>> newsList = new SparseArray<List<News>>();
	ShakeListener mShakeListener;
	List<Section> sectionList;
	int defaultPos;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		// The order of this list defines pager positions, breadcrumb entries and newsList keys
		// alike, so all three must stay aligned.
		sectionList = MenuParams.getInstance().getSectionList(pageInfo.getId());
		defaultPos = pageInfo.getDefaultPosition();
		
		setContentView(R.layout.activity_newstheme);
		
		breadcrumbView = (BreadcrumbView) findViewById(R.id.breadcrumb);
		pager = (ViewPager) findViewById(R.id.daily_pager);
		
		breadcrumbView.setColor(pageInfo.getThemeColor(), pageInfo.getThemeColorHighlight());
		breadcrumbView.setSectionList(sectionList);
		// A breadcrumb tap scrolls the pager with animation; the pager's own movement feeds back
		// to the breadcrumb through onPageScrolled.
		breadcrumbView.setOnSectionSelectedListener(new BreadcrumbView.OnSectionSelectedListener() 
		{
			@Override
			public void onSectionSelected(int pos) 
			{
				pager.setCurrentItem(pos, true);
			}
		});
		breadcrumbView.select(defaultPos);
		
		newsListPagerAdapter = new NewsThemePagerAdapter(this, metrics, sectionList, newsList);
		newsListPagerAdapter.setOnNewsListEventListener(this);
		pager.setAdapter(newsListPagerAdapter);
		pager.setOnPageChangeListener(newsListPagerAdapter);
		// The splash ad is requested for whichever page the pager actually opens on.
		pager.setCurrentItem(defaultPos);
		
		loadSplashAd(pager.getCurrentItem());
	}
	
	@Override
	public void onStart()
	{
		super.onStart();
		
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Runs on every resume; loadNewsList decides per section whether a fetch is needed.
		loadNewsList();
		LoggingUtils.getInstance().setLastLogArticleId(-1);
		
		newsListPagerAdapter.refreshList(pager.getCurrentItem());
		// Returning from the interstitial started by loadSplashAd clears the flag and skips the ad
		// refresh and breadcrumb re-select once; any other resume does both for the current page.
		if (inSplashAd)
			inSplashAd = false;
		else
		{
			newsListPagerAdapter.refreshAd(pager.getCurrentItem());
			breadcrumbView.select(pager.getCurrentItem());
		}
	}
	
	@Override
	public void onStop()
	{
		super.onStop();
		
		mShakeListener.stop();
	}
	
	public void loadNewsList()
	{
		// True when the time since this page's local update exceeds its TTL, e.g. updated 600000
		// ms ago with a TTL of 300000 gives true and every section is refetched.
		final boolean reload = ((new Date().getTime() - DbNews.getTypeLocalUpdateDate(this, pageInfo.getId())) 
							> appParams.getNewsListTTL(this, pageInfo.getIdString()));
		
		new Thread()
		{
			public void run()
			{
				for (int i = 0; i < sectionList.size(); i++)
				{
					// True when the app's last-updated time is newer than the stored update date
					// for this section.
					boolean reloadByApp = (appParams.getLastUpdated(NewsTheme.this) 
										> DbNews.getUpdateDate(NewsTheme.this, pageInfo.getId(), sectionList.get(i).getId()));
					
					// With neither reload flag set, only sections that have no list yet are
					// fetched, so a resume within the TTL fetches nothing once all pages are
					// filled.
					if (reload || (reloadByApp) || (newsList.get(i) == null))
						loadNewsByPosition(i);
				}
			}
		}.start();
	}
	
	/**
	 * Same checks as loadNewsList(), except the given position is always fetched even if it
	 * already has a list, while sections without a list are not fetched unless a reload flag is
	 * set.
	 */
	public void loadNewsList(final int position)
	{
		final boolean reload = ((new Date().getTime() - DbNews.getTypeLocalUpdateDate(this, pageInfo.getId())) 
							> appParams.getNewsListTTL(this, pageInfo.getIdString()));
		
		new Thread()
		{
			public void run()
			{
				for (int i = 0; i < sectionList.size(); i++)
				{
					boolean reloadByApp = (appParams.getLastUpdated(NewsTheme.this) 
										> DbNews.getUpdateDate(NewsTheme.this, pageInfo.getId(), sectionList.get(i).getId()));
					
					if (reload || (reloadByApp) || (i == position))
						loadNewsByPosition(i);
				}
			}
		}.start();
	}
	
	/**
	 * Called on a background thread and blocks on the network call. Sections whose theme is 4 are
	 * skipped entirely and post no message.
	 */
	void loadNewsByPosition(int pos)
	{
		APIResult result = new APIResult();
		List<News> tempList = new ArrayList<News>();
		int sectionId = sectionList.get(pos).getId();
		
		if (sectionList.get(pos).getTheme() != 4) {
			if (API.getThemeNewsLists(this, currentIssue, sectionId,
					true, false, result, tempList) == Enumeration.Status.Success) {
				// Stores the result payload as this section's update date, which the reloadByApp
				// checks later compare against.
				DbNews.insertUpdateDate(this, pageInfo.getId(),
						sectionId, result.getPayload());
				// Ads are merged into the fetched list before it ever reaches the shown list.
				AdUtils.getInstance().insertAdtoList(this, pageInfo.getIdString(),
						pageInfo.getName(), sectionId, tempList);
				// An existing list is refilled in place rather than replaced, so anything holding
				// the old List sees the new items. The lists shown change on the main thread only.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (newsList.get(pos) == null)
							newsList.put(pos, tempList);
						else {
							newsList.get(pos).clear();
							newsList.get(pos).addAll(tempList);
						}
					}
				});
				// The message's what carries the position. It is queued on the main thread after
				// the runnable above, so the list is refilled before the handler redraws.
				// Positions must stay clear of 1002 and 2002, which the handler reads as failures.
				updateUI.sendEmptyMessage(pos);
			} else {
				updateUI.sendEmptyMessage(NEWS_UPDATE_FAIL);
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
	{
		// The list row position is one ahead of the data index.
		int i = position - 1;
		
		// A row with article id -2 moves to the next page instead of opening details.
		if (newsList.get(this.pager.getCurrentItem()).get(i).getArticleId() == -2)
		{
			this.pager.setCurrentItem(this.pager.getCurrentItem() + 1, true);
		}
		else
		{	
			// pos counts news items before row i, which makes it the clicked item's index in
			// dataList; e.g. rows [news, ad, news] with i = 2 give a dataList of 2 and pos 1.
			int pos = 0;
			ArrayList<News> dataList = new ArrayList<News>();
			List<News> tempList = newsList.get(this.pager.getCurrentItem());
			for (int j = 0; j < tempList.size(); j++) {
				if (tempList.get(j).isNews()) {
					dataList.add(tempList.get(j));
					if (j < i)
						pos++;
				}
			}
			int secId = sectionList.get(pager.getCurrentItem()).getId();
			// The helper may add ads to dataList and returns the index to open, which replaces
			// pos.
			pos = AdUtils.getInstance().insertAdtoDetails(this, pageInfo.getIdString(), secId, dataList, pos);
			onNewsDetails(dataList, pos, pageInfo.getShortName() + " - " + sectionList.get(pager.getCurrentItem()).getName(), secId);
		}
	}
	
	@Override
	public void onRefresh() 
	{
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
        	.setCategory("Operation")
        	.setAction("Refresh")
        	.setLabel("All")
        	.setValue(0)
        	.build());
		// The current page is always refetched; other sections only if a reload flag is set.
		newsListPagerAdapter.setRefreshing(pager.getCurrentItem());
		loadNewsList(pager.getCurrentItem());
	}
	
	@Override
	public void onShake() 
	{
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
        	.setCategory("Operation")
        	.setAction("Refresh")
        	.setLabel("Shake")
        	.setValue(0)
        	.build());
		// A shake logs its own Shake event and then onRefresh logs a second, All, event.
		onRefresh();
	}
	
	/**
	 * Set only by the splash ad listener and cleared by the next onResume.
	 */
	boolean inSplashAd = false;
	@Override
	public void onIndexSelected(int pos)
	{
		pager.setCurrentItem(pos, true);
	}
	
	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels)
	{
		// The fractional position lets the breadcrumb follow a drag, e.g. page 2 dragged a quarter
		// toward page 3 passes 2.25.
		breadcrumbView.select(pos + positionOffset);
	}
	
	@Override
	public void onPageSelected(int pos) 
	{
		// Each newly selected page refreshes its ad and may raise a splash ad for its section.
		newsListPagerAdapter.refreshAd(pos);
		loadSplashAd(pos);
    	trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
        	.setCategory("Listing")
        	.setAction("Default")
        	.setLabel(pageInfo.getName() + "/" + sectionList.get(pos).getName() + "/")
        	.setValue(0)
        	.build());
	}
	
	final int CURRENT_ISSUE_FAIL = 1002;
	final int NEWS_UPDATE_SUCCESS = 2001;
	final int NEWS_UPDATE_FAIL = 2002;
	
	/**
	 * Built on the main thread during construction, so every message, including those from worker
	 * threads, is handled there.
	 */
	Handler updateUI = new Handler() 
	{
		@Override
		public void handleMessage(Message msg) 
		{
			// Messages arriving while the activity is not on top or is finishing are dropped, so
			// that page is not redrawn.
			if (onTop && !isFinishing()) 
			{
				switch (msg.what) 
				{
					case CURRENT_ISSUE_FAIL:
					case NEWS_UPDATE_FAIL:
						if (onTop)
							Toast.makeText(NewsTheme.this, R.string.error_network, Toast.LENGTH_SHORT).show();
						break;
					
					// Any other value is a pager position posted by loadNewsByPosition; only the
					// visible page also refreshes its ad.
					default:
						newsListPagerAdapter.updateView(msg.what);
						if (msg.what == pager.getCurrentItem())
						{
							newsListPagerAdapter.refreshAd(msg.what);
						}
						break;
				}
			}
		}
	};
	
	public void loadSplashAd(int pos)
	{
		// A null view means this section has no splash ad, and nothing further happens.
		final PublisherAdView splashAd = AdUtils.getInstance().getSplashAdView(this, pageInfo.getIdString(), sectionList.get(pos).getId());
		if (splashAd != null)
		{
			splashAd.setAdListener(new AdListener()
			{
				@Override
				public void onAdLoaded()
				{
					super.onAdLoaded();
					
					// The loaded ad is stored for the InterstitialAd screen to show. Setting
					// inSplashAd makes the resume after that screen skip the ad refresh.
					if (onTop) {
						// to show Ad as popup
						AdUtils.getInstance().setLastSplashAd(splashAd);
						startActivity(new Intent(NewsTheme.this, InterstitialAd.class));
						inSplashAd = true;
					}
				}
			});
		}
	}
}
