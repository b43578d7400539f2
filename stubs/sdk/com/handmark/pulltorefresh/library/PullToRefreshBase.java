package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the pull-to-refresh library's base view (com.handmark.pulltorefresh.library): a
 * vertical LinearLayout holding a progress bar, shown while refreshing, above the wrapped view.
 * Children given in a layout go into the wrapped view. A downward pull while the wrapped view is
 * scrolled to its top, or setRefreshing(), starts a refresh and calls the listener.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T refreshableView;
	private final ProgressBar indicator;
	private final float pullDistance;
	private OnRefreshListener<T> listener;
	private boolean refreshing;
	/** Where a touch that may become a pull went down, or NaN. */
	private float downY = Float.NaN;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// Nothing moves while pulling in this stub, while the library drags a header into view as
		// the finger moves.
		pullDistance = 60 * context.getResources().getDisplayMetrics().density;

		indicator = new ProgressBar(context);
		indicator.setVisibility(GONE);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL;
		super.addView(indicator, -1, lp);

		refreshableView = createRefreshableView(context, attrs);
		super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public final T getRefreshableView() {
		return refreshableView;
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// Both wrapped views (ScrollView, WebView) are ViewGroups.
		((ViewGroup) refreshableView).addView(child, index, params);
	}

	public final void setOnRefreshListener(OnRefreshListener<T> listener) {
		this.listener = listener;
	}

	public final void setRefreshing() {
		if (refreshing) {
			return;
		}
		refreshing = true;
		indicator.setVisibility(VISIBLE);
		if (listener != null) {
			listener.onRefresh(this);
		}
	}

	public final void onRefreshComplete() {
		refreshing = false;
		indicator.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = !refreshing && refreshableView.getScrollY() == 0 ? ev.getY() : Float.NaN;
			return false;
		case MotionEvent.ACTION_MOVE:
			// Take the gesture over once it moves clearly downward.
			return ev.getY() - downY > pullDistance / 4;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			onInterceptTouchEvent(ev);
			break;
		case MotionEvent.ACTION_UP:
			if (ev.getY() - downY > pullDistance) {
				setRefreshing();
			}
			downY = Float.NaN;
			break;
		case MotionEvent.ACTION_CANCEL:
			downY = Float.NaN;
			break;
		}
		return !Float.isNaN(downY) || ev.getAction() == MotionEvent.ACTION_UP;
	}
}
