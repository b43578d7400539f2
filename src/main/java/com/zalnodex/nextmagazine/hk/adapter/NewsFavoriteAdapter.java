/*
 * Binds a list of News items to list rows that all use one image-row layout, recycling each row
 * through a view holder kept in the row's tag. Each bind sets the date and the HTML-parsed title,
 * hides the read indicator and the view count, and shows the image and video markers from the
 * item's flags. When the item has an image or a video, the image is sized to a third of the parent
 * width and loading is handed to the shared ImageLoader with the app cache directory.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class NewsFavoriteAdapter extends BaseAdapter {
	Context mContext;
	LayoutInflater mInflater;
	List<News> lists;

	public NewsFavoriteAdapter(Context c, List<News> list) {
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.lists = list;
	}

    @Override
    public int getCount() {
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position rather than the News item, so callers that need the data must index
        // the list they passed in; getItemId does the same.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		News news = lists.get(position);
		ViewHolder holder;
		// Views are looked up only when a row is first inflated; a recycled row reuses the holder
		// stored in its tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_news_list_image, null);
			holder = new ViewHolder();

			holder.sectionName = (TextView) convertView.findViewById(R.id.news_sectionName);

			holder.publishDate = (TextView) convertView.findViewById(R.id.news_publishDate);
			
			holder.img = (ImageView) convertView.findViewById(R.id.news_img);
			holder.title = (TextView) convertView.findViewById(R.id.news_title);
			holder.video = (ImageView) convertView.findViewById(R.id.news_video);
			holder.indicator = convertView.findViewById(R.id.news_read);
			holder.views = (TextView) convertView.findViewById(R.id.news_views);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Favorite rows show neither a read marker nor a view count, so both are hidden on every
		// bind, including on recycled rows.
		holder.indicator.setVisibility(View.INVISIBLE);
		holder.views.setVisibility(View.GONE);

		holder.publishDate.setText(news.getPublishDate(mContext));
		holder.title.setText(HtmlTextUtils.parseHtml(news.getTitle()));

		holder.img.setVisibility((news.hasImage() ? View.VISIBLE : View.GONE));
		holder.video.setVisibility((news.hasVideo() ? View.VISIBLE : View.GONE));
		if (news.hasVideo() || news.hasImage()) {
			// Image width is a third of the parent width, e.g. a 1080-pixel parent gives 360; the
			// item supplies the matching height. The cast requires the image to sit inside a
			// RelativeLayout in this layout.
			int imgWidth = parent.getWidth() / 3;
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.img.getLayoutParams();
			lp.width = imgWidth;
			lp.height = news.getCoverHeight(imgWidth);
			
			ImageLoader.getInstance().displayImage(news.getArticleId(), R.drawable.general_preload_news,
					news.getCoverUrl(), mContext.getCacheDir(), holder.img);
		}
		return convertView;

	}

	public class ViewHolder {

		TextView sectionName;

		TextView publishDate;
		TextView title;
		ImageView img;
		ImageView video;
		View indicator;
		TextView views;

	}

}
