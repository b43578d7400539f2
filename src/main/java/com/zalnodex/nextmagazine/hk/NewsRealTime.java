/*
 * Shows real-time news in a pager with one page per section of the current menu page, a breadcrumb
 * that follows the pager, and a header button that opens a subsection menu. Lists are fetched on
 * background threads, one section at a time. Each result, and any subsection lists, is placed into
 * newsList or subSection_NewsList on the main thread, and then a Handler message whose what is the
 * section position tells the pager adapter to redraw. When the count of such messages first equals
 * the number of sections, allDownloadSuccess is set and any pending default subsection is applied.
 * Taps open details over the news-only items, while a trailing marker item with article id -2
 * moves to the next page.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.zalnodex.api.API;
import com.zalnodex.api.APIResult;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbNews;
import com.zalnodex.nextmagazine.hk.adapter.SectionMenuListAdapter;
import com.zalnodex.nextmagazine.hk.pageradapter.NewsRealTimePagerAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.zalnodex.utilities.ShakeListener;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.BreadcrumbView;
import com.zalnodex.view.RefreshableListView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class NewsRealTime extends BaseMenuActivity implements ViewPager.OnPageChangeListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener<View>, ShakeListener.OnShakeListener, RefreshableListView.OnListRefreshListener
{
	private static final String classTag = "NewsRealTime";

	/**
	 * Pager position of the section whose id arrived as the "cate_id" intent extra.
	 */
	int defaultPos;
	List<Section> sectionList;
	/**
	 * Keyed by section position. A null entry means that position was never loaded, which the
	 * no-argument loadNewsList uses to decide what to fetch.
	 */
	SparseArray<List<News>> newsList = new SparseArray<List<News>>();
	/**
	 * Set when a splash ad starts its interstitial, so the next onResume skips reselecting the
	 * breadcrumb.
	 */
	boolean inSplashAd = false;
	/**
	 * Cleared when an out-of-app ad presents its screen and set again when one is clicked. The
	 * handler refreshes the current page's ad only while it is true.
	 */
	boolean isOutAppAdBanner = true;
	ListView subSectionMenu;
	HashMap<Integer, List<News>> subSection_NewsList = new HashMap<Integer, List<News>>();//Key<SubSectionId, List<News> >
	/**
	 * While true, onItemClick reads the tapped item from subSection_NewsList under
	 * tempSubSectionIdForClick instead of from newsList.
	 */
	boolean isSubSectionState = false;
	/**
	 * -1 means no subsection is selected.
	 */
	int tempSubSectionIdForClick = -1;
	String tempSubSectionName = "";
	BreadcrumbView breadcrumbView;
	ViewPager pager;
	ShakeListener mShakeListener;

	/**
	 * Counts section success messages and is never reset, so the completion block in the handler
	 * runs only when the count first reaches the section count.
	 */
	int downloadTime = 0;
	boolean allDownloadSuccess = false;
	/**
	 * -1 means no default subsection is waiting to be applied after the first full download.
	 */
	int defaultSubId = -1;

	NewsRealTimePagerAdapter newsListPagerAdapter;

	/**
	 * The handler treats every what other than NEWS_UPDATE_FAIL as a section position, so
	 * positions must never equal 2002.
	 */
	final int NEWS_UPDATE_SUCCESS = 2001;
	final int NEWS_UPDATE_FAIL = 2002;

	Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			// Background loads may post after the activity is finishing, and such messages are
			// dropped.
			if (isFinishing()) return;

			switch(msg.what) {
				case NEWS_UPDATE_FAIL:
					if (onTop) {
						Toast.makeText(NewsRealTime.this, R.string.error_network, Toast.LENGTH_SHORT).show();
					}
					break;
				default:
					// msg.what is the position that just finished loading, and only that page is
					// redrawn.
					newsListPagerAdapter.updateView(msg.what);
					if (msg.what == pager.getCurrentItem() && isOutAppAdBanner) {
						newsListPagerAdapter.refreshAd(msg.what);
					}
					downloadTime ++;
					if (downloadTime == sectionList.size()) {
						if (defaultSubId != -1) {
							// The pending default subsection's list is shown on the default
							// section's page and marked as the current selection.
							newsListPagerAdapter.selectSubSection(subSection_NewsList.get(defaultSubId), defaultPos);
							tempSubSectionIdForClick = defaultSubId;
							isSubSectionState = true;
						}
						allDownloadSuccess = true;
						// defaultSubId is saved and then cleared before setHeader, so setHeader
						// takes its branch that installs the subsection menu adapter. The saved id
						// then puts the default subsection's name back on the button.
						int pendingDefaultSubId = defaultSubId;
						defaultSubId = -1;
						setHeader(true);
						if (pendingDefaultSubId != -1) {
							// recover subsection Name
							Section curSection = sectionList.get(defaultPos);
							// If the id matches no subsection, subPosition stays 0 and the first
							// subsection's name is used.
							int subPosition = 0;
							for (int i =0; i < curSection.getSubSectionList().size(); i++) {
								if (pendingDefaultSubId == curSection.getSubSectionList().get(i).getId()) {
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

	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sectionList = MenuParams.getInstance().getSectionList(pageInfo.getId());
		defaultPos = pageInfo.getPositionById(getIntent().getIntExtra("cate_id", 0));
		setContentView(R.layout.activity_newsrealtime);

        // A deep link with a positive article_id opens that article's details at once, using a
        // one-item list built from the intent's issue, section and article ids.
        if (getIntent().getIntExtra("article_id", 0) > 0) {
            News news = new News();
            news.setIssueId(getIntent().getIntExtra("issue_id", 0));
            news.setSectionId(getIntent().getIntExtra("cate_id", 0));
            news.setArticleId(getIntent().getIntExtra("article_id", 0));
			ArrayList<News> dataList = new ArrayList<News>();
			dataList.add(news);

            onNewsDetails(dataList, 0, pageInfo.getShortName() + " - " + sectionList.get(defaultPos).getName(), news.getSectionId(), getIntent());
        }

		breadcrumbView = (BreadcrumbView) findViewById(R.id.breadcrumb);
		pager = (ViewPager) findViewById(R.id.pager);

		breadcrumbView.setColor(pageInfo.getThemeColor(), pageInfo.getThemeColorHighlight());
		breadcrumbView.setSectionList(sectionList);
		breadcrumbView.setOnSectionSelectedListener(new BreadcrumbView.OnSectionSelectedListener() {
			@Override public void onSectionSelected(int pos) {
				pager.setCurrentItem(pos, true);
			}
		});
		breadcrumbView.select(defaultPos);

		pager.setAdapter(newsListPagerAdapter = new NewsRealTimePagerAdapter(this, metrics, sectionList, newsList));
		pager.setOnPageChangeListener(this);
		// Selecting the item the pager already shows (position 0 when it is new) reports no page
		// change, so onPageSelected is called by hand in that case.
		pager.setCurrentItem(defaultPos);
		if (defaultPos == 0) {
			onPageSelected(defaultPos);
		}
		subSectionMenu = (ListView) findViewById(R.id.section_menu);
		subSectionMenu.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SubSection selectedSubSection = (SubSection) parent.getItemAtPosition(position);
                setSectionMenuHidden(true);
                header.setActionButtonText(selectedSubSection.getName());

				// The subsection's section is found by matching ids. The last match wins, and 0 is
				// used if none matches.
				int currentPos = 0;
                for (int i = 0; i < sectionList.size(); i++) {
					if (selectedSubSection.getSectionId() == sectionList.get(i).getId()) {
						currentPos = i;
					}
				}
                // A subsection whose list failed to load shows an empty list until a reload fills it.
                if (subSection_NewsList.get(selectedSubSection.getId()) == null)
                    subSection_NewsList.put(selectedSubSection.getId(), new ArrayList<News>());
                // The chosen subsection's list replaces the section list on that page, and the id
                // and name are kept for taps and for the details title.
                newsListPagerAdapter.selectSubSection(subSection_NewsList.get(selectedSubSection.getId()), currentPos);
                isSubSectionState = true;
                tempSubSectionIdForClick = selectedSubSection.getId();
                tempSubSectionName = selectedSubSection.getName();
            }
        });

		// The ad callbacks toggle isOutAppAdBanner, which gates ad refreshes after loads.
		AdUtils.getInstance().setAdBannerOutAppCallback(new AdUtils.AdBannerOutAppCallback() {
			@Override
			public void onAdPresentScreen() {
				isOutAppAdBanner = false;
			}

			@Override
			public void onClickOutAppAd() {
				isOutAppAdBanner = true;
			}
		});
	}

	@Override public void onStart() {
		super.onStart();
		Section curSection = sectionList.get(pager.getCurrentItem());
		// The header button appears only for a section that has subsections.
		if (curSection.getSubSectionList().size() > 0) {
			setHeader(true);
		} else {
			setHeader(false);
		}

		// Register Shake listener
		mShakeListener= new ShakeListener(this);
		mShakeListener.setOnShakeListener(this);
	}

	@Override public void onResume() {
		super.onResume();
		int lastSubSectionID = tempSubSectionIdForClick;
		// Loads run in the background, so the refreshList and refreshAd calls below act on
		// whatever lists are already present.
		loadNewsList();
		LoggingUtils.getInstance().setLastLogArticleId(-1);
		newsListPagerAdapter.refreshList(pager.getCurrentItem());
		// Both branches refresh the current ad. On return from a splash ad the breadcrumb is not
		// reselected.
		if (inSplashAd) {
			inSplashAd = false;
			newsListPagerAdapter.refreshAd(pager.getCurrentItem());
		} else {
			newsListPagerAdapter.refreshAd(pager.getCurrentItem());
			breadcrumbView.select(pager.getCurrentItem());
		}
		// A subsection chosen before leaving gets its name put back on the header button, matched
		// within the current page's section, falling back to the first subsection.
		if (lastSubSectionID != -1) {
			// recover subsection Name
			Section curSection = sectionList.get(pager.getCurrentItem());
			int subPosition = 0;
			for (int i =0; i < curSection.getSubSectionList().size(); i++) {
				if (lastSubSectionID == curSection.getSubSectionList().get(i).getId()) {
					subPosition = i;
				}
			}
			header.setActionButtonText(curSection.getSubSectionList().get(subPosition).getName());
		}
	}

	@Override public void onStop() {
		super.onStop();
		// Release shake listener
		mShakeListener.stop();
	}

	public void loadNewsList() {
		// Reloads everything when the time since the type's last local update exceeds the TTL. For
		// example, a gap of 600000 against a TTL of 300000 gives reload = true.
		final boolean reload = new Date().getTime() - DbNews.getTypeLocalUpdateDate(NewsRealTime.this, pageInfo.getId()) > appParams.getNewsListTTL(NewsRealTime.this, pageInfo.getIdString());
		new Thread(){
			public void run() {
				for (int i = 0; i < sectionList.size(); i++) {
					// When nothing is stale, only positions never loaded are fetched.
					if (reload || newsList.get(i) == null) {
						loadNewsByPosition(i);
					}
				}
			}
		}.start();
	}

	/**
	 * Always fetches the given position, and fetches every position when the data is stale.
	 */
	public void loadNewsList(final int position) {
		final boolean reload = new Date().getTime() - DbNews.getTypeLocalUpdateDate(NewsRealTime.this, pageInfo.getId()) > appParams.getNewsListTTL(NewsRealTime.this, pageInfo.getIdString());
		new Thread(){
			public void run() {
				for (int i = 0; i < sectionList.size(); i++) {
					if (reload || i == position) {
						loadNewsByPosition(i);
					}
				}
			}
		}.start();
	}

	/**
	 * Runs on a background thread and blocks on the API. On success it stores the update date,
	 * inserts ads into the fetched list, and posts the list to the main thread before sending the
	 * position message.
	 */
	void loadNewsByPosition(int pos) {
		APIResult result = new APIResult();
		List<News> tempList = new ArrayList<News>();
		int sectionId = sectionList.get(pos).getId();
		if (API.getNewsLists(this, currentIssue, sectionId, false, true, result, tempList) == Enumeration.Status.Success) {
			DbNews.insertUpdateDate(this, pageInfo.getId(), sectionId, result.getPayload());
			AdUtils.getInstance().insertAdtoList(this, pageInfo.getIdString(), pageInfo.getName(), sectionId, tempList);
			// Every section but the last gets a "More" marker item with article id -2, which
			// onItemClick turns into a move to the next page. The last page has no next page to
			// move to.
			if (pos < sectionList.size() - 1) {
				News nextSection = new News();
				nextSection.setArticleId(-2);
				nextSection.setLayout(Enumeration.ListLayout.More);
				nextSection.setPostView(pageInfo.getThemeColor());
				tempList.add(nextSection);
			}
			// A position loaded before keeps its List object and is refilled, so anything holding
			// that list sees the new items. The lists shown change on the main thread only.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (newsList.get(pos) == null) {
						newsList.put(pos, tempList);
					} else {
						newsList.get(pos).clear();
						newsList.get(pos).addAll(tempList);
					}
				}
			});
			// Subsection lists are fetched on this same thread before the section's message is
			// sent. Their runOnUiThread posts are queued on the main thread ahead of that message,
			// so they are in place when the handler runs.
			if (sectionList.get(pos).getSubSectionList().size() > 0) {
				getSubsectionList(sectionList.get(pos).getSubSectionList(), pos);
			}
			// The message what is the section position, which the handler's default branch reads.
			updateUI.sendEmptyMessage(pos);
		} else {
			updateUI.sendEmptyMessage(NEWS_UPDATE_FAIL);
		}
	}

	/**
	 * Fetches each subsection's list in turn. A failed fetch is skipped and leaves any stored list
	 * for that id as it was. The "More" marker check uses the parent section's position pos.
	 */
	private void getSubsectionList(List<SubSection> subSectionList, int pos) {
		for (int i = 0 ; i < subSectionList.size(); i ++) {
			List<News> tempList = new ArrayList<News>();
			int sectionId = subSectionList.get(i).getId();
			APIResult result = new APIResult();
			if (API.getNewsLists(this, currentIssue, sectionId, false, true, result, tempList) == Enumeration.Status.Success) {
				DbNews.insertUpdateDate(this, pageInfo.getId(), sectionId, result.getPayload());
				AdUtils.getInstance().insertAdtoList(this, pageInfo.getIdString(), pageInfo.getName(), sectionId, tempList);
				if (pos < sectionList.size() - 1) {
					News nextSection = new News();
					nextSection.setArticleId(-2);
					nextSection.setLayout(Enumeration.ListLayout.More);
					nextSection.setPostView(pageInfo.getThemeColor());
					tempList.add(nextSection);
				}
				// A stored list is refilled on the main thread, as in loadNewsByPosition, so the
				// adapter shown keeps it.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (subSection_NewsList.get(sectionId) == null) {
							subSection_NewsList.put(sectionId, tempList);
						} else {
							subSection_NewsList.get(sectionId).clear();
							subSection_NewsList.get(sectionId).addAll(tempList);
						}
					}
				});
			}
		}
	}

    /**
     * The tapped row position is one ahead of the list index, so tapping row 3 reads item 2.
     */
    @Override public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        int i = position - 1;
        if (isSubSectionState) {
            if (subSection_NewsList.get(tempSubSectionIdForClick).get(i).getArticleId() == -2) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            } else {
                int pos = 0;
                ArrayList<News> dataList = new ArrayList<News>();

                List<News> tempList = subSection_NewsList.get(tempSubSectionIdForClick);
                for (int j = 0; j < tempList.size(); j ++) {
                    // dataList keeps only news items, and pos counts the news items before the
                    // tapped one, giving its index in dataList. For example, with [news, ad, news,
                    // news] and i = 2, dataList has 3 items and pos = 1.
                    if (tempList.get(j).isNews()) {
                        dataList.add(tempList.get(j));
                        if (j < i) {
                            pos++;
                        }
                    }
                }
                // The section id of the current page is used for ads and the title, even when a
                // subsection list is shown.
                int secId = sectionList.get(pager.getCurrentItem()).getId();
                // The returned position accounts for ads inserted into the details list ahead of
                // the tapped item.
                pos = AdUtils.getInstance().insertAdtoDetails(this, pageInfo.getIdString(), secId, dataList, pos);

                onNewsDetails(dataList, pos, pageInfo.getShortName() + " - " + tempSubSectionName, secId);
            }
        } else {
            if (newsList.get(pager.getCurrentItem()).get(i).getArticleId() == -2) {
                pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            } else {
                int pos = 0;
                ArrayList<News> dataList = new ArrayList<News>();

                List<News> tempList = newsList.get(pager.getCurrentItem());
                for (int j = 0; j < tempList.size(); j ++) {
                    if (tempList.get(j).isNews()) {
                        dataList.add(tempList.get(j));
                        if (j < i) {
                            pos++;
                        }
                    }
                }
                int secId = sectionList.get(pager.getCurrentItem()).getId();
                pos = AdUtils.getInstance().insertAdtoDetails(this, pageInfo.getIdString(), secId, dataList, pos);

                onNewsDetails(dataList, pos, pageInfo.getShortName() + " - " + sectionList.get(pager.getCurrentItem()).getName(), secId);
            }
        }
    }

	/**
	 * Reports the refresh, marks the current page as refreshing, and reloads that page, or every
	 * page if the data is stale.
	 */
	@Override public void onRefresh() {
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
				.setCategory("Operation")
				.setAction("Refresh")
				.setLabel("All")
				.setValue(0).build());
		newsListPagerAdapter.setRefreshing(pager.getCurrentItem());
		loadNewsList(pager.getCurrentItem());
	}

	@Override public void onShake() {
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
				.setCategory("Operation")
				.setAction("Refresh")
				.setLabel("Shake")
				.setValue(0).build());
		onRefresh();
	}

	/**
	 * Pull-to-refresh reloads the same way but skips the event report and the refreshing mark.
	 */
	@Override public void onRefresh(PullToRefreshBase<View> view) {
		loadNewsList(pager.getCurrentItem());
	}

	@Override public void onPageScrollStateChanged(int state) {
	}

	@Override public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		// The offset moves the breadcrumb smoothly between sections while the pager is dragged.
		breadcrumbView.select(pos + positionOffset);
	}

	@Override public void onPageSelected(int pos) {
		Log.d("NewsRealTime-onPageSelected", "call");
		// A newly selected page always starts on its section list, so any subsection selection is
		// cleared.
		isSubSectionState = false;
		tempSubSectionIdForClick = -1;
		tempSubSectionName = "";
		Section curSection = sectionList.get(pos);
		if (curSection.getSubSectionList().size() > 0) {
			setHeader(true);
			if (allDownloadSuccess) {
				// Once everything has loaded, the section's own list is shown again on its page in
				// place of any subsection list.
				newsListPagerAdapter.selectSubSection(newsList.get(pos), pos);
			}
		} else {
			setHeader(false);
		}
		newsListPagerAdapter.refreshAd(pos);
		loadSplashAd(pos);
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).send(new HitBuilders.EventBuilder()
				.setCategory("Listing")
				.setAction("Default")
				.setLabel(pageInfo.getName() + "/" + sectionList.get(pos).getName() + "/")
				.setValue(0).build());
		LoggingUtils.getInstance().logNGS(this, "page_view", pageInfo.getId(), sectionList.get(pos).getId());
		PixelTrackerHelper.logListing(pageInfo, sectionList.get(pos), 0);
	}

	/////////////// Splash Ad ///////////////

	public void loadSplashAd(int pos) {
		// A null result means no splash ad applies to this section.
		final PublisherAdView splashAd = AdUtils.getInstance().getSplashAdView(this, pageInfo.getIdString(), sectionList.get(pos).getId());
		if (splashAd != null) {
			splashAd.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					super.onAdLoaded();
					// The interstitial starts only if the activity is still on top when the ad
					// finishes loading. The ad is stored for that screen, and inSplashAd is marked
					// for the next onResume.
					if (onTop) {
						AdUtils.getInstance().setLastSplashAd(splashAd);
						startActivity(new Intent(NewsRealTime.this, InterstitialAd.class));
						inSplashAd = true;
					}
				}
			});
		}
	}

	public void onActionBtn(View view) {
		toggleSectionMenu();
	}

	public boolean isSectionMenuHidden() {
		ListView sectionMenu = (ListView) findViewById(R.id.section_menu);
		// The menu counts as hidden only when GONE, so an INVISIBLE menu counts as shown.
		return (sectionMenu.getVisibility() == View.GONE);
	}

	public void toggleSectionMenu() {
		ListView sectionMenu = (ListView) findViewById(R.id.section_menu);
		setSectionMenuHidden(sectionMenu.getVisibility() != View.GONE);
	}

	public void setSectionMenuHidden(boolean hidden) {
		ListView sectionMenu = (ListView) findViewById(R.id.section_menu);
		sectionMenu.setVisibility(hidden ? View.GONE : View.VISIBLE);

		// Hiding fades out and showing fades in, each over 400 ms.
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
	 * With show set and a section that has subsections, the header button is shown. If no default
	 * subsection is pending and all lists have loaded, the menu adapter is installed and the
	 * button is labelled with the first subsection. Otherwise the button gets the pending
	 * default's name, or the first subsection's if the id is not found, and the adapter is left
	 * unchanged.
	 */
	public void setHeader(boolean show) {
		if (header != null) {
			Section section = null;
			int curItem = pager.getCurrentItem();
			if (curItem >= 0 && curItem < sectionList.size()) {
				section = sectionList.get(curItem);
			}

			if (section.getSubSectionList().size() > 0 && show) {
				if (defaultSubId == -1 && allDownloadSuccess) {
					subSectionMenu.setAdapter(new SectionMenuListAdapter(this,
							section.getSubSectionList()));
					header.setActionButtonText(section.getSubSectionList().get(0)
							.getName());

					header.showActionButton();
				} else {
					int subPosition = 0;
					for (int i = 0; i < section.getSubSectionList().size(); i++) {
						if (defaultSubId == section.getSubSectionList().get(i)
								.getId()) {
							subPosition = i;
						}
					}
					header.setActionButtonText(section.getSubSectionList().get(
							subPosition).getName());
					header.showActionButton();
				}
			} else {
				// Without subsections, the menu gets an empty adapter, is hidden, and the button
				// is cleared and hidden.
				List<SubSection> temp = new ArrayList<SubSection>();
				subSectionMenu.setAdapter(new SectionMenuListAdapter(this, temp));
				setSectionMenuHidden(true);
				header.setActionButtonText("");
				header.hideActionButton();
			}
		}
	}
}
