package com.zalnodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Adds nothing to ImageView; the ImageLoader sets its bitmap.
 */
public class BitmapView extends ImageView {

	public BitmapView(Context context) {
		this(context, null);
	}

	public BitmapView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BitmapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
