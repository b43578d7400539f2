/*
 * Shows one page per Section in a ViewPager. Each page is a list layout cached in canvasList and
 * filled with the news found in the SparseArray under that page position. The first time a page is
 * filled, updateView builds a NewsListAdapter and stores it both as the list view's adapter and as
 * its tag. Later updateView, refreshList and refreshAd calls reach that same adapter through the
 * tag to notify it or reload its ad. selectSubSection replaces a page's contents with a newly
 * inflated list for a different news list. The Context must implement
 * RefreshableListView.OnListRefreshListener and AdapterView.OnItemClickListener, because it is
 * cast to both.
 */
package com.zalnodex.nextmagazine.hk.pageradapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnodex.config.Enumeration;
import com.zalnodex.nextmagazine.hk.adapter.NewsListAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.view.RefreshableListView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class NewsRealTimePagerAdapter extends PagerAdapter {

	// log tag
	private static final String classTag = NewsRealTimePagerAdapter.class.getSimpleName();

	LayoutInflater mInflater;
	Context mContext;
	DisplayMetrics metrics;
	
	// data list
	List<Section> sectionList;
	/**
	 * Keyed by page position, as updateView reads get(position). A position with no entry returns
	 * null, which updateView treats as data not loaded yet.
	 */
	SparseArray<List<News>> newsList;

	// view record
	LinearLayout[] canvasList;

	/**
	 * canvasList is sized from sectionList once, so the section count must not grow while this
	 * adapter is in use.
	 */
	public NewsRealTimePagerAdapter(Context c, DisplayMetrics metrics, List<Section> sectionList, SparseArray<List<News>> newsList) {
		mContext = c;
		
		mInflater = LayoutInflater.from(c);
		
		this.metrics = metrics;

		this.sectionList = sectionList;
		this.newsList = newsList;

		canvasList = new LinearLayout[sectionList.size()];
	}
	
	/**
	 * POSITION_NONE makes notifyDataSetChanged rebuild every page through instantiateItem and
	 * updateView.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return sectionList.size();
	}
	
	/**
	 * Replaces the whole content of an already instantiated page with a newly inflated list
	 * layout, whose bg shows when the list is empty.
	 */
	public void selectSubSection(List<News> list, int currentPos) {
		
		LinearLayout li = null;		

		// The page must already have been instantiated; otherwise canvas is null and
		// removeAllViews fails.
		LinearLayout canvas = canvasList[currentPos];	
		
		if (list.size() == 0) {

			
			canvas.removeAllViews();
			
			// The new list layout is nested inside the existing canvas. findViewById on the canvas
			// therefore finds the new list view, and refreshAd and refreshList reach its adapter.
			li = (LinearLayout) mInflater.inflate(R.layout.pager_news_list, null);
			li.findViewById(R.id.empty_bg).setVisibility(View.VISIBLE);
            RelativeLayout loadingIndicator = (RelativeLayout) li.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.GONE);
			
			canvas.addView(li);
			
		} else {
						
			canvas.removeAllViews();
			
            li = (LinearLayout) mInflater.inflate(R.layout.pager_news_list, null);
            li.findViewById(R.id.empty_bg).setVisibility(View.GONE);

            RelativeLayout loadingIndicator = (RelativeLayout) li.findViewById(R.id.loadingIndicator);
            loadingIndicator.setVisibility(View.GONE);

            RefreshableListView newsListView = (RefreshableListView) li.findViewById(R.id.pager_newslist);

            newsListView.onRefreshComplete();

            if (newsListView.getAdapter() == null) {

                // The adapter is kept in the tag so that refreshAd and refreshList can reach it
                // without going through getAdapter.
                NewsListAdapter adapter = new NewsListAdapter(mContext, false, false, list);
                newsListView.setAdapter(adapter);
                newsListView.setTag(adapter);
                newsListView.setOnListRefreshListener((RefreshableListView.OnListRefreshListener) mContext);
                newsListView.setOnItemClickListener((AdapterView.OnItemClickListener) mContext);
                newsListView.setItemsCanFocus(false);
            }

            canvas.addView(li);			
			
		}	
		
	}

	/**
	 * updateView runs on every instantiation, so a page scrolled back into view shows any data
	 * that arrived while it was off screen.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		LinearLayout canvas = null;
		if (canvasList[position] == null) {
			canvas = (LinearLayout) mInflater.inflate(
					R.layout.pager_news_list, null);
			canvasList[position] = canvas;
		} else {
			canvas = canvasList[position];
		}
		
		updateView(position);

		((ViewPager) collection).addView(canvas);
		return canvas;
	}

	/**
	 * The cached canvas is kept, so the same layout and its list adapter are reused when the page
	 * returns.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public void startUpdate(View v) {
	}

	@Override
	public void finishUpdate(View v) {
	}
	
	/**
	 * Does nothing until both the page view and its news list exist. When a list arrives later, a
	 * further call, such as the one after notifyDataSetChanged, fills the page.
	 */
	public void updateView(int position) {
		
		LinearLayout canvas = this.canvasList[position];
		
		if (canvas == null || this.newsList.get(position) == null) {
			return;
		}
		
        RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
        loadingIndicator.setVisibility(View.GONE);

        ImageView bg = (ImageView) canvas.findViewById(R.id.empty_bg);

        // The empty background shows when the list has no items or holds a single item whose
        // layout is More, meaning nothing but a "more" row.
        if (this.newsList.get(position).size() == 0 || (this.newsList.get(position).size() == 1 && this.newsList.get(position).get(0).getLayout() == Enumeration.ListLayout.More ) ) {
            bg.setVisibility(View.VISIBLE);
        } else {
            bg.setVisibility(View.GONE);
        }

        RefreshableListView newsListView = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);

        newsListView.onRefreshComplete();

        // The adapter is created once per list view with the list for this position. Later calls
        // only notify it, so new data must reach it through the adapter kept in the tag.
        if (newsListView.getAdapter() == null) {

            NewsListAdapter adapter = new NewsListAdapter(mContext, false, false, this.newsList.get(position));
            newsListView.setAdapter(adapter);
            newsListView.setTag(adapter);
            newsListView.setOnListRefreshListener((RefreshableListView.OnListRefreshListener) mContext);
            newsListView.setOnItemClickListener((AdapterView.OnItemClickListener) mContext);
            newsListView.setItemsCanFocus(false);

        } else {
            ((NewsListAdapter) newsListView.getTag()).notifyDataSetChanged();            
        }
            				
	}	
		
	/**
	 * Does nothing for pages not yet created. The section theme decides which refreshable view is
	 * targeted.
	 */
	public void setRefreshing(int position) {
		
		LinearLayout canvas = this.canvasList[position];
		
		if (canvas == null) {
			return;
		}		
		
		// themes 1 and 6 use the list view, others the pull-down scroll view
		if (this.sectionList.get(position).getTheme() == 1 
				|| this.sectionList.get(position).getTheme() == 6) {
			
			RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);
			
			if (newsList.getAdapter() != null) {
			}

		} else {
		
			// Reached only for themes other than 1 and 6. It starts the pull-to-refresh state on
			// the scroll view found under R.id.focus_scroll.
			PullToRefreshScrollView scrollView = (PullToRefreshScrollView) canvas.findViewById(R.id.focus_scroll);
			scrollView.setRefreshing();
		}
	}
	
	/**
	 * Asks the page's list adapter to reload its ad. It does nothing if the page or its adapter
	 * has not been created yet.
	 */
	public void refreshAd(int position) {
		
		LinearLayout canvas = this.canvasList[position];
		
		if (canvas == null) {
			return;
		}		
		
		RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);
		
		if (newsList.getTag() != null) {
			NewsListAdapter adapter = (NewsListAdapter) newsList.getTag();
			adapter.reloadAd();
		}
	}
	
	/**
	 * Redraws the page's list from its current data without inflating new views. It does nothing
	 * before the adapter exists.
	 */
	public void refreshList(int position) {
		LinearLayout canvas = this.canvasList[position];

		if (canvas == null) {
			return;
		}

		RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);

		if (newsList.getTag() != null) {
			NewsListAdapter adapter = (NewsListAdapter) newsList.getTag();
			adapter.notifyDataSetChanged();
		}
	}

}
