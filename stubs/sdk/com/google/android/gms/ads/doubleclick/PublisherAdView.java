// Stand-in for Google Play services ads (PublisherAdView): no ad server; a loaded "ad" is a plain
// solid block of the first ad size, and the answer comes through the AdListener on the main thread.
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends FrameLayout {

	/** Error code passed to onAdFailedToLoad when the view has no ad unit id or no size. */
	public static final int ERROR_INVALID_REQUEST = 1;

	private static final int PLACEHOLDER_COLOR = Color.rgb(0x9e, 0x9e, 0x9e);

	private String adUnitId;
	private AdSize[] adSizes;
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	public PublisherAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void setAdSizes(AdSize... adSizes) {
		this.adSizes = adSizes;
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	/**
	 * The request is ignored, and a view with an ad unit id and a size never fails, unlike Play
	 * services, which can report a network error or no fill.
	 */
	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (adUnitId == null || adUnitId.length() == 0 || adSizes == null
						|| adSizes.length == 0) {
					if (adListener != null)
						adListener.onAdFailedToLoad(ERROR_INVALID_REQUEST);
					return;
				}
				float density = getResources().getDisplayMetrics().density;
				setBackgroundColor(PLACEHOLDER_COLOR);
				setMinimumWidth((int) (adSizes[0].getWidth() * density));
				setMinimumHeight((int) (adSizes[0].getHeight() * density));
				requestLayout();
				if (adListener != null)
					adListener.onAdLoaded();
			}
		});
	}
}
