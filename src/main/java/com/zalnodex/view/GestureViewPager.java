package com.zalnodex.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager for pages that handle their own gestures (zoomable photos). A multi-touch gesture
 * ending inside a page can leave the pager with a stale pointer index; such an event is
 * dropped instead of crashing.
 */
public class GestureViewPager extends ViewPager {

	public GestureViewPager(Context context) {
		super(context);
	}

	public GestureViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			return false;
		}
	}
}
