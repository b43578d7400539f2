/*
 * Binds a list of News items to grid cells inflated from one layout, showing a title and image for
 * ordinary items and a full-width banner image for ad items. The constructor builds an ad view and
 * an ImageView for each ad item, keyed by its issue id. reloadAd later loads the banner image into
 * that ImageView and fires the impression log, and getView moves the same ImageView into whichever
 * recycled cell is showing the ad. Ad cells hide the news container and add the banner beside it,
 * and a tag on the news container tells later binds that the cell must be rebuilt.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NewsVideoAdapter extends BaseAdapter
{
	/**
	 * Cell height in dp; the constructor turns it into pixels in itemWidthHeight, which is used
	 * both as the ad banner height and as the news container's minimum height.
	 */
	public static final int VIEW_ITEM_HEIGHT = 156;
	private static final String classTag = "NewsVideoAdapter";

	int maxHeightLandscape = 0;
	int maxHeightPortrait = 0;
	Context mContext;
	LayoutInflater mInflater;
	List<News> lists;
	int parentIndex = 0;
	/**
	 * Both maps are keyed by issue id, so two ad items with the same issue id share one entry, the
	 * later put replacing the earlier.
	 */
	SparseArray<PublisherAdView> adViewList = new SparseArray<PublisherAdView>();
	SparseArray<ImageView> adImageViewList = new SparseArray<ImageView>();
	float itemWidthHeight;

	public NewsVideoAdapter(Context c, List<News> list, int parentIndex)
	{
		super();
		// A null list becomes an empty one, so getCount returns 0 instead of failing.
		if (list == null)
			list = new ArrayList<News>();
		mContext = c;
		mInflater = LayoutInflater.from(c);
		lists = list;
		this.parentIndex = parentIndex;
		// Converts 156 dp to pixels for the current screen, for example 312 px at a density of
		// 2.0.
		itemWidthHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, VIEW_ITEM_HEIGHT, mContext
			.getResources().getDisplayMetrics());
		for (ListIterator<News> iter = list.listIterator(); iter.hasNext();) {
			final News news = iter.next();
			if (news.isAd()) {
				adViewList.put(news.getIssueId(), AdUtils.getInstance().getAdView(mContext, news.getAd(), false));
				adImageViewList.put(news.getIssueId(), new ImageView(c));

			}
		}

	}

	@Override
	public int getCount()
	{
		return lists.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the boxed position itself, not the News object.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		return Enumeration.ListLayout.Max.toInt();
	}

	@Override
	public int getItemViewType(int position)
	{
		// The item's layout value must lie between 0 and one less than the Max value returned by
		// getViewTypeCount, as the list view requires of view types.
		return lists.get(position).getLayout().toInt();
	}

	public class ViewHolder
	{

		public News getNews()
		{
			return news;
		}

		ViewGroup container;
		ViewGroup newsContainer;
		News news;
		ImageView img;
		TextView title;

	}

	/**
	 * Walks every ad item. An item with no ImageView yet only gets a new empty one on this pass,
	 * so its banner loads on the next call. An item that has one gets its banner loaded with the
	 * preload drawable as placeholder and, if the impression URL is non-empty, a new thread that
	 * fires the impression event, one thread per ad per call.
	 */
	public void reloadAd()
	{
		for (News news : lists) {
			if (news.isAd()) {
				if (adImageViewList.get(news.getIssueId()) == null) {
					adImageViewList.put(news.getIssueId(), new ImageView(mContext));
				} else {
					ImageLoader.getInstance().displayImage(news.getIssueId(), R.drawable.preload,
						news.getVastBannerImage(), mContext.getCacheDir(), adImageViewList.get(news.getIssueId()));
					if (!news.getVastImpression().isEmpty()) {
						new Thread() {
							@Override
							public void run() {
								API.fireAdLogEvent(mContext, news.getVastImpression(), API.vastFireEventType.Impression);
							}
						}.start();
					}
				}

			}
		}

	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		// If holder not exist then locate all view from UI file.
		final News news = lists.get(position);
		if (convertView == null) {
			// inflate UI from XML file
			convertView = mInflater.inflate(R.layout.view_news_grid_action, null);
			// get all UI view
			holder = new ViewHolder();
			holder.container = (ViewGroup) convertView.findViewById(R.id.container);
			holder.newsContainer = (ViewGroup) convertView.findViewById(R.id.news_container);
			holder.img = (ImageView) convertView.findViewById(R.id.news_img);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);

			// set tag for holder
			convertView.setTag(holder);

		} else {
			// if holder created, get tag from view
			holder = (ViewHolder) convertView.getTag();
		}

		if (news.isAd()) {
			// An ad that this row showed before is dropped, so ads never pile up in it.
			if (holder.newsContainer.getTag() != null) {
				holder.container.removeAllViews();
				holder.container.addView(holder.newsContainer);
			}
			// The tag marks this cell as having shown an ad; it is never cleared, so every later
			// bind of this cell, ad or not, rebuilds the container.
			holder.newsContainer.setTag(news);
			holder.newsContainer.setVisibility(ViewGroup.GONE);

			final ImageView adImageView = adImageViewList.get(news.getIssueId());
			if (adImageView != null) {
				// A view can have only one parent, so the shared banner is detached from the cell
				// that held it before it is added here.
				if (adImageView.getParent() != null) {
					((ViewGroup) adImageView.getParent()).removeView(adImageView);
				}
				adImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				adImageView.setAdjustViewBounds(true);
				RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					(int) itemWidthHeight);
				adParams.addRule(RelativeLayout.CENTER_IN_PARENT);

				holder.container.addView(adImageView, adParams);
			}
		} else {
			if (holder.newsContainer.getTag() != null) {
				holder.container.removeAllViews();
				holder.container.addView(holder.newsContainer);
			}
			// if not ad, set all element to view
			holder.newsContainer.setVisibility(ViewGroup.VISIBLE);
			holder.title.setText(HtmlTextUtils.parseHtml(news.getTitle()));
			holder.title.setEllipsize(TextUtils.TruncateAt.END);

			ImageLoader.getInstance().displayImage(news.getArticleId(), R.drawable.preload, news.getAvImg(),
				mContext.getCacheDir(), holder.img);
			// Only ordinary items set holder.news; an ad cell keeps whatever item it held before.
			holder.news = news;

		}
		holder.newsContainer.setMinimumHeight((int) itemWidthHeight);

		return convertView;
	}

}
