/*
 * Lays a list of News items out as rows of a grid, each row a horizontal LinearLayout of
 * equal-weight cells. Portrait shows two cells per row except for a first row holding a single
 * item, and landscape shows four. getCount sets the shared column field from the current
 * orientation, and getView relies on it through getStartNewsListIndexByRow and
 * getListItemSizeByRow to map a row to its slice of the list, so getCount must run after an
 * orientation change before rows are bound. Ad items are drawn with a PublisherAdView built per
 * issue id, and an ad that fails to load is removed from the list, which reflows the rows.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalnodex.data.AdUtils;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;
import java.util.ListIterator;

public class NewsVideoListAdapter extends BaseAdapter
{
	private final String classTag = "NewsVideoListAdapter";
	private final boolean isDbg = false;
	private final int NUM_COL_PORTRAIT = 2;
	private final int NUM_COL_LANDSCAPE = 4;
	private LayoutInflater inflater;
	private Context context;
	private List<News> newsList;
	private int column = NUM_COL_PORTRAIT;
	private int parentIndex;
	/**
	 * Keyed by issue id; the constructor and reloadAd fill it, and getAdView reads it.
	 */
	SparseArray<PublisherAdView> adViewList = new SparseArray<PublisherAdView>();

	public NewsVideoListAdapter(Context c, List<News> sectionList, int sectionIndex)
	{
		context = c;
		newsList = sectionList;
		parentIndex = sectionIndex;
		inflater = LayoutInflater.from(c);
		for (ListIterator<News> iter = sectionList.listIterator(); iter.hasNext();) {
			final News news = iter.next();
			if (news.isAd()) {
				adViewList.put(news.getIssueId(), AdUtils.getInstance().getAdView(context, news.getAd(), false));
			}
		}
	}

	/**
	 * One cell of a row; isOccupied means the cell has an inflated view counted in its ViewHolder,
	 * and release returns it to the empty state.
	 */
	public class ViewHolderChild
	{
		RelativeLayout view = null;
		ImageView img = null;
		TextView title = null;
		News news = null;
		boolean isVisible = true;
		boolean isOccupied = false;

		public News getNews()
		{
			return news;
		}

		public void release()
		{
			view = null;
			img.setTag(null);
			img = null;
			title = null;
			news = null;
			isVisible = true;
			isOccupied = false;
		}

		public void setViewVisibility(int visible)
		{
			// Unoccupied cells have no view, so for them the call does nothing.
			if (isOccupied) {
				view.setVisibility(visible);
				this.isVisible = (visible == View.VISIBLE);
			}
		}
	}

	public class ViewHolder
	{
		ViewHolderChild[] child;
		int count = 0;

		public ViewHolder()
		{
			// Sized for the landscape maximum so one holder serves rows of either orientation;
			// count tracks how many cells are occupied.
			child = new ViewHolderChild[NUM_COL_LANDSCAPE];
		}
	}

	@Override
	public int getCount()
	{
		int retval = 0;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			column = NUM_COL_PORTRAIT;
			retval = newsList.size();
			if (retval > 1) {
				// The first item takes a row alone and the rest fill rows of two, for example 6
				// items give 5/2 + 1 + 1 = 4 rows: [0], [1,2], [3,4], [5]. One item or none
				// returns the size itself.
				retval = (retval - 1) / column + 1 + ((retval - 1) % column > 0 ? 1 : 0);
			}
		} else {
			column = NUM_COL_LANDSCAPE;

			retval = newsList.size();
			// Rounds up, for example 6 items give 6/4 + 1 = 2 rows.
			retval = retval / column + (retval % column > 0 ? 1 : 0);
		}
		return retval;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	private int getStartNewsListIndexByRow(int row)
	{
		int retval = 0;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (row == 0) {
				retval = 0;
			} else {
				// Skips the lone first item, for example portrait row 3 starts at 2*(3-1) + 1 = 5.
				retval = column * (row - 1) + 1;
			}
		} else { // landscape mode
			retval = column * row;
		}

		return retval;
	}

	/**
	 * Returns the full width of the row even for a last row with fewer items; getView fills the
	 * gap with invisible cells.
	 */
	private int getListItemSizeByRow(int row)
	{
		int retval = 0;

		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
			if (row == 0) {
				retval = 1;
			} else {
				retval = column;
			}
		} else {
			retval = column;
		}

		return retval;
	}

	/**
	 * Builds a missing ad view, or asks an existing one to load a new ad with a fresh request.
	 */
	public void reloadAd()
	{
		for (News news : newsList) {
			if (news.isAd()) {

				if (adViewList.get(news.getIssueId()) == null) {
					adViewList.put(news.getIssueId(), AdUtils.getInstance().getAdView(context, news.getAd(), false));
				} else {
					if (adViewList.get(news.getIssueId()) instanceof PublisherAdView) {
						PublisherAdRequest adRequest = new PublisherAdRequest.Builder().build();
						adViewList.get(news.getIssueId()).loadAd(adRequest);
					}
				}

			}
		}

	}

	private View getAdView(final News news)
	{
		View retval = null;

		if (news.isAd()) {
			PublisherAdView adView = adViewList.get(news.getIssueId());
			if (adView != null) {
				// Replaces any earlier listener; on failure the ad item leaves the list and
				// notifyDataSetChanged makes every row recompute its slice.
				adView.setAdListener(new AdListener() {

					public void onAdFailedToLoad(int errorCode) {
						super.onAdFailedToLoad(errorCode);
						newsList.remove(news);
						notifyDataSetChanged();
					};
				});
				// Rows are LinearLayouts, so the ad's former row is cleared of all its views to
				// detach the ad for this one.
				if (adView.getParent() != null) {
					((LinearLayout) adView.getParent()).removeAllViews();
				}

				retval = adView;
			} else {
				// An empty View fills the cell when no ad view was built for this issue id.
				retval = new View(context);
			}
		}
		return retval;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final ViewHolder viewHolder;
		LinearLayout rowView = null;
		int newsListStartIndex = getStartNewsListIndexByRow(position);
		int listItemSize = getListItemSizeByRow(position);

		if (convertView == null) { // create a parent view, if necessary
			viewHolder = new ViewHolder();
			for (int i = 0; i < NUM_COL_LANDSCAPE; i++) { // create a child view
				viewHolder.child[i] = new ViewHolderChild();
			}
			viewHolder.count = 0;

			rowView = new LinearLayout(context);
			rowView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < listItemSize; i++) {
				ViewHolderChild child = viewHolder.child[i];
				child.view = (RelativeLayout) inflater.inflate(R.layout.view_news_grid_action, null);
				child.img = (ImageView) child.view.findViewById(R.id.news_img);
				// The context must implement View.OnClickListener or this cast throws; the image's
				// tag, set below, holds the item's index in newsList.
				child.img.setOnClickListener((View.OnClickListener) context);
				child.title = (TextView) child.view.findViewById(R.id.news_title);
				child.isVisible = true;
				child.isOccupied = true;
				viewHolder.count++;

				// the last row may be only partly filled
				if (newsListStartIndex + i >= newsList.size()) {
					rowView.addView(child.view, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					child.setViewVisibility(View.INVISIBLE);
					continue;
				}

				News news = newsList.get(newsListStartIndex + i);

				if (news.isAd()) {
					// Ad views are appended without an index and child.news is left null, which a
					// later reuse reads as a sign that the row needs rebuilding.
					rowView.addView(getAdView(news), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					child.news = null;
				} else {
					rowView.addView(child.view, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					child.news = news;
					child.img.setTag(newsListStartIndex + i);
					child.title.setText(HtmlTextUtils.parseHtml(news.getTitle()));
					child.title.setEllipsize(TextUtils.TruncateAt.END);
					ImageLoader.getInstance().displayImage(news.getArticleId(), R.drawable.preload, news.getAvImg(),
						context.getCacheDir(), child.img);
				}
			}
			rowView.setTag(viewHolder);
		} else {// if parent view is exist, reuse it
			rowView = (LinearLayout) convertView;
			viewHolder = (ViewHolder) convertView.getTag();
			ViewHolderChild child;

			// remove redundant child view, if necessary
			int remove_index = 3;
			while (remove_index > listItemSize - 1) {
				child = viewHolder.child[remove_index];
				if (child.isOccupied) {
					child.release();
					rowView.removeViewAt(remove_index);
					viewHolder.count--;
				}
				remove_index--;
			}

			// redraw children if the row holds an ad now or held one before
			int isAdExist = 0;
			boolean isNullExist = false;
			boolean isReorderRequired = false;
			for (int i = 0; i < listItemSize; i++) {
				if (newsListStartIndex + i < newsList.size() && newsList.get(newsListStartIndex + i).isAd()) {
					isAdExist++;
				}
				if (viewHolder.child[i].news == null) {
					isNullExist = true;
				}
			}
			if (isAdExist > 0 || isNullExist) {
				rowView.removeAllViews();
				isReorderRequired = true;
			}

			// load data into all view of the child
			for (int i = 0; i < listItemSize; i++) {
				child = viewHolder.child[i];
				// A cell released for a narrower row is inflated again when a wider row reuses it.
				if (!child.isOccupied) {
					child.view = (RelativeLayout) inflater.inflate(R.layout.view_news_grid_action, null);
					child.img = (ImageView) child.view.findViewById(R.id.news_img);
					child.img.setOnClickListener((View.OnClickListener) context);
					child.title = (TextView) child.view.findViewById(R.id.news_title);
					child.isVisible = true;
					child.isOccupied = true;
					viewHolder.count++;
				}

				if (newsListStartIndex + i < newsList.size()) {
					News news = newsList.get(newsListStartIndex + i);
					if (news.isAd()) {
						rowView.addView(getAdView(news), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
						child.news = null;
					} else {
						if (isReorderRequired) {
							rowView.addView(child.view, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
						}
						child.news = news;
						child.img.setTag(newsListStartIndex + i);
						child.title.setText(HtmlTextUtils.parseHtml(news.getTitle()));
						child.title.setEllipsize(TextUtils.TruncateAt.END);
						ImageLoader.getInstance().displayImage(news.getArticleId(), R.drawable.preload, news.getAvImg(),
							context.getCacheDir(), child.img);
						// A cell hidden as a trailing blank in an earlier bind is shown again.
						if (!child.isVisible) {
							child.setViewVisibility(View.VISIBLE);
						}
					}
				} else {
					if (isReorderRequired) {
						rowView.addView(child.view, i, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
					}
					child.setViewVisibility(View.INVISIBLE);
				}
			}
		}

		return rowView;
	}
}
