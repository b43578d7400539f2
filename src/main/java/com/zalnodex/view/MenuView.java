/*
 * Side menu that lists the rows of the MenuParams singleton and remembers the selection and scroll
 * position there. A row click calls OnMenuSelectListener.onSelect, then stores the first visible
 * position, that row's top offset and the clicked index in MenuParams. scrollToYoffset restores
 * the stored position, and the adapter reads the stored selection to highlight rows, so refresh
 * redraws highlights after the selection changes.
 */
package com.zalnodex.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalnodex.config.Enumeration;
import com.zalnodex.data.MenuParams;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.utilities.ImageLoader;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class MenuView extends LinearLayout {
	private static final String classTag = "MenuView";
	Context mContext;
	View v;
	MenuAdapter menuAdapter;
	MenuParams menu;
	ListView menuList;
	OnMenuSelectListener onMenuSelectListener;

	public interface OnMenuSelectListener {
		void onSelect(MenuRow row);
		void onSearch(String url);
	}
	
	public void setOnMenuSelectListener(OnMenuSelectListener onMenuSelectListener) {
		this.onMenuSelectListener = onMenuSelectListener;
	}

	public MenuView(Context context, List<MenuRow> menus) {
		super(context);
		mContext = context;
		menu = MenuParams.getInstance();
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.view_menu, this, true);
		menuList = (ListView) v.findViewById(R.id.menu_list);
		menuAdapter = new MenuAdapter(mContext, menu.getMenuList());
		menuList.setAdapter(menuAdapter);
		// onSelect runs before the selection is stored, so while it runs MenuParams still reports
		// the previous selection.
		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> menuList, View v, int pos,
					long rowId) {
				if (onMenuSelectListener == null)
					return;
			    if (onMenuSelectListener != null) {
			    	onMenuSelectListener.onSelect(menu.getMenuList().get(pos));
			    	menu.setFirstVisiblePosition(menuList.getFirstVisiblePosition());
			    	// This is the top child's offset in pixels, negative when it is partly
			    	// scrolled off. Together with the position, it lets scrollToYoffset restore
			    	// the exact spot.
			    	menu.setFirstViewTop(menuList.getChildAt(0).getTop());
			    	menu.setLastSelected(pos);
				}
			}
		});
	}
	
	/**
	 * Adds the given view to the user area at full width, and each call adds another view.
	 */
	public void setUserView(View v){
		LinearLayout menuUser = (LinearLayout) this.v.findViewById(R.id.menu_user);
		menuUser.addView(v, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public ListView getMenuListView(){
		return (ListView) v.findViewById(R.id.menu_list);
	}

	public void scrollToYoffset() {
		menuList.setSelectionFromTop(menu.getFirstVisiblePosition(),
				menu.getFirstViewTop());
	}
	
	/**
	 * Resets the stored position before applying it, so later restores also go to the top.
	 */
	public void scrollToTop(){
		menu.setFirstVisiblePosition(0);
		menu.setFirstViewTop(0);
		scrollToYoffset();
	}
	
	/**
	 * Rebinding re-reads the last selection, so the highlights follow a changed selection.
	 */
	public void refresh() {
		menuAdapter.notifyDataSetChanged();
	}

	public class MenuAdapter extends BaseAdapter {
		final int MENU_ROW = 0;
		final int MENU_INVISIBLE = 1;

		Context mContext;
		LayoutInflater mInflater;
		List<MenuRow> lists;

		public class ViewHolder {
			TextView title;
			ImageView background;
		}

		public MenuAdapter(Context c, List<MenuRow> data) {
			mContext = c;
			mInflater = LayoutInflater.from(c);
			lists = data;
		}

		/**
		 * Two view types keep empty placeholder views from being recycled into real menu rows, and
		 * the other way round.
		 */
		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			return (lists.get(position).isLeftMenu() ? MENU_ROW : MENU_INVISIBLE);
		}

		@Override
		public int getCount() {
			return lists.size();
		}

		/**
		 * Returns the position, not the MenuRow; the click handler reads rows from MenuParams.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View row, ViewGroup parent) {
			View v = null;
			MenuRow data = lists.get(position);

			// Rows not shown in the left menu get a fresh empty View.
			if (!data.isLeftMenu()) {
				v = new View(mContext);
			} else {

				if (row == null) {
					row = mInflater.inflate(R.layout.view_menu_row, null);
					ViewHolder holder = new ViewHolder();
					holder.title = (TextView) row.findViewById(R.id.menu_title);
					holder.background = (ImageView) row.findViewById(R.id.menu_background);
					row.setTag(holder);
				}
				// The holder caches the title and background views so recycled rows skip
				// findViewById.
				ViewHolder holder = (ViewHolder) row.getTag();
				holder.title.setText(data.getMenuName());
				// With no background URL the image is made INVISIBLE, so it keeps its space.
				if(data.getBgImg().length() >0){
					ImageLoader.getInstance().displayImage(data.getId(), R.drawable.general_preload_news, data.getBgImg(), mContext.getCacheDir(), holder.background);
					holder.background.setVisibility(View.VISIBLE);
				}else{
					holder.background.setVisibility(View.INVISIBLE);
				}
				boolean linkage = false;
				// The Daily row is also highlighted while RealTime or Tomo is the last selection.
				if(data.getId() == Enumeration.MenuId.Daily.toInt() && (menu.getLastSelected().getId() == Enumeration.MenuId.RealTime.toInt()|| menu.getLastSelected().getId() == Enumeration.MenuId.Tomo.toInt())){
					linkage = true;
				}
				// Highlighted rows use the selected colour, list_padding and full alpha of 255.
				// Other rows use black, menu_padding and alpha 100.
				if (menu.isLastSelected(position) || linkage) {
					holder.title.setTextColor(mContext.getResources().getColor(R.color.menu_selected));
					holder.title.setPadding((int)mContext.getResources().getDimension(R.dimen.list_padding), 0, 0, 0);
					holder.background.setAlpha(255);										
				}else{
					holder.title.setTextColor(mContext.getResources().getColor(com.calsario.gigya.gigyalogin.R.color.black00));
					holder.title.setPadding((int)mContext.getResources().getDimension(R.dimen.menu_padding), 0, 0, 0);
					holder.background.setAlpha(100);					
				}
				v = row;
			}
			return v;
		}
	}
}
