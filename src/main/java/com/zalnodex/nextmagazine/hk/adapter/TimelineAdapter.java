/*
 * Builds the rows of a news timeline list from a List<News>, choosing one of three row kinds per
 * item: an ad banner from AdUtils, an issue header showing the issue number, or an article row
 * with cover, section names, title and view count. getItemViewType makes the choice and getView
 * branches on the same test, so a row the ListView recycles for a given type carries that type's
 * ViewHolder. The list is held by reference, so the caller calls notifyDataSetChanged after
 * changing it.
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

import com.zalnodex.data.AdUtils;
import com.zalnodex.db.DbSection;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.HtmlTextUtils;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.text.NumberFormat;
import java.util.List;
import java.util.Locale;

public class TimelineAdapter extends BaseAdapter
{
	final private static String classTag = TimelineAdapter.class.getSimpleName();
	
	final int TYPE_HEADER_IMG = 0;
	final int TYPE_NEWS = 1;
	final int TYPE_AD = 2;
	
	Context mContext;
	LayoutInflater mInflater;
	List<News> list;
	
	public TimelineAdapter(Context c, List<News> list)
	{
		mContext = c;
		mInflater = LayoutInflater.from(c);
		this.list = list;
	}

	@Override
    public int getViewTypeCount() {
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // The ad check comes first. Otherwise a positive article id makes an article row, and zero
        // or a negative id makes an issue header.
        return (list.get(position).isAd() ? TYPE_AD : list.get(position).getArticleId() > 0 ? TYPE_NEWS : TYPE_HEADER_IMG);
    }
    
	@Override
	public int getCount()
	{
		return list.size();
	}

	/**
	 * Returns the position itself, not the News object, so getItemAtPosition yields an Integer.
	 */
	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		News news = list.get(position);

		// A new banner is built only when no recycled view is offered; a recycled view of the ad
		// type is returned as it is.
		if (getItemViewType(position) == TYPE_AD){
            if (convertView == null)
                convertView = AdUtils.getInstance().getBannerView(mContext, news.getAd(), true);

		}else if (getItemViewType(position) == TYPE_HEADER_IMG){
			ViewHolder holder;
			
			// A new row is inflated and its child views are looked up once; a recycled row hands
			// back that ViewHolder from its tag.
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.view_news_timeline_date, null);
	            holder = new ViewHolder();
	            holder.title = (TextView) convertView.findViewById(R.id.news_title);
	            holder.publishDate = (TextView) convertView.findViewById(R.id.news_publishDate);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}			
			
			// The date field carries the issue label and the title field carries the issue number.
			holder.publishDate.setText(mContext.getString(R.string.issue_no));
			holder.title.setText(String.valueOf(news.getIssueNo()));
			
		}else{
			ViewHolder holder;
			
			if (convertView == null)
			{
				convertView = mInflater.inflate(R.layout.view_news_timeline, null);
	            holder = new ViewHolder();
	            holder.imgBox = (RelativeLayout) convertView.findViewById(R.id.news_img_box);
	            holder.img = (ImageView) convertView.findViewById(R.id.news_img);
	            holder.video = (ImageView) convertView.findViewById(R.id.news_video);
				holder.sectionName = (TextView) convertView.findViewById(R.id.news_sectionName);
	            holder.title = (TextView) convertView.findViewById(R.id.news_title);
	            holder.fbLike = (TextView) convertView.findViewById(R.id.news_like);
	            holder.viewCnt = (TextView) convertView.findViewById(R.id.news_views);
	            holder.publishDate = (TextView) convertView.findViewById(R.id.news_publishDate);

				convertView.setTag(holder);
			}
			else
			{
				holder = (ViewHolder) convertView.getTag();
			}			
			
			// The cover takes 40% of the list width: a 1080 px parent gives 432, and
			// getCoverHeight(432) supplies the height. A parent not yet laid out reports width 0.
			int coverWidth = (int) (parent.getWidth() * 0.4);
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
					coverWidth,
					news.getCoverHeight(coverWidth));
			
			// Video items show the overlay on the cover, image-only items hide it, and items with
			// neither hide the whole image box.
			if (news.hasVideo())
			{
				holder.imgBox.setVisibility(View.VISIBLE);
				holder.video.setVisibility(View.VISIBLE);	
				holder.img.setLayoutParams(lp);
				ImageLoader.getInstance().displayImage(news.getArticleId(), R.drawable.general_preload_news, news.getCoverUrl(), mContext.getCacheDir(), holder.img);
			}
			else if (news.hasImage())
			{
				holder.imgBox.setVisibility(View.VISIBLE);
				holder.video.setVisibility(View.GONE);	
				holder.img.setLayoutParams(lp);
				ImageLoader.getInstance().displayImage(news.getArticleId(), R.drawable.general_preload_news, news.getCoverUrl(), mContext.getCacheDir(), holder.img);
			}
			else
			{
				holder.imgBox.setVisibility(View.GONE);
			}
	
			// A non-empty comma list of section ids wins over the single section id.
			if (news.getAllSectionId().length()>0){
				holder.sectionName.setText(getMultiSectionNames(news.getAllSectionId()));
			}else{
				holder.sectionName.setText(DbSection.getName(mContext, news.getSectionId()));
			}
						
			holder.title.setText(HtmlTextUtils.parseHtml(news.getTitle()));
			holder.fbLike.setVisibility(View.GONE);
			// Locale.US grouping shows 12345 views as "12,345" on any device locale.
			holder.viewCnt.setText(NumberFormat.getNumberInstance(Locale.US).format(news.getPostView()));
		}
		
		return convertView;
	}
	
	/**
	 * Joins section names with ", ": "3,7" gives the name of section 3, a comma and space, then
	 * the name of section 7. Each piece goes through Integer.parseInt, so a piece holding spaces
	 * or an empty leading piece throws NumberFormatException, while split drops trailing empty
	 * pieces.
	 */
	private String getMultiSectionNames(String idList){
		String nameList = "";
		for (String sectionId : idList.split(",")){
			if (nameList.length()>0)
				nameList+= ", ";			
			nameList+=DbSection.getName(mContext, Integer.parseInt(sectionId));			
		}
		
		return nameList;		
	}
	
	/**
	 * Holds the child views of either row layout; a header row leaves every field but title and
	 * publishDate null.
	 */
	public class ViewHolder
	{
		RelativeLayout imgBox;
		ImageView img;
		ImageView video;
		TextView sectionName;
		TextView title;
		TextView fbLike;
		TextView viewCnt;
		TextView publishDate;
	}
}
