/*
 * A TextView subclass whose constructors only forward to TextView.
 */
package com.zalnodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class StyledDejaVuSansTextView extends TextView {

	public StyledDejaVuSansTextView(Context context) {
		this(context, null);
	}

	public StyledDejaVuSansTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
