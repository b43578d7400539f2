/*
 * Header bar with a menu button, a title, an optional function icon and an optional action button,
 * all from an inflated layout. Each method looks up its view by id on every call, so after
 * construction the methods can be called in any order. The constructor attaches a BadgeView to the
 * menu button.
 */
package com.zalnodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import hk.com.zalnodex.magazine.suddenplus.R;

public class HeaderView extends RelativeLayout {
	View v;
	BadgeView badge;

	public HeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		v = inflater.inflate(R.layout.view_header, this, true);

		Button btn = (Button) v.findViewById(R.id.header_menu_button);
		badge = new BadgeView(context, btn);
	}

	public void setButtonBg(int resId) {
		Button btn = (Button) v.findViewById(R.id.header_menu_button);
		btn.setBackgroundResource(resId);
	}

	/**
	 * Three overloads take a string resource id, a String or any CharSequence.
	 */
	public void setTitle(int resId) {
		TextView title = (TextView) v.findViewById(R.id.header_title);
		title.setText(resId);
	}

	public void setTitle(String text) {
		TextView title = (TextView) v.findViewById(R.id.header_title);
		title.setText(text);
	}

	public void setTitle(CharSequence text) {
		TextView title = (TextView) v.findViewById(R.id.header_title);
		title.setText(text);
	}

	public void setTitleColor(int color) {
		TextView title = (TextView) v.findViewById(R.id.header_title);
		title.setTextColor(color);
	}

	/**
	 * Returns plain text, since toString drops any styling.
	 */
	public String getTitle() {
		TextView title = (TextView) v.findViewById(R.id.header_title);
		return title.getText().toString();
	}

	/**
	 * Setting an image also shows the icon, and hideFunctionKey removes it from the layout with
	 * GONE.
	 */
	public void setFunctionKey(int resId) {
		ImageView functionKey = (ImageView) v.findViewById(R.id.header_function);
		functionKey.setImageResource(resId);
		functionKey.setVisibility(View.VISIBLE);
	}

	public void hideFunctionKey() {
		ImageView functionKey = (ImageView) v.findViewById(R.id.header_function);
		functionKey.setVisibility(View.GONE);
	}

	/**
	 * Setting the text also makes the action button visible.
	 */
	public void setActionButtonText(String text) {
		Button actionButton = (Button) v.findViewById(R.id.header_action);
		actionButton.setText(text);
		actionButton.setVisibility(View.VISIBLE);
	}

	public void showActionButton() {
		Button actionButton = (Button) v.findViewById(R.id.header_action);
		actionButton.setVisibility(View.VISIBLE);
	}

	public void hideActionButton() {
		Button actionButton = (Button) v.findViewById(R.id.header_action);
		actionButton.setVisibility(View.GONE);
	}

	/**
	 * Always hides the badge and never reads count.
	 */
	public void setMenuButtonBadge(int count) {
		badge.hide();
	}

}
