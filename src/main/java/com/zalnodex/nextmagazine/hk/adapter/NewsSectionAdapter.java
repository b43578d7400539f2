/*
 * Binds News items to grid cells. Ad items get a new black LinearLayout wrapping a PublisherAdView
 * that was prebuilt for their issue id, and other items get a recycled section cell showing a
 * title, an HTML caption and an image. A null list is replaced by an empty one. maxHeight records
 * the tallest measured cell seen so far and sets the height of ad cells, so an ad matches ordinary
 * cells only after those have been measured. reloadAd creates or reloads the ad views and
 * refreshes the grid, and an ad that fails to load removes its own item from the list.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;
import com.zalnodex.view.BitmapView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class NewsSectionAdapter extends BaseAdapter {
    Context mContext;
    LayoutInflater mInflater;
    List<News> lists;
    /**
     * Starts at 0 and only grows, so an ad cell built before any section cell has been measured
     * gets zero height.
     */
    int maxHeight = 0;
    SparseArray<PublisherAdView> adViewList = new SparseArray<PublisherAdView>();

    public NewsSectionAdapter(Context c, List<News> list) {
        super();
        if (list == null) {
            list = new ArrayList<News>();
        }
        mContext = c;
        mInflater = LayoutInflater.from(c);
        this.lists = list;
        // Exceptions while building ad views end the scan silently, keeping the views made so far.
        try {
            ListIterator<News> it = list.listIterator();
            while (it.hasNext()) {
                News news = it.next();
                if (news.isAd()) {
                    adViewList.put(news.getIssueId(), AdUtils.getInstance()
                            .getAdView(mContext, news.getAd(), false));
                }
            }
        } catch (Throwable t) {

        }
    }

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return Enumeration.ListLayout.Max.toInt();
    }

    @Override
    public int getItemViewType(int position) {
        return lists.get(position).getLayout().toInt();
    }

    /**
     * Creates ad views missing for an issue id, passing true where the constructor passes false,
     * and sends a new request to existing ones. The refresh then rebuilds ad cells at the current
     * maxHeight.
     */
    public void reloadAd() {
        for (News news : lists) {
            if (news.isAd()) {
                if (adViewList.get(news.getIssueId()) == null) {
                    adViewList.put(news.getIssueId(), AdUtils.getInstance()
                            .getAdView(mContext, news.getAd(), true));
                } else {
                    if (adViewList.get(news.getIssueId()) instanceof PublisherAdView) {
                        adViewList.get(news.getIssueId()).loadAd(
                                new PublisherAdRequest.Builder().build());
                    }
                }
            }
        }

        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final News subSection = lists.get(position);
        if (subSection.isAd()) {

            LinearLayout ll = new LinearLayout(mContext);
            ll.setGravity(Gravity.CENTER);
            ll.setBackgroundColor(Color.BLACK);

            PublisherAdView adView = adViewList.get(subSection.getIssueId());
            if (adView != null) {

                // The listener is replaced on every bind. On failure it removes this item from the
                // shared list and refreshes, so the ad cell disappears from the grid.
                adView.setAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(int errorCode) {
                        super.onAdFailedToLoad(errorCode);
                        lists.remove(subSection);
                        notifyDataSetChanged();
                    }
                });
                // A view can have only one parent, so the ad view is detached from the wrapper an
                // earlier bind gave it before it joins the new one. This assumes that parent is a
                // LinearLayout.
                if (adView.getParent() != null) {
                    ((LinearLayout) adView.getParent()).removeAllViews();
                }
                ll.addView(adView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        maxHeight));
            } else {
                ll.addView(new View(mContext), new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, maxHeight));
            }

            return ll;
        } else {


            ViewHolder holder;
            if (convertView == null) {
                convertView = mInflater
                		.inflate(R.layout.view_news_grid_section, null);
                holder = new ViewHolder();

                holder.img = (BitmapView) convertView
                        .findViewById(R.id.section_img);

                holder.title = (TextView) convertView
                        .findViewById(R.id.section_title);
                holder.caption = (TextView) convertView
                        .findViewById(R.id.news_title);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // If a recycled view carries no usable holder, it is returned without binding.
            if (null == holder || null == holder.title) {
                return convertView;
            }
            holder.title.setText(subSection.getTitle());
            holder.caption.setText(HtmlTextUtils.parseHtml(subSection
                    .getFullTitle()));
            ImageLoader.getInstance().displayImage(subSection.getArticleId(),
                    R.drawable.preload, subSection.getAvImg(),
                    mContext.getCacheDir(), holder.img);
            // The holder keeps the bound item so code holding the cell can read it through
            // getNews.
            holder.news = subSection;
            // A freshly inflated cell has not been measured yet and reports 0, so only cells that
            // have been through a layout pass can raise maxHeight.
            if (convertView.getMeasuredHeight() > maxHeight) {
                maxHeight = convertView.getMeasuredHeight();

            }
            return convertView;
        }
    }

    public class ViewHolder {

        BitmapView img;
        TextView caption;
        TextView title;
        News news;
        public News getNews() {
            return news;
        }

    }
}
