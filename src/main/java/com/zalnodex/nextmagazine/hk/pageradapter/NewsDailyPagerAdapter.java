/*
 * Shows one pager page per section, each a cached pager_news_list layout holding a
 * RefreshableListView bound to a NewsListAdapter over the news list at the same index.
 * POSITION_NONE makes notifyDataSetChanged re-instantiate every page, and each instantiateItem
 * reuses the cached canvas and calls updateView, which binds or notifies once that section's list
 * exists. The Context is cast to RefreshableListView.OnListRefreshListener and
 * AdapterView.OnItemClickListener, so it must implement both.
 */
package com.zalnodex.nextmagazine.hk.pageradapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnodex.nextmagazine.hk.adapter.NewsListAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.view.RefreshableListView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class NewsDailyPagerAdapter extends PagerAdapter
{
	private static final String classTag = NewsDailyPagerAdapter.class.getSimpleName();

	Context mContext;
	LayoutInflater mInflater;
	/**
	 * Keyed by section index and held by reference, so the caller's changes appear on the next
	 * updateView or refreshList.
	 */
	SparseArray<List<News>> newsList;
	List<Section> sectionList;
	LinearLayout[] canvasList;


	public NewsDailyPagerAdapter(Context c, List<Section> sectionList, SparseArray<List<News>> newsList){
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.sectionList = sectionList;
		this.newsList = newsList;
		canvasList = new LinearLayout[sectionList.size()];
	}

	@Override
	public int getItemPosition(Object object)
	{
		return POSITION_NONE;
	}

	@Override
	public int getCount()
	{
		return this.sectionList.size();
	}

	/**
	 * This is the View-based overload; the collection must be a ViewPager.
	 */
	@Override
	public Object instantiateItem(View collection, int position)
	{
		LinearLayout canvas;

		if (canvasList[position] == null)
		{
			canvas = (LinearLayout) mInflater.inflate(R.layout.pager_news_list, null);
			canvasList[position] = canvas;
			
		}else{
			canvas = canvasList[position];
		}


		this.updateView(position);			
		((ViewPager) collection).addView(canvas);

		return canvas;
	}
	@Override
	public void destroyItem(View collection, int position, Object view)
	{
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object)
	{
		return view == ((View)object);
	}

	@Override
	public Parcelable saveState()
	{
		return null;
	}
	@Override
	public void restoreState(Parcelable state, ClassLoader loader)
	{
	}

	@Override
	public void startUpdate(View v)
	{
	}
	@Override
	public void finishUpdate(View v)
	{
	}
	
	public void updateView(int position)
	{
		LinearLayout canvas = canvasList[position];
		
		// Until the section's list is present nothing is touched, so the page keeps the state its
		// layout starts in.
		if (canvas != null && newsList.get(position) != null){			
			// hide loading indicator
			RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
			loadingIndicator.setVisibility(View.GONE);
	
			// update news listview
			RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);
			// onRefreshComplete runs on every update that has data, for a new or reused adapter
			// alike.
			newsList.onRefreshComplete();
	
            if (newsList.getAdapter() == null)
			{
				NewsListAdapter adapter = new NewsListAdapter(mContext, true, false, this.newsList.get(position));
				newsList.setAdapter(adapter);
				// The adapter is also kept in the list's tag; the else branch below, refreshAd and
				// refreshList all read it from there.
				newsList.setTag(adapter);
	
				newsList.setItemsCanFocus(false);                                    
				newsList.setOnListRefreshListener((RefreshableListView.OnListRefreshListener)mContext);
				newsList.setOnItemClickListener((AdapterView.OnItemClickListener)mContext);
			}
			else
			{
				((NewsListAdapter) newsList.getTag()).notifyDataSetChanged();
			}
		}
	}
	
            
	public void setRefreshing(int position)
	{
		LinearLayout canvas = canvasList[position];
		if (canvas != null)
		{
			// Themes 1 and 6 use the list layout's loading indicator; any other theme expects a
			// PullToRefreshScrollView with id focus_scroll in the canvas and starts its refresh.
			if (sectionList.get(position).getTheme() == 1 || sectionList.get(position).getTheme() == 6){						
				RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
				loadingIndicator.setVisibility(View.VISIBLE);
				RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);
                if (newsList.getAdapter() != null)
                {
                }
            }
			else
			{
				PullToRefreshScrollView scrollView = (PullToRefreshScrollView) canvas.findViewById(R.id.focus_scroll);
				scrollView.setRefreshing();
			}
		}
	}

	public void refreshAd(int position)
	{
		LinearLayout canvas = canvasList[position];
		if (canvas != null)
		{
			RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);
			// A null tag means no adapter has been bound yet, so there is no ad to reload.
			if (newsList.getTag() != null){
				NewsListAdapter adapter = (NewsListAdapter) newsList.getTag();
				adapter.reloadAd();
			}
		}
	}

	/**
	 * Notifies the bound adapter after the caller has changed the section's list; unlike
	 * updateView, it leaves the indicator and refresh state as they are.
	 */
	public void refreshList(int position){
		LinearLayout canvas = canvasList[position];
		if (canvas != null)
		{
			RefreshableListView newsList = (RefreshableListView) canvas.findViewById(R.id.pager_newslist);
			if (newsList.getTag() != null){
				NewsListAdapter adapter = (NewsListAdapter) newsList.getTag();			
				adapter.notifyDataSetChanged();	
			}
		}
	}

}
