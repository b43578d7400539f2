/*
 * Shows one page per News item in a ViewPager: ad entries get a view built by AdUtils, and all
 * other entries get an inflated details layout that is cached in canvasList by position and
 * reused. instantiateItem reports each page to the registered listener through onPageLoad and then
 * fills it with updateView, which sets the title, dates, counts, the Facebook like WebView, the
 * 16:9 video box, the content blocks and the related-news rows. updateParagraphs later re-applies
 * the stored font size and row height to the current page and its two neighbours. The Context
 * passed in is cast to several listener types, so it must implement
 * PullToRefreshBase.OnRefreshListener, View.OnClickListener and BlockView.OnImageClickListener.
 */
package com.zalnodex.nextmagazine.hk.pageradapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.unit.MediaBlock;
import com.zalnodex.unit.MediaVideo;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.BitmapUtils;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;
import com.zalnodex.view.BlockView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

/**
 * Of the page-change callbacks, only onPageSelected does any work. The caller must also register
 * this adapter with the ViewPager as its page-change listener, or onPageSelected is never
 * forwarded.
 */
public class NewsDetailsPagerAdapter extends PagerAdapter implements ViewPager.OnPageChangeListener {
	
	// log tag
	private static final String classTag = NewsDetailsPagerAdapter.class.getSimpleName();

	LayoutInflater mInflater;
	Context mContext;
	/**
	 * Screen size used for layout: widthPixels sets the video box size, the block width and the
	 * width of related-news images.
	 */
	DisplayMetrics metrics;
	
	// data list
	List<News> newsList;
	
	// view record
	LinearLayout[] canvasList;

	// listener
	private OnNewsDetailsEventListener onNewsDetailsEventListener;
	
	// parameter
	int fadeInOutAdHeight = 50;

	/**
	 * canvasList is sized from newsList only here, so the list must not grow while this adapter is
	 * in use. Otherwise positions past the original size fall outside the cache array.
	 */
	public NewsDetailsPagerAdapter(Context c, DisplayMetrics metrics, List<News> newsList) {
		mContext = c;
		
		mInflater = LayoutInflater.from(c);
		
		this.metrics = metrics;

		this.newsList = newsList;

		canvasList = new LinearLayout[newsList.size()];
	}

	/**
	 * POSITION_NONE makes notifyDataSetChanged destroy and re-instantiate every page, which runs
	 * updateView again with the current data.
	 */
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}
	
	@Override
	public int getCount() {
		return newsList.size();
	}
	
	/**
	 * updateView gives the bottom padding view twice this height. With the default of 50, that
	 * padding is 100 px.
	 */
	public void setFadeInOutAdHeight(int h) {
		this.fadeInOutAdHeight = h;		
	}

	/**
	 * Details pages are inflated once and then reused from canvasList, while ad pages are rebuilt
	 * on every call. The page is only filled when a listener is set, so
	 * setOnNewsDetailsEventListener must be called before pages are created, or the inflated
	 * layout stays empty.
	 */
	@Override
	public Object instantiateItem(View collection, int position) {
		LinearLayout canvas = null;
		if (canvasList[position] == null) {
			// article id -1 marks an ad page
			if (this.newsList.get(position).getArticleId() == News.AD_GENERAL) {
				canvas = AdUtils.getInstance().getFlipAdView(mContext, this.newsList.get(position).getAd());
			} else {
				canvas = (LinearLayout) mInflater.inflate(
						R.layout.pager_news_details, null);
			}
			canvasList[position] = canvas;
		} else {
			// A cached ad view is not reused: a fresh ad view replaces the cached entry each time
			// the page is instantiated.
			if (this.newsList.get(position).getArticleId() == News.AD_GENERAL) {

				canvas = AdUtils.getInstance().getFlipAdView(mContext, this.newsList.get(position).getAd());
				canvasList[position] = canvas;				
			} else {				
				canvas = canvasList[position];
			}
		}
		
		// The listener hears about the page before updateView reads newsList, so any data it
		// changes in onPageLoad is what gets displayed.
		if (this.onNewsDetailsEventListener != null) {			
			this.onNewsDetailsEventListener.onPageLoad(position);
			this.updateView(position);
		}
		
		((ViewPager) collection).addView(canvas);
		return canvas;
	}

	/**
	 * Only the view is detached; the canvasList entry stays, so the same layout object comes back
	 * on the next instantiateItem.
	 */
	@Override
	public void destroyItem(View collection, int position, Object view) {
		((ViewPager) collection).removeView((View) view);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * No page state is saved, so restoreState has nothing to restore.
	 */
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
	 * Returns early when the page has not been created yet, when the news entry is null, or for ad
	 * pages, because only the details layout has these view ids.
	 */
	public void updateView(int position) {
		
		LinearLayout canvas = this.canvasList[position];
		
		News news = this.newsList.get(position);
		
		if (canvas == null || news == null || news.getArticleId() == News.AD_GENERAL) {
			return;
		}
		
		// pull refresh
		PullToRefreshScrollView scrollView = (PullToRefreshScrollView) canvas.findViewById(R.id.news_scroll);
		
		// pull refresh content
		TextView title = (TextView) canvas.findViewById(R.id.news_title);		
		TextView viewCnt = (TextView) canvas.findViewById(R.id.news_viewCnt);	
		WebView fbLike = (WebView) canvas.findViewById(R.id.news_fbLike);
		RelativeLayout avBox = (RelativeLayout) canvas.findViewById(R.id.news_av_box);
		ImageView avImg = (ImageView) canvas.findViewById(R.id.news_av);
		LinearLayout details = (LinearLayout) canvas.findViewById(R.id.news_details);
		TextView relateText = (TextView) canvas.findViewById(R.id.news_relateText);		
		LinearLayout relatedNewsList = (LinearLayout) canvas.findViewById(R.id.news_relatedNews);

		// dismiss ptr progress bar
		scrollView.onRefreshComplete();
		// This cast fails with a ClassCastException unless the Context implements
		// PullToRefreshBase.OnRefreshListener.
		scrollView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) mContext);
		
		// update title
		title.setText(HtmlTextUtils.parseHtml(news.getTitle()));			
		
		// The publish or update date is shown only for real-time news or for news from an issue
		// other than the current one.
		if (news.isRealTime(mContext) || news.getIssueId() != AppParams.getInstance().getCurrentIssue(mContext)) {
			// show publish date / last update date
			TextView publishDate = (TextView) canvas.findViewById(R.id.news_publishDate);
			publishDate.setVisibility(View.VISIBLE);
			publishDate.setText(news.getLastUpdateDate(mContext));
		}
		
		// post views
		if (news.getPostView() > 0) {
			viewCnt.setVisibility(View.VISIBLE);
			// Locale.US gives comma grouping, so 12345 views shows as "12,345".
			viewCnt.setText(NumberFormat.getNumberInstance(Locale.US).format(news.getPostView()));
		} else {
			viewCnt.setVisibility(View.GONE);
		}
		
		// facebook like/comments
		if (news.getFbUrl() != null && news.getFbUrl().length() > 0) {			
			// update fb comments
			TextView fbComments = (TextView) canvas.findViewById(R.id.news_fbComments);
			fbComments.setVisibility(View.VISIBLE);
			// With zero comments, the text is left as it was before this call.
			if (news.getFbComment() > 0) {
				fbComments.setText(String.valueOf(news.getFbComment()));
			}

			// JavaScript and the custom client are set before loadUrl, so the first load already
			// goes through FbWebViewClient. The URL loaded is the base URL from AppParams followed
			// by the news Facebook URL.
			fbLike.getSettings().setJavaScriptEnabled(true);
			fbLike.setWebViewClient(new FbWebViewClient());
			fbLike.loadUrl(AppParams.getInstance().getFbLikeBaseUrl(mContext) + news.getFbUrl());
		}
		
		// update blocks
		details.removeAllViews();
		// details is cleared first so that repeated calls on a reused page do not append the
		// blocks twice.
		relateText.setVisibility(View.GONE);		
		
		// show video box at 16:9
		if (news.hasAv()) {			
			// Integer arithmetic gives a 16:9 box; a 1080 px wide screen gets 1080*9/16 = 607 px
			// of height.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(this.metrics.widthPixels, this.metrics.widthPixels*9/16);			
			avBox.setLayoutParams(lp);
			
			MediaVideo av = news.getAv();
			
			// An empty large-image URL hides the whole video box, while any other value shows it
			// and loads the image.
			if (!"".equals(av.getImgLarge())) {				
				
				avBox.setVisibility(View.VISIBLE);
				
				// Big Image
				ImageLoader.getInstance().displayImage(
						0L,
						R.drawable.general_preload_news,
						av.getImgLarge(), this.mContext.getCacheDir(), avImg, true, BitmapUtils.getBmBoundsByDpi(metrics, 100));				
				
				// Add onclick listener
				avImg.setOnClickListener((View.OnClickListener) this.mContext);
			} else {
				avBox.setVisibility(View.GONE);
			}			
		}
		
		for (MediaBlock block : news.getBlockList()) {
			// Each block gets a new BlockView laid out for the full screen width. The Context must
			// implement BlockView.OnImageClickListener for the cast below to succeed.
			BlockView blockView = new BlockView(this.mContext);
			blockView.setBlock(block, this.metrics.widthPixels);
			blockView.setOnImageClickListener((BlockView.OnImageClickListener) this.mContext);			
			details.addView(blockView);
		}			
		
		(canvas.findViewById(R.id.news_padding)).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, this.fadeInOutAdHeight*2));
				
		// related news
		if (news.getRelatedList().size() > 0) {
			
			relateText.setVisibility(View.VISIBLE);
			relatedNewsList.setVisibility(View.VISIBLE);
			// Old related rows are removed so that refreshing a reused page does not duplicate
			// them.
			relatedNewsList.removeAllViews();
			(canvas.findViewById(R.id.news_padding)).setVisibility(View.VISIBLE);
			
			for (int i=0; i<news.getRelatedList().size(); i++) {
				
				News relatedNews = news.getRelatedList().get(i);
				
				View v = LayoutInflater.from(mContext).inflate(R.layout.view_news_list_image, null);
				
				View indicator = v.findViewById(R.id.news_read);
				ImageView img = (ImageView) v.findViewById(R.id.news_img);
				TextView newsTitle = (TextView) v.findViewById(R.id.news_title);
				TextView newsDate = (TextView) v.findViewById(R.id.news_publishDate);
				TextView views = (TextView) v.findViewById(R.id.news_views);
				
				indicator.setVisibility(View.INVISIBLE);
				newsTitle.setText(HtmlTextUtils.parseHtml(relatedNews.getTitle()));					
				newsDate.setVisibility(View.GONE);
				views.setVisibility(View.GONE);
				
				
				// The tag holds the index into getRelatedList(), letting the Context's click
				// handler tell which related item was tapped.
				v.setTag(i);
				v.setOnClickListener((View.OnClickListener) mContext);
				
				if (relatedNews.hasImage()) {					
					
					RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) img.getLayoutParams();
					
					// Images take one third of the screen width, with the height derived from that
					// width. On a 1080 px screen the width is 360 px, and the height comes from
					// getCoverHeight(360).
					lp.width = metrics.widthPixels/3;
					lp.height = relatedNews.getCoverHeight(lp.width);				
					
					ImageLoader.getInstance().displayImage(
							news.getArticleId(), R.drawable.general_preload_news,
							relatedNews.getCoverUrl(), this.mContext.getCacheDir(), img);
				} else {
					img.setVisibility(View.GONE);
				}
				
				relatedNewsList.addView(v);
			}
		}
	}
	
	/**
	 * Restyles the current page and its existing neighbours. At position 0 of 5 that is pages 0
	 * and 1; at position 4 it is pages 4 and 3.
	 */
	public void updateParagraphs(int position) {
		updateParagraph(position, true);
		
		if (position > 0) {
			updateParagraph(position-1, false);
		}
		if (position < this.newsList.size()-1) {
			updateParagraph(position+1, false);
		}		
	}
	
	/**
	 * Skips ad pages and pages not yet created. Every child of news_details is cast to BlockView,
	 * which holds because updateView only adds BlockViews there.
	 */
	private void updateParagraph(int position, boolean isCurrentPage) {
		
		if (this.newsList.get(position).getArticleId() == News.AD_GENERAL) {
			return;
		}
		
		LinearLayout canvas = this.canvasList[position];
		
		if (canvas == null) {
			return;
		}
		
		LinearLayout details = (LinearLayout) canvas.findViewById(R.id.news_details);
		
		for (int i=0; i<details.getChildCount(); i++) {			
			BlockView bv = (BlockView) details.getChildAt(i);			
			bv.setRowHeight(AppParams.getInstance().getRowHeight(mContext));
			bv.setFontSize(AppParams.getInstance().getFontSize(mContext));			
		}
		
		TextView title = (TextView) canvas.findViewById(R.id.news_title);
		
		// keep the title from taking focus while it is updated on the current page
		if (isCurrentPage) {
			// Focusability is turned off only on the visible page while the title's spacing and
			// size change, then turned back on below.
			title.setFocusable(false);
		}
		
		title.setLineSpacing(AppParams.getInstance().getRowHeight(mContext), 1);
		// The title uses 1.3 times the body font size in sp, so a font size of 16 gives 20.8 sp.
		// The row height is passed as extra line spacing, with the multiplier left at 1.
		title.setTextSize(TypedValue.COMPLEX_UNIT_SP, (float) (1.3 * AppParams.getInstance().getFontSize(mContext)));
		
		// restore focusability
		if (isCurrentPage) {
			title.setFocusable(true);
		}
	}
	
	/**
	 * An empty URL reloads whatever the like WebView shows, while a non-empty one loads that URL.
	 * url must be non-null because isEmpty is called on it.
	 */
	public void updateFbLike(int position, String url) {
		
		if (this.newsList.get(position).getArticleId() == News.AD_GENERAL) {
			return;
		}
		
		LinearLayout canvas = this.canvasList[position];		
		if (canvas == null) {
			return;
		}		 
		
		WebView fbLike = (WebView) canvas.findViewById(R.id.news_fbLike);
		if (url.isEmpty()) {
			fbLike.reload();
		} else {
			fbLike.loadUrl(url);
		}
	}
	
    /**
     * Returning true from shouldOverrideUrlLoading keeps the WebView from following any link
     * itself. Only URLs containing "login" are passed on, through onFbLoginRequest.
     */
    public class FbWebViewClient extends WebViewClient {
    	
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {    	        	
    	        	
        	if (url.contains("login")) {
    			
    			if (NewsDetailsPagerAdapter.this.onNewsDetailsEventListener != null) {
    				NewsDetailsPagerAdapter.this.onNewsDetailsEventListener.onFbLoginRequest(url);
    			}
    		}
        	
            return true;
        }    	    
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        	// On a load error, the like view is hidden and emptied. onPageFinished makes it
        	// visible again when a later load finishes.
        	Log.e("SuddenPlus", classTag + ": Fb Like onReceivedError @ " + description);        	
        	view.setVisibility(WebView.GONE);
        	view.loadData("", "text/html", "UTF-8");
        	
        }
        
    	@Override
    	public void onPageFinished(WebView view, String url) {
    		view.setVisibility(WebView.VISIBLE);
    	}
    }
	
	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int pos, float positionOffset, int positionOffsetPixels) {		
	}

	@Override
	public void onPageSelected(int pos) {
		
		if (this.onNewsDetailsEventListener != null) {
			this.onNewsDetailsEventListener.onPageSelected(pos);
		}
	}	
	
	public void setOnNewsDetailsEventListener(OnNewsDetailsEventListener onNewsDetailsEventListener) {
		this.onNewsDetailsEventListener = onNewsDetailsEventListener;
	}
	
	/**
	 * Implemented by the host. onPageLoad runs before a page is filled, onPageSelected relays
	 * ViewPager selection, and onFbLoginRequest receives login URLs caught in the like WebView.
	 */
	public interface OnNewsDetailsEventListener {
		public void onFbLoginRequest(String url);
		public void onPageSelected(int position);
		public void onPageLoad(int position);
	}
}
