/*
 * Shows notification messages as rows of text, formatted date, optional image and unread marker.
 * Rows with a non-empty image path load it through ImageLoader with a preload drawable, and the
 * others hide the image view. The unread marker's visibility comes from DbNotiRead, looked up by
 * the message id parsed as an int.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnodex.db.DbNotiRead;
import com.zalnodex.unit.NotiMessage;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class NotiListAdapter extends BaseAdapter
{
	private static final String classTag = "NotiListAdapter";

	private class Holder
	{
		TextView tvMessage;
		TextView tvDate;
		ImageView iv;
		ImageView unread;

		public Holder()
		{
		}

		public Holder(TextView msg, TextView date, TextView time, ImageView iv, ImageView unread)
		{
			tvMessage = msg;
			tvDate = date;
			this.iv = iv;
			this.unread = unread;
		}
	}

	LayoutInflater inflater;
	List<NotiMessage> msgList;
	Context context;

	public NotiListAdapter(Context context, List<NotiMessage> msgList)
	{
		this.msgList = msgList;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount()
	{
		return msgList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// getItem returns null and getItemId returns 0 for every row, so neither identifies the
		// row.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public int getViewTypeCount()
	{
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		// Type 0 for rows with an image and 1 for the rest, so a view is recycled only among rows
		// of the same kind, even though both kinds inflate the same layout.
		return ((msgList.get(position).getImg() != null) && !msgList.get(position).getImg().isEmpty()) ? 0 : 1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.view_noti_list_block, null);
			holder = new Holder();
			holder.tvMessage = (TextView) convertView.findViewById(R.id.msg_text);
			holder.tvDate = (TextView) convertView.findViewById(R.id.date);
			holder.iv = (ImageView) convertView.findViewById(R.id.img);
			holder.unread = (ImageView) convertView.findViewById(R.id.noti_unread);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		if ((msgList.get(position).getImg() != null) && !msgList.get(position).getImg().isEmpty()) {
			// A non-numeric id loads the image with no id (-1), so it is shown whatever the view holds.
			long imageId = -1;
			try {
				imageId = Integer.parseInt(msgList.get(position).getId());
			} catch (NumberFormatException ex) {
			}
			ImageLoader.getInstance().displayImage(imageId,
				R.drawable.general_preload_news, msgList.get(position).getImg(), context.getCacheDir(), holder.iv);
			holder.iv.setVisibility(ImageView.VISIBLE);
		} else {
			holder.iv.setVisibility(ImageView.GONE);
		}

		holder.tvMessage.setText(msgList.get(position).getContent());
		holder.tvDate.setText(msgList.get(position).getDateformatted(context));

		// An id that is not a number, or does not fit an int, is logged and the method returns
		// early, leaving the unread marker as the recycled view had it.
		int taskId = -1;
		try {
			taskId = Integer.parseInt(msgList.get(position).getId());
		} catch (NumberFormatException ex) {
			Log.e("SuddenPlus", "NotiListAdapter: getView(): parse taskId: " + ex.toString());
			return convertView;
		}
		holder.unread.setVisibility(DbNotiRead.getVisibility(context, taskId));
		return convertView;
	}

}
