package com.zalnodex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * The ViewPager that the layouts use for the section and photo pagers.
 */
public class GestureViewPager extends ViewPager {

	public GestureViewPager(Context context) {
		super(context);
	}

	public GestureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
