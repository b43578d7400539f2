/*
 * Lists the names of sub-sections for a menu, built from a filtered copy of the given list with ad
 * entries left out. Positions, getItem and getSubSectionList all refer to that filtered copy, not
 * to the list passed in.
 */
package com.zalnodex.nextmagazine.hk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zalnodex.unit.SubSection;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.ArrayList;
import java.util.List;

public class SectionMenuListAdapter extends BaseAdapter
{
	Context mContext;
	LayoutInflater mInflater;
	List<SubSection> list;

	public SectionMenuListAdapter(Context c, List<SubSection> subSectionList)
	{
		super();
		mContext = c;
		mInflater = LayoutInflater.from(c);
		// A new list, so later changes to the caller's list do not show here.
		list = new ArrayList<SubSection>();

		for (int i = 0; i < subSectionList.size(); i++) {
			if (!subSectionList.get(i).isAd()) {
				list.add(subSectionList.get(i));
			}
		}
	}

	@Override
	public int getCount()
	{
		return list.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Out-of-range positions give null instead of throwing.
		if (position >= 0 && position < list.size()) return list.get(position);
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	public List<SubSection> getSubSectionList()
	{
		return list;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		SubSection section = list.get(position);
		// retrieve childView
		if (convertView == null || convertView.getTag() == null) {
			convertView = mInflater.inflate(R.layout.view_menu_list_section, null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.section_name);
			// save childView
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// set data which is in childView
		holder.title.setText(section.getName());
		return convertView;
	}

	public class ViewHolder
	{
		TextView title;
	}
}
