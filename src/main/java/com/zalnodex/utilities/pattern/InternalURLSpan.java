package com.zalnodex.utilities.pattern;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

import com.zalnodex.nextmagazine.hk.WebDialog;

/**
 * A link in article text that opens its URL inside the app, in the web dialog. It is a
 * ClickableSpan rather than a URLSpan, so Linkify leaves it in place.
 */
public class InternalURLSpan extends ClickableSpan {
	String url;

	public InternalURLSpan(String url) {
		this.url = url;
	}

	@Override
	public void onClick(View widget) {
		Intent intent = new Intent(widget.getContext(), WebDialog.class);
		intent.putExtra("path", url);
		widget.getContext().startActivity(intent);
	}
}
