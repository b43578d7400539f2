package com.zalnodex.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * ListView with a pull-to-refresh header as its one header row, so item positions start at 1.
 * Pulling the list down from the top past the threshold and letting go calls onRefresh; the
 * header then reads "Refreshing..." until onRefreshComplete.
 */
public class RefreshableListView extends ListView {
	private static final String PULL = "Pull down to refresh";
	private static final String RELEASE = "Release to refresh";
	private static final String REFRESHING = "Refreshing...";

	public interface OnListRefreshListener {
		void onRefresh();
	}

	OnListRefreshListener onListRefreshListener;
	TextView header;
	int padding, threshold;
	float startY = -1;
	boolean pulled, refreshing;

	public RefreshableListView(Context context) {
		this(context, null);
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.listViewStyle);
	}

	public RefreshableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float density = getResources().getDisplayMetrics().density;
		padding = (int) (10 * density);
		threshold = (int) (60 * density);

		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setTextColor(Color.GRAY);
		header.setText(PULL);
		header.setPadding(padding, padding, padding, padding);
		// Not selectable, so the header row takes no clicks.
		addHeaderView(header, null, false);
	}

	public void setOnListRefreshListener(OnListRefreshListener onListRefreshListener) {
		this.onListRefreshListener = onListRefreshListener;
	}

	public void onRefreshComplete() {
		refreshing = false;
		header.setText(PULL);
		header.setPadding(padding, padding, padding, padding);
	}

	private boolean atTop() {
		return getFirstVisiblePosition() == 0
				&& (getChildCount() == 0 || getChildAt(0).getTop() >= getListPaddingTop());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (!refreshing) {
			switch (ev.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_DOWN:
				startY = atTop() ? ev.getY() : -1;
				break;
			case MotionEvent.ACTION_MOVE:
				if (startY < 0 && atTop()) {
					startY = ev.getY();
				}
				if (startY >= 0) {
					// The header stretches by half the pull.
					int pull = Math.max(0, (int) (ev.getY() - startY) / 2);
					pulled = pull > threshold;
					header.setText(pulled ? RELEASE : PULL);
					header.setPadding(padding, padding + pull, padding, padding);
				}
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (startY >= 0) {
					startY = -1;
					header.setPadding(padding, padding, padding, padding);
					header.setText(PULL);
					if (pulled && ev.getAction() == MotionEvent.ACTION_UP) {
						refresh();
					}
					pulled = false;
				}
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(ev);
	}

	private void refresh() {
		refreshing = true;
		header.setText(REFRESHING);
		setSelection(0);
		if (onListRefreshListener != null) {
			onListRefreshListener.onRefresh();
		}
	}
}
