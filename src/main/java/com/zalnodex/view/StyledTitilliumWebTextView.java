package com.zalnodex.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * Adds nothing to TextView; the one-argument constructor passes null attributes.
 */
public class StyledTitilliumWebTextView extends TextView {

	public StyledTitilliumWebTextView(Context context) {
		this(context, null);
	}

	public StyledTitilliumWebTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
