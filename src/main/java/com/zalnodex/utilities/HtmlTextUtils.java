package com.zalnodex.utilities;

import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.URLSpan;
import android.text.util.Linkify;

import com.zalnodex.utilities.pattern.HyperLink;
import com.zalnodex.utilities.pattern.InternalURLSpan;

import java.util.ArrayList;
import java.util.List;

/***
 * HTML text helper: plain text for titles and captions, clickable links for article bodies.
 *
 */
public class HtmlTextUtils {

	/***
	 * Tags are dropped and entities decoded, e.g. "A &amp; B<br>" gives "A & B". Leading and
	 * trailing white space is trimmed. null gives "", so the result is never null.
	 * @param html
	 * @return
	 */
	public static String parseHtml(String html) {
		if (html == null) {
			return "";
		}
		return Html.fromHtml(html).toString().trim();
	}

	/***
	 * Like parseHtml, but keeps the text as spans: anchors of the HTML and web addresses in the
	 * text become InternalURLSpans. Those are not URLSpans, so a TextView's auto-link pass keeps
	 * them.
	 * @param html
	 * @return
	 */
	public static CharSequence parseLink(String html) {
		if (html == null) {
			return "";
		}
		SpannableStringBuilder text = new SpannableStringBuilder(Html.fromHtml(html));
		// drop the trailing line breaks of the last paragraph
		while (text.length() > 0 && Character.isWhitespace(text.charAt(text.length() - 1))) {
			text.delete(text.length() - 1, text.length());
		}

		List<HyperLink> links = new ArrayList<HyperLink>();
		collectLinks(text, links);
		Linkify.addLinks(text, Linkify.WEB_URLS);
		collectLinks(text, links);

		for (HyperLink link : links) {
			text.setSpan(link.span, link.start, link.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return text;
	}

	/**
	 * Moves each URLSpan of text into links, unless it overlaps a link already there.
	 */
	private static void collectLinks(SpannableStringBuilder text, List<HyperLink> links) {
		for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
			HyperLink link = new HyperLink();
			link.start = text.getSpanStart(span);
			link.end = text.getSpanEnd(span);
			link.textSpan = text.subSequence(link.start, link.end);
			link.span = new InternalURLSpan(span.getURL());
			text.removeSpan(span);

			boolean overlaps = false;
			for (HyperLink other : links) {
				if (link.start < other.end && other.start < link.end) {
					overlaps = true;
				}
			}
			if (!overlaps) {
				links.add(link);
			}
		}
	}
}
