/*
 * Shows one pager page per section, each a pager_news_action layout with a loading indicator and a
 * GridView. Pages whose section has theme 4 show a sub-section index through NewsSectionAdapter,
 * and tapping an entry swaps the page's contents for a NewsVideoAdapter grid over that
 * sub-section's list from subSectionNewsList; other pages bind NewsVideoAdapter to newsLists
 * directly. Built pages are kept in canvasList by page index, and the caller fills the shared
 * SparseArrays, then calls updateNews, updateView, updateSectionView or selectSubSection to bind
 * or refresh a page. The Context is cast to AdapterView.OnItemClickListener for grid taps, so it
 * must implement it.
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
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnodex.nextmagazine.hk.NewsTomo;
import com.zalnodex.nextmagazine.hk.adapter.NewsSectionAdapter;
import com.zalnodex.nextmagazine.hk.adapter.NewsVideoAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class NewsActionPagerAdapter extends PagerAdapter
{
	private static final String classTag = NewsActionPagerAdapter.class.getSimpleName();

	Context mContext;
	LayoutInflater mInflater;
	DisplayMetrics metrics;
	SparseArray<List<News>> newsLists;
	/**
	 * Keyed first by page index, then by a sub-section's index within its section's sub-section
	 * list, not by its id.
	 */
	SparseArray<SparseArray<List<News>>> subSectionNewsList;
	/**
	 * trimmedSectionList sets the page count, while sectionList is the list that newsLists
	 * follows; updateView maps between them by section id.
	 */
	List<Section> trimmedSectionList;
	List<Section> sectionList;
	LinearLayout[] canvasList;

	public NewsActionPagerAdapter(Context c, DisplayMetrics metrics, List<Section> trimmedSectionList, List<Section> sectionList, SparseArray<List<News>> newsList, SparseArray<SparseArray<List<News>>> subSectionNewsList){
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.metrics = metrics;
		this.trimmedSectionList = trimmedSectionList;
		this.sectionList = sectionList;
		this.newsLists = newsList;
		this.subSectionNewsList = subSectionNewsList;
		canvasList = new LinearLayout[sectionList.size()];
	}

	@Override
	public int getItemPosition(Object object)
	{
		// POSITION_NONE makes the ViewPager drop and re-instantiate every page on
		// notifyDataSetChanged; cached canvases are reused for other themes, while theme-4 pages
		// are rebuilt by getIndex.
		return POSITION_NONE;
	}

	@Override
	public int getCount()
	{
		return this.trimmedSectionList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position)
	{

		LinearLayout canvas;

		// The theme is read from sectionList at the pager position, and a theme-4 page gets a new
		// canvas each time, replacing the one in canvasList.
		if (sectionList.get(position).getTheme() == 4){
			canvas = getIndex(position);
			canvasList[position] = canvas;
		}else{
			if (canvasList[position] == null)
			{
				canvas = (LinearLayout) mInflater.inflate(R.layout.pager_news_action, null);
				canvasList[position] = canvas;
			}else{
				canvas = canvasList[position];
			}

			// Binds data now if that section's list is loaded; otherwise nothing is bound until a
			// later update call.
			this.updateView(position);
		}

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
		// Returning null saves no pager state, and restoreState ignores what it is given.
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

	/**
	 * Nests a freshly built index inside the existing canvas; that canvas must already exist, or
	 * this throws NullPointerException.
	 */
	public void resetIndex(int position){
		canvasList[position].removeAllViews();
		canvasList[position].addView(getIndex(position));
	}

	/**
	 * Replaces the page at currentPos with a video grid over list; the loop acts only when i
	 * equals currentPos. A null list or a page not yet built leaves the page unchanged, and the
	 * grid's tag is the page index as a string.
	 */
	public void selectSubSection(List<News> list, int currentPos){

		for (int i = 0; i < sectionList.size(); i++)
		{
			Section section = sectionList.get(i);
			if (currentPos == i)
			{
				LinearLayout canvas = null;

				if (i>=0 && i<canvasList.length){
					canvas = canvasList[i];
				}

				if (canvas != null)
				{
					LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.pager_news_action, null);
					if (list != null){
						RelativeLayout loadingIndicator = (RelativeLayout) ll.findViewById(R.id.loadingIndicator);
						loadingIndicator.setVisibility(View.GONE);

						canvas.removeAllViews();

						GridView newsList = (GridView) ll.findViewById(R.id.pager_newslist);							
						newsList.setAdapter(new NewsVideoAdapter(mContext, list, currentPos));
						newsList.setOnItemClickListener((AdapterView.OnItemClickListener)mContext);
						newsList.setTag(Integer.toString(i));
						canvas.addView(ll);						
					}
				}
			}
		}
	}

	/**
	 * Builds a new index page for a theme-4 section, first telling a NewsTomo context to reset its
	 * section video. A null section or one with no sub-sections returns the bare layout with no
	 * adapter and the indicator untouched.
	 */
	private LinearLayout getIndex(final int position)
	{
		if (mContext instanceof NewsTomo)
			((NewsTomo)mContext).resetSectionVideo(position);

		final LinearLayout canvas = (LinearLayout) mInflater.inflate(R.layout.pager_news_action, null);
		Section curSection = sectionList.get(position);
		if (curSection == null){
			return canvas;
		}

		final List<SubSection> subSectionList = curSection.getSubSectionList();
		if (subSectionList == null || subSectionList.size() == 0){
			return canvas;
		}

		RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
		if (loadingIndicator != null)
			loadingIndicator.setVisibility(View.GONE);

		GridView newsList = (GridView) canvas.findViewById(R.id.pager_newslist);
		if (newsList != null){
			if (newsList.getAdapter() == null)
			{
				newsList.setAdapter(new NewsSectionAdapter(mContext, newsLists.get(position)));

				newsList.setOnItemClickListener(new AdapterView.OnItemClickListener()
				{
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int listPosition, long id)
					{
						if (listPosition >= 0 && listPosition < subSectionList.size()){
							News news = newsLists.get(position).get(listPosition);
						}

						// The tapped row's ViewHolder supplies the News whose sub-section is
						// opened; a row with no holder is ignored.
						NewsSectionAdapter.ViewHolder holder  = (NewsSectionAdapter.ViewHolder) view.getTag();
						if (holder != null){
							// replace the sub-section index with the video list of the tapped sub-section
							News news = holder.getNews();
							int sectionIndex = 0;
							List<SubSection> subSectionList = sectionList.get(position).getSubSectionList();
							// Finds the tapped sub-section's index by id: with ids [11, 12, 15]
							// and subSectionId 15 it is 2, and no match leaves 0, the first
							// sub-section.
							for (int i=0; i<subSectionList.size(); i++){
								if (subSectionList.get(i).getId() == news.getSubSectionId()){
									sectionIndex = i;
									break;
								}
							}							

							canvas.removeAllViews();
							LinearLayout ll = (LinearLayout) mInflater.inflate(R.layout.pager_news_action, null);

							RelativeLayout loadingIndicator = (RelativeLayout) ll.findViewById(R.id.loadingIndicator);
							loadingIndicator.setVisibility(View.GONE);

							GridView newsList = (GridView) ll.findViewById(R.id.pager_newslist);							
							// If that sub-section's list is not loaded, the new grid gets no
							// adapter and shows nothing.
							if (subSectionNewsList.get(position) != null && subSectionNewsList.get(position).get(sectionIndex) != null)
								newsList.setAdapter(new NewsVideoAdapter(mContext, subSectionNewsList.get(position).get(sectionIndex), position));
							newsList.setOnItemClickListener((AdapterView.OnItemClickListener)mContext);
							// The tag carries the page index, as in selectSubSection.
							newsList.setTag(Integer.toString(position));
							canvas.addView(ll);

							if (mContext instanceof NewsTomo)
								((NewsTomo)mContext).selectSectionVideo(news);

							return;
						}								
					}
				});
			}
			else
			{
				((NewsSectionAdapter) newsList.getAdapter()).notifyDataSetChanged();
			}				
		}


		return canvas;
	}


	/**
	 * Takes a sectionList index and refreshes the page whose trimmed entry has the same id; a
	 * section missing from the trimmed list changes nothing.
	 */
	public void updateNews(int position)
	{
		for (int i=0; i<trimmedSectionList.size(); i++)
		{				
			if (trimmedSectionList.get(i).getId() == sectionList.get(position).getId())
			{
				// Theme 4 pages hold the sub-section index, which updateSectionView handles.
				if (sectionList.get(position).getTheme() == 4)
					this.updateSectionView(position);
				else
					this.updateView(i);
				break;
			}
		}
	}

	/**
	 * Takes a pager position, finds the sectionList index with the same id to pick the news list,
	 * and uses the pager position for the canvas. With sectionList ids [1, 2, 3, 5] and trimmed
	 * ids [1, 3, 5], updateView(1) binds newsLists.get(2) into canvasList[1]; with no match the
	 * position itself is used.
	 */
	public void updateView(int position)
	{
		int newsPos = position;
		for (int i=0; i<sectionList.size(); i++)						
		{				
			if (sectionList.get(i).getId() == trimmedSectionList.get(position).getId())
			{
				newsPos = i;
				break;
			}
		}

		LinearLayout canvas = canvasList[position];

		if (canvas != null && newsLists.get(newsPos) != null){

			RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
			if (loadingIndicator != null)
				loadingIndicator.setVisibility(View.GONE);

			GridView newsList = (GridView) canvas.findViewById(R.id.pager_newslist);
			if (newsList != null){
				// Only the first bind hands a list to the adapter; later calls just notify the
				// existing adapter and do not pass it the current newsLists entry.
				if (newsList.getAdapter() == null)
				{
					newsList.setAdapter(new NewsVideoAdapter(mContext, newsLists.get(newsPos), position));
					newsList.setOnItemClickListener((AdapterView.OnItemClickListener)mContext);
				}
				else
				{
					((NewsVideoAdapter) newsList.getAdapter()).notifyDataSetChanged();
				}
			}
		}
	}

	/**
	 * Here position indexes canvasList, sectionList and newsLists alike. A missing list shows the
	 * loading indicator; an index grid is rebound to a new NewsSectionAdapter, while a grid
	 * already switched to a sub-section's videos is only notified and stays on that sub-section.
	 */
	public void updateSectionView(int position)
	{
		LinearLayout canvas = canvasList[position];

		Section curSection = sectionList.get(position);
		if (curSection == null){
			return;
		}

		List<SubSection> subSectionList = curSection.getSubSectionList();
		if (subSectionList == null || subSectionList.size() == 0){
			return;
		}

		if (canvas != null && newsLists.get(position) != null){
			RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
			if (loadingIndicator != null)
				loadingIndicator.setVisibility(View.GONE);

			GridView newsList = (GridView) canvas.findViewById(R.id.pager_newslist);
			if (newsList != null){
				if (newsList.getAdapter() == null)
				{
					newsList.setAdapter(new NewsSectionAdapter(mContext, newsLists.get(position)));
					// Unlike getIndex, a grid bound here sends taps to the Context listener
					// instead of swapping in a sub-section.
					newsList.setOnItemClickListener((AdapterView.OnItemClickListener)mContext);
				}
				else
				{
					if (newsList.getAdapter() instanceof NewsSectionAdapter)
					{
						// The index may have been built before its list arrived, so it is rebound.
						newsList.setAdapter(new NewsSectionAdapter(mContext, newsLists.get(position)));
					}
					else if (newsList.getAdapter() instanceof NewsVideoAdapter)
					{
						((NewsVideoAdapter) newsList.getAdapter()).notifyDataSetChanged();
					}
				}
			}				
		}else{
			if (canvas != null && newsLists.get(position) == null){			
				RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
				if (loadingIndicator != null)
					loadingIndicator.setVisibility(View.VISIBLE);
			}
		}

	}

	public void setRefreshing(int position)
	{
		LinearLayout canvas = canvasList[position];
		if (canvas != null)
		{
				RelativeLayout loadingIndicator = (RelativeLayout) canvas.findViewById(R.id.loadingIndicator);
				loadingIndicator.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Reloads the ad of whichever adapter type the page's grid holds; a grid with no adapter
	 * matches neither test and is left alone.
	 */
	public void refreshAd(int position)
	{
		LinearLayout canvas = canvasList[position];
		if (canvas != null)
		{
			GridView newsList = (GridView) canvas.findViewById(R.id.pager_newslist);
			if (newsList != null)
			{
				if (newsList.getAdapter() instanceof NewsVideoAdapter)
				{
					NewsVideoAdapter newsAdapter = (NewsVideoAdapter) newsList.getAdapter();
					if (newsAdapter != null)
						newsAdapter.reloadAd();
				}
				else if (newsList.getAdapter() instanceof NewsSectionAdapter)
				{
					NewsSectionAdapter newsAdapter = (NewsSectionAdapter) newsList.getAdapter();
					if (newsAdapter != null)
						newsAdapter.reloadAd();
				}
			}
		}
	}
}
