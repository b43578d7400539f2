/*
 * Shows a horizontally scrolling row of section titles with an indicator bar under the current
 * one, and reports taps by section index. setSectionList builds one fixed-width title per section
 * and sizes the indicator. select then moves the indicator by a fractional section position and
 * scrolls the row to keep it near the centre. select depends on the sectionWidth and centerPoint
 * that setSectionList sets, so the list has to be supplied first.
 */
package com.zalnodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnodex.unit.Section;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.List;

public class MyBreadcrumbView extends LinearLayout implements View.OnClickListener {
	Context mContext;
	View contentView;
	HorizontalScrollView controller;
	LinearLayout textBox;
	View indicator;
	int sectionPadding, screenWidth, sectionWidth;
	int centerPoint;
	private OnSectionSelectedListener onSectionSelectedListener;

	public MyBreadcrumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		contentView = View.inflate(context, R.layout.view_breadcrumb_custom,
				this);
		controller = (HorizontalScrollView) contentView
				.findViewById(R.id.breadcrumb_controller);
		textBox = (LinearLayout) contentView
				.findViewById(R.id.breadcrumb_textBox);
		indicator = contentView.findViewById(R.id.breadcrumb_indicator);

		DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
		screenWidth = dm.widthPixels;
		// The default section width is half the screen density in pixels; 480 dpi gives 240.
		sectionWidth = dm.densityDpi / 2;
		sectionPadding = (int) (8 * dm.density);
	}

	public void setColor(int bgColor, int indicatorColor) {
		controller.setBackgroundColor(bgColor);
		indicator.setBackgroundColor(indicatorColor);
	}

	public void setSectionList(final List<Section> entry) {
		if (!entry.isEmpty()) {
			// When every section fits with room to spare, each is widened to share the screen:
			// 1080/240 = 4 > 3 sections gives 360 each. The field itself is overwritten, so a
			// later call starts from the widened width.
			if (screenWidth / sectionWidth > entry.size()) {
				sectionWidth = screenWidth / entry.size();
			}
			// centerPoint is the left offset that puts one section in the middle of the screen.
			centerPoint = (screenWidth - sectionWidth) / 2;
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					sectionWidth, LayoutParams.WRAP_CONTENT);

			// A new list replaces the sections shown.
			textBox.removeAllViews();

			for (int i = 0; i < entry.size(); i++) {
				StyledTitilliumWebTextView section = new StyledTitilliumWebTextView(
						mContext);
				section.setText(entry.get(i).getName());
				section.setPadding(0, sectionPadding, 0, sectionPadding);
				section.setGravity(Gravity.CENTER);
				section.setTextSize(15);
				section.setTextColor(getResources().getColor(
						com.calsario.gigya.gigyalogin.R.color.black00));
				// The tag holds the section's index, which onClick hands to the listener.
				section.setTag(Integer.valueOf(i));
				section.setOnClickListener(this);
				textBox.addView(section, params);
			}

			ViewGroup.LayoutParams indicatorParams = indicator.getLayoutParams();
			indicatorParams.width = sectionWidth;
		}
	}

	public void select(float currentPoint) {
		// currentPoint can be fractional; 1.5 with sections 360 wide puts the indicator at 540,
		// halfway between two sections.
		final int indicatorPos = (int) (sectionWidth * currentPoint);
		// The layout must put the indicator in a RelativeLayout, or this cast throws
		// ClassCastException.
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) indicator
				.getLayoutParams();
		params.setMargins(indicatorPos, 0, 0, 0);
		indicator.setLayoutParams(params);

		// The scroll is posted to run later on the UI thread. With the indicator at 540 and
		// centerPoint (1080-360)/2 = 180, the row scrolls to 360; positions left of centerPoint
		// scroll back to 0.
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
			onSectionSelectedListener.onSectionSelected((Integer) v.getTag());
		}
	}

	public void setOnSectionSelectedListener(OnSectionSelectedListener listener) {
		onSectionSelectedListener = listener;
	}

	public interface OnSectionSelectedListener {
		public void onSectionSelected(int selectedIndex);
	}

};
