/*
 * Horizontal strip of section tabs with a sliding indicator. init sizes each tab to a fifth of the
 * screen width. setSectionList widens the tabs when there are fewer than five and builds them.
 * select moves the indicator and scrolls the strip to keep it near the centre. Tab clicks report
 * the tab's index through OnSectionSelectedListener.
 */
package com.zalnodex.view;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnodex.unit.Section;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class BreadcrumbView extends LinearLayout implements
		OnClickListener {

	Context mContext;
	View v;
	HorizontalScrollView controller;
	LinearLayout textBox;
	View indicator;

	int sectionWidth;
	int screenWidth;
	int sectionPadding;
	private OnSectionSelectedListener onSectionSelectedListener;
	int centerPoint;

	public BreadcrumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		v = View.inflate(context, R.layout.view_breadcrumb, this);

		controller = (HorizontalScrollView) v
				.findViewById(R.id.breadcrumb_controller);
		textBox = (LinearLayout) v.findViewById(R.id.breadcrumb_textBox);
		indicator = v.findViewById(R.id.breadcrumb_indicator);
		init(context.getResources().getConfiguration().orientation);
	}

	/**
	 * Outside portrait, heightPixels is taken as the width. sectionWidth starts at one fifth, so
	 * 1080 pixels gives 216.
	 */
	public void init(int orientation) {
		DisplayMetrics metrics = mContext.getResources().getDisplayMetrics();

		if (orientation == Configuration.ORIENTATION_PORTRAIT) {
			screenWidth = metrics.widthPixels;
		} else {
			screenWidth = metrics.heightPixels;
		}
		sectionPadding = (int) (8 * metrics.density);
		sectionWidth = screenWidth / 5;
	}

	public void setColor(int backgroundColor, int highlightColor){
		controller.setBackgroundColor(backgroundColor);
		indicator.setBackgroundColor(highlightColor);
	}
	
	public void setSectionList(List<Section> sectionList) {
		// An empty list adds nothing and leaves the sizes unchanged. When there are fewer tabs
		// than fit, the tabs widen to share the whole width: 1080 / 216 fits 5, so 3 sections get
		// 360 each.
		if (!sectionList.isEmpty()) {
			if (screenWidth / sectionWidth > sectionList.size()) {
				sectionWidth = screenWidth / sectionList.size();
			}
			// centerPoint is the indicator offset at which a tab sits in the middle of the screen:
			// (1080 - 360) / 2 = 360.
			centerPoint = (screenWidth - sectionWidth) / 2;
			LinearLayout.LayoutParams paramTv = new LinearLayout.LayoutParams(
					sectionWidth, LayoutParams.WRAP_CONTENT);
			for (int i = 0; i < sectionList.size(); i++) {
				StyledTitilliumWebTextView tv = (StyledTitilliumWebTextView) LayoutInflater
						.from(mContext).inflate(R.layout.style_title_textview,
								null);
				tv.setText(sectionList.get(i).getName());
				tv.setGravity(Gravity.CENTER_HORIZONTAL
						| Gravity.CENTER_VERTICAL);
				tv.setTextColor(getResources().getColor(com.calsario.gigya.gigyalogin.R.color.black00));
				// The tab's index is stored as its tag and handed to the listener by onClick.
				tv.setTag(i);
				tv.setOnClickListener(this);
				textBox.addView(tv, paramTv);
			}

			ViewGroup.LayoutParams paramIndicator = indicator
					.getLayoutParams();
			paramIndicator.width = sectionWidth;
		}
	}

	/**
	 * shiftXpercentage is measured in tab widths, so 2.5 puts the indicator halfway between the
	 * third and fourth tabs. The cast requires the indicator to sit in a RelativeLayout.
	 */
	public void select(float shiftXpercentage) {
		final int indicatorPos = (int) (sectionWidth * shiftXpercentage);

		RelativeLayout.LayoutParams paramIndicator = (RelativeLayout.LayoutParams) indicator
				.getLayoutParams();
		paramIndicator.setMargins(indicatorPos, 0, 0, 0);
		indicator.setLayoutParams(paramIndicator);

		// Scrolling is posted to run later on the UI thread. With tabs of 216 and a centerPoint of
		// 432, a shift of 3 gives position 648 and scrolls to 216. Positions up to the centre
		// scroll to 0.
		controller.post(new Runnable() {
			@Override
			public void run() {
				if (indicatorPos > centerPoint) {
					controller.scrollTo(indicatorPos - centerPoint, 0);
				} else {
					controller.scrollTo(0, 0);
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (onSectionSelectedListener != null) {
			onSectionSelectedListener.onSectionSelected(
					(Integer) v.getTag());
		}
	};

	public void setOnSectionSelectedListener(OnSectionSelectedListener onSectionSelectedListener) {
		this.onSectionSelectedListener = onSectionSelectedListener;
	}

	public interface OnSectionSelectedListener {
		public void onSectionSelected(int position);
	}
}
