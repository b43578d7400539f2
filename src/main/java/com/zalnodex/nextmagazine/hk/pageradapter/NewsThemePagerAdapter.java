/*
 * Supplies the pages of a ViewPager, one per section in sectionList, and forwards page-change
 * events to an optional OnNewsListEventListener. Sections with theme 4 get a freshly built
 * two-column grid of their sub-sections. Every other section gets an inflated news-list layout,
 * cached in canvasList by position and reused whenever the pager asks for that page again. News
 * arrives separately in newsList, keyed by page position. The host calls updateView,
 * setRefreshing, refreshList or refreshAd with a position to move a cached page between its
 * loading and loaded states.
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
import android.widget.ScrollView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnodex.nextmagazine.hk.adapter.NewsListAdapter;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;
import com.zalnodex.utilities.ImageLoader;
import com.zalnodex.view.RefreshableListView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class NewsThemePagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	

	private static final String classTag = "NewsThemePagerAdapter";
	
	/**
	 * Screen metrics whose widthPixels sizes the grid tiles built in getIndex.
	 */
	DisplayMetrics metrics;
	
	Context mContext;
	LayoutInflater mInflater;

	/**
	 * One slot per section, filled lazily by instantiateItem for non-grid pages; a null slot makes
	 * updateView, setRefreshing, refreshAd and refreshList return without doing anything. Its
	 * length is fixed from the section count at construction, so positions added to sectionList
	 * later have no slot.
	 */
	LinearLayout[] canvasList;
	
	List<Section> sectionList;
	/**
	 * Loaded news per page position; a missing entry means that page has nothing to show yet.
	 */
	SparseArray<List<News>> newsList;
	
	public NewsThemePagerAdapter(Context c, DisplayMetrics metrics, List<Section> sectionList, SparseArray<List<News>> newsList){
		this.mContext = c;
		this.mInflater = LayoutInflater.from(c);
		
		this.metrics = metrics;
		
		this.sectionList = sectionList;
		this.newsList = newsList;
		
		canvasList = new LinearLayout[sectionList.size()];
	}
	
	/**
	 * Reporting every page as gone makes notifyDataSetChanged rebuild all pages through
	 * destroyItem and instantiateItem; list pages keep their state because their views come back
	 * from canvasList, while grid pages are built anew.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return sectionList.size();
	}

	@Override
	public Object instantiateItem(View collection, int position) {

		LinearLayout canvas;
		
		// theme 4 is the index grid page
		if(sectionList.get(position).getTheme() == 4) {
			canvas = getIndex(position);
		} else {

			// Inflate the list layout only once per position so its list view and bound adapter
			// survive destroy and re-instantiate.
			if (canvasList[position] == null) {
				canvas = (LinearLayout) mInflater.inflate(R.layout.pager_news_list, null);
				canvasList[position] = canvas;
			}
			else {
				canvas = canvasList[position];
			}
			
			// Fills the page if its news is already stored; otherwise the page stays unchanged
			// until the host calls updateView again.
			updateView(position);
		}
		
		((ViewPager) collection).addView(canvas);
			
		return canvas;
	}

	/**
	 * Only detaches the view; the cached canvas stays in canvasList so it can be added to the
	 * pager again later.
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
	public void finishUpdate(View v) {}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {}

	@Override
	public Parcelable saveState() { return null; }

	@Override
	public void startUpdate(View v) {}
	
	/**
	 * Builds a vertical ScrollView of rows holding two sub-section tiles each; a null section or a
	 * null or empty sub-section list yields an empty LinearLayout.
	 */
	private LinearLayout getIndex(int position) {
		LinearLayout canvas = new LinearLayout(mContext);
		
		Section curSection = sectionList.get(position);
		if (curSection != null) {
			List<SubSection> subSectionList = curSection.getSubSectionList();
			if (subSectionList != null && subSectionList.size() != 0) {
				LinearLayout ll = new LinearLayout(mContext);
				LinearLayout row=null;
				ll.setOrientation(LinearLayout.VERTICAL);
				ll.setPadding(0, 0, 0, 0);
				
				for (int i=0; i<subSectionList.size(); i++) {
					SubSection subSection = subSectionList.get(i);
					
					// Maps the sub-section to the page whose section has the same id; with no
					// match pos stays -1 and the tile's click is ignored.
					int pageIdx = -1;
				    for (int j=0; j<sectionList.size(); j++) {
				    	if (sectionList.get(j).getId() == subSection.getId()) {
				    		pageIdx = j;
				    		break;
				    	}
				    }
				    final int pos = pageIdx;
				    
					View container = mInflater.inflate(R.layout.view_news_grid_section, null);
					TextView tv = (TextView)container.findViewById(R.id.section_title);
					tv.setText(subSection.getName());
					// Loads a background only for a non-blank URL, otherwise the layout's own
					// image is left in place.
					if (subSection.getBackgroundImage()!=null && !subSection.getBackgroundImage().trim().equals("")) {
						ImageLoader.getInstance().displayImage(subSectionList.get(i).getId(), R.drawable.general_preload_news, subSection.getBackgroundImage(), mContext.getCacheDir(), (ImageView)container.findViewById(R.id.section_img));
					}
					container.setOnClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							if (onNewsListEventListener!=null && pos>=0) {
								onNewsListEventListener.onIndexSelected(pos);
							}
						}
					});
					// Each tile is half the screen wide with a 153:123 width-to-height ratio in
					// integer arithmetic, e.g. widthPixels 1080 gives width 540 and height
					// 540*123/153 = 434; the 1-pixel right and bottom margins separate
					// neighbouring tiles.
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(metrics.widthPixels/2, metrics.widthPixels/2*123/153);
					lp.setMargins(0, 0, 1, 1);
					// Even indices start a new row, so tiles 0 and 1 share the first row and an
					// odd count leaves the last row with a single tile.
					if (i%2==0) {
						row=new LinearLayout(mContext);
						ll.addView(row);
					}
					row.addView(container,lp);
				}
				ScrollView sv = new ScrollView(mContext);
				sv.addView(ll);
				canvas.addView(sv);
			}
		}
		
		return canvas;
	}
	
	/**
	 * Moves a cached list page to its loaded state: it hides the loading indicator, ends any
	 * pull-to-refresh, and either binds a new NewsListAdapter on the first call or just re-reads
	 * the data on later ones.
	 */
	public void updateView(int position) {
		LinearLayout canvas = canvasList[position];
		if (canvas==null) return;
		// Nothing to bind until the host stores this position's news.
		if (newsList.get(position)==null) return;
		
		((RelativeLayout)canvas.findViewById(R.id.loadingIndicator)).setVisibility(View.GONE);
		
        RefreshableListView newsListView = (RefreshableListView)canvas.findViewById(R.id.pager_newslist);
        newsListView.onRefreshComplete();
        
        if (newsListView.getAdapter()==null) {
        	boolean isTimeline = false;
        	// Theme 6 sections use the adapter's timeline mode.
        	if (sectionList.get(position).getTheme() == 6) {
        		isTimeline = true;
        	}
        	
			NewsListAdapter adapter = new NewsListAdapter(mContext, false, isTimeline, newsList.get(position));
			newsListView.setAdapter(adapter);
			// The adapter is also kept as the tag, which is how refreshAd and refreshList reach
			// it.
			newsListView.setTag(adapter);
			newsListView.setItemsCanFocus(false);
			// The hosting Context must implement both listener interfaces, or these casts throw
			// ClassCastException.
			newsListView.setOnListRefreshListener((RefreshableListView.OnListRefreshListener)mContext);
			newsListView.setOnItemClickListener((AdapterView.OnItemClickListener)mContext);
			
		} else {
			
			// Only a data-changed notice is sent here, so the host must update the same list
			// object the adapter was built with rather than replace it in newsList.
			NewsListAdapter adapter = (NewsListAdapter)newsListView.getTag();
			adapter.notifyDataSetChanged();
			
		}
	}
	
	/**
	 * Puts a page into its loading state; updateView later hides the indicator again.
	 */
	public void setRefreshing(int position) {
		LinearLayout canvas = canvasList[position];
		if (canvas==null) return;
		
		// List-style themes 1 and 6 show the loading overlay; any other theme expects a
		// PullToRefreshScrollView with id focus_scroll in the canvas.
		if (sectionList.get(position).getTheme()==1 || sectionList.get(position).getTheme()==6) {

			((RelativeLayout)canvas.findViewById(R.id.loadingIndicator)).setVisibility(View.VISIBLE);
			
	        RefreshableListView newsList = (RefreshableListView)canvas.findViewById(R.id.pager_newslist);
	        if (newsList.getAdapter()==null) return;

		} else {
			
        	PullToRefreshScrollView scrollView = (PullToRefreshScrollView)canvas.findViewById(R.id.focus_scroll);
			scrollView.setRefreshing();
			
		}
	}
	
	/**
	 * Like refreshList, this acts only after updateView has bound an adapter, since the tag is set
	 * there.
	 */
	public void refreshAd(int position){
		LinearLayout canvas = canvasList[position];
		if (canvas==null) return;
		RefreshableListView newsList = (RefreshableListView)canvas.findViewById(R.id.pager_newslist);
		if (newsList.getTag()!=null) {
			NewsListAdapter adapter = (NewsListAdapter)newsList.getTag();
			adapter.reloadAd();
		}
	}
	
	public void refreshList(int position){
		LinearLayout canvas = canvasList[position];
		if (canvas==null) return;
		RefreshableListView newsList = (RefreshableListView)canvas.findViewById(R.id.pager_newslist);
		if (newsList.getTag()!=null) {
			NewsListAdapter adapter = (NewsListAdapter)newsList.getTag();
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onPageScrollStateChanged(int pos) {
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {
		// Scroll and selection events reach the host only while a listener is set and this adapter
		// is registered as the pager's page-change listener.
		if (onNewsListEventListener!=null) {
			onNewsListEventListener.onPageScrolled(pos, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int pos) {
		if (onNewsListEventListener!=null) {
			onNewsListEventListener.onPageSelected(pos);
		}
	}
	
	private OnNewsListEventListener onNewsListEventListener;
	
	/**
	 * Host callbacks; onIndexSelected receives the page index of the section that a grid tile
	 * points to.
	 */
	public interface OnNewsListEventListener {
	    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);
	    public void onPageSelected(int position);
	    public void onIndexSelected(int position);
	}
	
	public void setOnNewsListEventListener(OnNewsListEventListener onNewsListEventListener) {
	    this.onNewsListEventListener = onNewsListEventListener;
	}
}
