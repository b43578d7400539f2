/*
 * Binds a list of News items to list rows whose layout is picked per item, with separate grouping
 * variants for the text, image, gallery and block layouts. Ad items are not inflated: the
 * constructor builds one banner container per ad item, keyed by its issue id. reloadAd builds any
 * missing containers and re-requests ads in existing ones, and once a request has been made,
 * getView logs a single tracker event per banner the first time it is shown. getView handles ad
 * rows, the More row and the blanked Highlight2 slot before ordinary rows. Ordinary rows reuse a
 * tagged view holder, bind the shared text and read state, then size and load images according to
 * the layout.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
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

import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AdUtils;
import com.zalnodex.db.DbNewsRead;
import com.zalnodex.db.DbSection;
import com.zalnodex.nextmagazine.hk.NewsRealTime;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;
import com.zalnodex.utilities.TrackerUtils;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

public class NewsListAdapter extends BaseAdapter {
    private static final String classTag = "NewsListAdapter";
    Context mContext;
    LayoutInflater mInflater;
    List<News> list;
    boolean isDaily;
    boolean isGrouping;
    /**
     * Banner containers keyed by the ad item's issue id; filled by the constructor and reloadAd,
     * read by getView.
     */
    SparseArray<LinearLayout> adViewList = new SparseArray<LinearLayout>();
    /**
     * One flag per issue id so each banner is logged at most once. Ad issue ids index this array
     * directly, so they must be below AdUtils.MAX_NUM_AD_BANNER.
     */
    boolean[] isAdBannerLogged = new boolean[AdUtils.MAX_NUM_AD_BANNER];

    /**
     * Set only after reloadAd has reloaded an existing PublisherAdView; until then getView logs no
     * banner events.
     */
    boolean isAdBannerRequested = false;

    public NewsListAdapter(Context c, boolean isDaily, boolean isGrouping,
                           List<News> list) {
        mContext = c;
        mInflater = LayoutInflater.from(c);
        this.isDaily = isDaily;
        this.isGrouping = isGrouping;
        this.list = list;
        for (int i = 0; i < AdUtils.MAX_NUM_AD_BANNER; i++) {
            isAdBannerLogged[i] = false;
        }
        // The scan holds the list's monitor, so code that synchronizes on the same list cannot
        // change it mid-scan. Any exception ends the scan silently, keeping the banners built so
        // far.
        synchronized (list) {
            try {
                ListIterator<News> it = list.listIterator();
                while (it.hasNext()) {
                    News news = it.next();
                    if (news.isAd()) {
                        adViewList.put(news.getIssueId(), AdUtils.getInstance()
                                .getBannerView(mContext, news.getAd(), false));
                    }
                }
            } catch (Throwable t) {

            }
        }
    }

    @Override
    public int getViewTypeCount() {
        // The Max enum value serves as the type count, so every layout's toInt must stay below it
        // for ListView recycling to work.
        return Enumeration.ListLayout.Max.toInt();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's layout value doubles as the view type, so ListView only passes back a
        // convertView created for the same layout.
        return list.get(position).getLayout().toInt();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * For each ad item, builds a banner if its issue id has none; otherwise reloads the
     * PublisherAdView that is the container's first child. Only the reload path sets
     * isAdBannerRequested. The list is not notified, and errors are swallowed.
     */
    public void reloadAd() {

        try {
            ListIterator<News> it = list.listIterator();
            while (it.hasNext()) {
                News news = it.next();
                if (news.isAd()) {
                    if (adViewList.get(news.getIssueId()) == null) {
                        adViewList.put(news.getIssueId(), AdUtils.getInstance()
                                .getBannerView(mContext, news.getAd(), false));
                    } else {
                        LinearLayout v = adViewList.get(news.getIssueId());
                        if (v != null && v.getChildCount() > 0
                                && v.getChildAt(0) instanceof PublisherAdView) {

                            ((PublisherAdView) v.getChildAt(0))
                                    .loadAd(new PublisherAdRequest.Builder()
                                            .build());
                            isAdBannerRequested = true;
                        }
                    }
                }
            }
        } catch (Throwable t) {

        }

    }

    /**
     * Get the layout resource for the item at the given position
     *
     * @param position
     * @return
     */
    private int getItemLayout(int position) {
        // Stays 0 for More and any other unlisted layout; getView handles More before this is
        // called. The two highlight layouts have no grouping variant.
        int res = 0;
        switch (Enumeration.ListLayout.get(getItemViewType(position))) {
            case Text:
                res = (isGrouping ? R.layout.view_news_grouping_list_text
                        : R.layout.view_news_list_text);
                break;
            case List:
                res = (isGrouping ? R.layout.view_news_grouping_list_image
                        : R.layout.view_news_list_image);
                break;
            case Gallery:
                res = (isGrouping ? R.layout.view_news_grouping_list_gallery
                        : R.layout.view_news_list_gallery);
                break;
            case Block:
                res = (isGrouping ? R.layout.view_news_grouping_list_block
                        : R.layout.view_news_list_block);
                break;
            case Highlight1:
                res = R.layout.view_news_list_highlight1;
                break;
            case Highlight2:
                res = R.layout.view_news_list_highlight2;
                break;
            default:
                break;
        }
        return res;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        News news = list.get(position);

        if (news.isAd()) {
            // Ad rows ignore convertView and return the prebuilt container. A missing or empty
            // container is replaced by a blank View, so the row shows nothing.
            convertView = adViewList.get(news.getIssueId());
            if (convertView == null
                    || ((LinearLayout) convertView).getChildCount() == 0) {
                convertView = new View(mContext);
            }
            // Logs only after a reload request and only on the first display of each issue id. For
            // example, issue id 2 sends the label "banner2" once, with the share title followed by
            // "/" as the action.
            if (!isAdBannerLogged[news.getIssueId()]
                    && isAdBannerRequested) {
                isAdBannerLogged[news.getIssueId()] = true;
                TrackerUtils trackerUtils = TrackerUtils.getInstance(mContext);

                Tracker mTracker = trackerUtils
                        .getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);
                mTracker.send(new HitBuilders.EventBuilder()
                        .setCategory("ScrollBanner")
                        .setAction(news.getShareTitle() + "/")
                        .setLabel("banner" + news.getIssueId()).setValue(0)
                        .build());

            }
            return convertView;
        }

        if (getItemViewType(position) == Enumeration.ListLayout.More.toInt()) {
            // Text and background are set only at inflation, so a recycled More row keeps what it
            // was first given; the background colour comes from the item's post-view value.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.view_news_list_more,
                        null);
                TextView more = (TextView) convertView
                        .findViewById(R.id.news_more);
                more.setText(R.string.button_more);
                more.setBackgroundColor(news.getPostView());

            }
            return convertView;
        }

        // The second item of a Highlight2 pair is drawn inside the first one
        if (getItemViewType(position) == Enumeration.ListLayout.Highlight2.toInt()
                && position == 1) {
            return new View(mContext);
        }

        ViewHolder holder;
        // A convertView with no tag, such as a blank View returned for an ad row or a Highlight2
        // slot, cannot hold a view holder, so a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {

            convertView = mInflater
                    .inflate(getItemLayout(position), null);

            holder = new ViewHolder();

            holder.indicator = (ImageView) convertView.findViewById(R.id.news_read);
            holder.img = (ImageView) convertView.findViewById(R.id.news_img);

            holder.title = (TextView) convertView.findViewById(R.id.news_title);

            holder.publishDate = (TextView) convertView
                    .findViewById(R.id.news_publishDate);
            holder.views = (TextView) convertView
                    .findViewById(R.id.news_views);
            holder.video = (ImageView) convertView
                    .findViewById(R.id.news_video);
            holder.catName = (TextView) convertView
                    .findViewById(R.id.news_sectionName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only some layouts have a section-name view, and the same holds for video below. The
        // title, date, view-count and indicator views must exist in every layout that reaches this
        // point.
        if (holder.catName != null) {
            holder.catName.setText(DbSection.getName(mContext,
                    news.getSubSectionId()));
        }

        holder.title.setText(HtmlTextUtils.parseHtml(news.getTitle()));
        holder.title.setEllipsize(TextUtils.TruncateAt.END);

        // Daily lists hide the date. Separately, an empty date string hides it in any list.
        holder.publishDate
                .setVisibility((isDaily ? View.GONE : View.VISIBLE));

        holder.publishDate.setText(news.getPublishDate(mContext));
        if (holder.publishDate.getText().length() == 0)
            holder.publishDate.setVisibility(View.GONE);
        // The count shows only when it is positive and is formatted with US grouping, so 12345
        // becomes "12,345".
        holder.views.setVisibility((news.getPostView() > 0 ? View.VISIBLE : View.GONE));

        holder.views.setText(NumberFormat
                .getNumberInstance(Locale.US).format(news.getPostView()));

        if (holder.video != null) {
            holder.video.setVisibility((news.hasVideo() ? View.VISIBLE
                    : View.GONE));
        }

        // Highlight rows get no read marker; all other rows query DbNewsRead on every bind.
        if (!(getItemViewType(position) == Enumeration.ListLayout.Highlight1.toInt()
                || getItemViewType(position) == Enumeration.ListLayout.Highlight2.toInt())) {
            if (DbNewsRead.getVisibility(mContext, news.getArticleId())) {
                holder.indicator.setImageResource(R.drawable.news_read);
            } else {
                holder.indicator.setImageResource(R.drawable.news_unread);
            }
        }

        if (getItemViewType(position) == Enumeration.ListLayout.Highlight2.toInt()) {
            // The following item, when there is one, is bound into the second half of the same
            // row. Its views are looked up on each bind rather than cached when the row is
            // inflated.
            if (position + 1 < list.size()) {

                News news2 = list.get(position + 1);

                holder.img2 = (ImageView) convertView.findViewById(R.id.news_img2);

                holder.title2 = (TextView) convertView.findViewById(R.id.news_title2);

                holder.publishDate2 = (TextView) convertView.findViewById(
                        R.id.news_publishDate2);
                holder.views2 = (TextView) convertView.findViewById(R.id.news_views2);
                holder.video2 = (ImageView) convertView.findViewById(R.id.news_video2);

                holder.title2
                        .setText(HtmlTextUtils
                                .parseHtml(news2.getTitle()));
                holder.publishDate2
                        .setVisibility((isDaily ? View.GONE : View.VISIBLE));
                holder.publishDate2.setText(news2.getPublishDate(mContext));
                holder.views2
                        .setVisibility((news2.getPostView() > 0 ? View.VISIBLE
                                : View.GONE));
                holder.views2.setText(NumberFormat
                        .getNumberInstance(Locale.US).format(news2.getPostView()));
                holder.video2
                        .setVisibility((news2.hasVideo() ? View.VISIBLE : View.GONE));
            }

            RelativeLayout rl = (RelativeLayout) convertView.findViewById(R.id.news2);
            // Clicks on the second half go to NewsRealTime.onItemClick with position 2 and id 0;
            // under any other context they do nothing.
            rl.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mContext instanceof NewsRealTime)
                        ((NewsRealTime) mContext).onItemClick(null, v, 2, 0);

                }
            });

        }

        // The dimension converted to pixels and truncated to an int.
        int listPadding = (int) mContext.getResources().getDimension(
                R.dimen.list_padding);
        switch (news.getLayout()) {
            case Text:
                break;
            case List:
                // The cover is a third of the parent width, e.g. 1080 gives 360, and the item
                // supplies the large-cover height for that width.
                ViewGroup.LayoutParams lp = holder.img.getLayoutParams();
                lp.width = parent.getWidth() / 3;
                lp.height = news.getCoverHeightLarge(lp.width);
                ImageLoader.getInstance().displayImage(news.getArticleId(),
                        R.drawable.general_preload_news, news.getCoverUrlLarge(),
                        mContext.getCacheDir(), holder.img);
                break;
            case Gallery:
                // Each of three covers is a third of the width minus padding, at 16:9 with integer
                // division. For example, width 1080 and padding 10 give 350 by 3150/16 = 196.
                // Gallery URLs 0 to 2 fill img, img2 and img3.
                int coverWidth = parent.getWidth() / 3 - listPadding;
                int coverHeight = coverWidth * 9 / 16;

                holder.img2 = (ImageView) convertView.findViewById(R.id.news_img2);
                holder.img3 = (ImageView) convertView.findViewById(R.id.news_img3);

                lp = holder.img.getLayoutParams();
                lp.width = coverWidth;
                lp.height = coverHeight;

                lp = holder.img2.getLayoutParams();
                lp.width = coverWidth;
                lp.height = coverHeight;

                lp = holder.img3.getLayoutParams();
                lp.width = coverWidth;
                lp.height = coverHeight;

                ImageLoader.getInstance().displayImage(news.getArticleId(),
                        R.drawable.general_preload_news, news.getGalleryUrl(0),
                        mContext.getCacheDir(), holder.img);
                ImageLoader.getInstance().displayImage(news.getArticleId(),
                        R.drawable.general_preload_news, news.getGalleryUrl(1),
                        mContext.getCacheDir(), holder.img2);
                ImageLoader.getInstance().displayImage(news.getArticleId(),
                        R.drawable.general_preload_news, news.getGalleryUrl(2),
                        mContext.getCacheDir(), holder.img3);
                break;
            case Block:
            case Highlight1:
                // Block and Highlight1 use a full-width large cover, with the height derived from
                // that width.
                lp = holder.img.getLayoutParams();
                lp.width = parent.getWidth();
                lp.height = news.getCoverHeightLarge(lp.width);
                ImageLoader.getInstance().displayImage(news.getArticleId(),
                        R.drawable.general_preload_news, news.getCoverUrlLarge(),
                        mContext.getCacheDir(), holder.img);
                break;
            case Highlight2:
                lp = holder.img.getLayoutParams();
                // Each half is half the parent width minus three paddings, e.g. 1080/2 - 30 = 510,
                // and each item supplies its own cover height.
                lp.width = parent.getWidth() / 2 - listPadding * 3;
                lp.height = news.getCoverHeight(lp.width);
                ImageLoader.getInstance().displayImage(news.getArticleId(),
                        R.drawable.general_preload_news, news.getCoverUrl(),
                        mContext.getCacheDir(), holder.img);
                if (position + 1 < list.size()) {
                    News news2 = list.get(position + 1);
                    lp = holder.img2.getLayoutParams();
                    lp.width = parent.getWidth() / 2 - listPadding * 3;
                    lp.height = news2.getCoverHeight(lp.width);
                    ImageLoader.getInstance().displayImage(news.getArticleId(),
                            R.drawable.general_preload_news, news2.getCoverUrl(),
                            mContext.getCacheDir(), holder.img2);
                }
                break;
            default:
                break;
        }

        return convertView;
    }

    /**
     * img2, img3 and the second-item fields are filled during binding, not when the row is
     * inflated, and stay null for layouts that never set them.
     */
    public class ViewHolder {
        TextView catName;
        TextView publishDate;
        TextView title;
        TextView views;

        ImageView indicator;
        ImageView img;
        ImageView img2;
        ImageView img3;
        ImageView video;

        TextView publishDate2;
        TextView title2;
        TextView views2;
        ImageView video2;

    }
}
