/*
 * Shows a set of web sections as tabs in a breadcrumb bar above a pull-to-refresh WebView. The
 * "path" intent extra holds a JSON array, and onCreate turns each entry into a Section with a
 * display name, two colors and a URL that already carries account parameters, then loads the first
 * one. Picking a tab loads that section's URL into the same WebView. MyWebViewClient keeps
 * followed links in that WebView and adds the parameters again when a link's host matches any
 * section. MyWebChromeClient handles progress and full-screen custom content, sharing mCallback
 * with onKeyUp and onDestroy.
 */
package com.zalnodex.nextmagazine.hk;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalnodex.unit.Section;
import com.zalnodex.utilities.AccountUtils;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.TrackerUtils;
import com.zalnodex.view.MyBreadcrumbView;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WebPageCustom extends BaseMenuActivity implements
		PullToRefreshBase.OnRefreshListener<WebView> {
	private final static String classTag = "WebPageCustom";
	WebView wv;
	PullToRefreshWebView pwv;

	String path;
	MyBreadcrumbView breadcrumbView;
	/**
	 * Sections in JSON order; tab positions from the breadcrumb index into this list.
	 */
	ArrayList<Section> list = new ArrayList<Section>();
	ProgressBar loadingIndicator;

	FrameLayout customView;
	/**
	 * Set while full-screen content is shown and null otherwise; back-key and destroy handling use
	 * it.
	 */
	WebChromeClient.CustomViewCallback mCallback = null;
	MyWebChromeClient myWebChromeClient;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("path");
		if (path == null) {
			Toast.makeText(this, "Unknown error", Toast.LENGTH_SHORT).show();
		} else {
			// Each entry needs name, bg_color, bg_highlight_color and url. A JSONException stops
			// the loop but keeps the entries already added. A color string that Color.parseColor
			// cannot read throws IllegalArgumentException, which is not caught here.
			try {
				JSONArray jsonArray = new JSONArray(path);
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject itemJSONObject = jsonArray.getJSONObject(i);
					Section tabSection = new Section();
					// One entry name is shown under a fixed replacement label; all others keep
					// their JSON name.
					if("會員".equals(itemJSONObject.getString("name")))
						tabSection.setName("ClubSudden+");
					else
						tabSection.setName(itemJSONObject.getString("name"));
					tabSection.setBg_color(Color.parseColor(itemJSONObject.getString("bg_color")));
					tabSection.setHigh_color(Color.parseColor(itemJSONObject.getString("bg_highlight_color")));
					// The parameters are added once, during parsing, so tab selection and the
					// first load use the stored URL as it is.
					tabSection.setUrl(AccountUtils
							.appendNGSTokenAndIDToURL(this,
									itemJSONObject.getString("url")));
					list.add(tabSection);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			setContentView(R.layout.activity_webpage_my);
			breadcrumbView = (MyBreadcrumbView) findViewById(R.id.breadcrumb);
			// The whole bar takes the first section's colors.
			breadcrumbView.setColor(list.get(0).getBg_color(), list.get(0).getHigh_color());
			breadcrumbView.setSectionList(list);

			breadcrumbView
					.setOnSectionSelectedListener(new MyBreadcrumbView.OnSectionSelectedListener() {
						@Override
						public void onSectionSelected(int position) {
							// Loads the chosen section, then moves the highlight; position must be
							// a valid index into list.
							wv.loadUrl(list.get(position).getUrl());
							breadcrumbView.select(position);
						}
					});

			// Highlights the first tab, matching the first URL loaded at the end of onCreate.
			breadcrumbView.select(0.0F);
			loadingIndicator = (ProgressBar) findViewById(R.id.loadingIndicator);
			pwv = (PullToRefreshWebView) findViewById(R.id.web_webview);
			customView = (FrameLayout) findViewById(R.id.web_customview);
			pwv.setOnRefreshListener(this);

			wv = pwv.getRefreshableView();
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setPluginState(WebSettings.PluginState.ON);
			wv.getSettings().setDomStorageEnabled(true);
			wv.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
			wv.setWebViewClient(new MyWebViewClient());
			wv.setWebChromeClient(myWebChromeClient = new MyWebChromeClient());
			wv.loadUrl(list.get(0).getUrl());
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		if ("著數".equals(headerTitle)) {
			header.setTitle("會員著數");
		}

		// Log GA and NGS
		LoggingUtils.getInstance().logNGS(this, "page_view",
				pageInfo.getId(), 0);

		Tracker t = trackerUtils
				.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);
		t.setScreenName(pageInfo.getMenuName());
		t.send(new HitBuilders.AppViewBuilder().build());
		// Clears the screen name after sending so later hits on the shared tracker do not reuse
		// it.
		t.setScreenName(null);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Pauses the WebView through reflection; every lookup or invocation failure is only logged
		// and never rethrown.
		try {
			Class.forName("android.webkit.WebView")
					.getMethod("onPause", (Class[]) null)
					.invoke(wv, (Object[]) null);
		} catch (ClassNotFoundException cnfe) {
			Log.w("SuddenPlus", classTag + ": onPause() @ " + cnfe.toString());
		} catch (NoSuchMethodException nsme) {
			Log.w("SuddenPlus", classTag + ": onPause() @ " + nsme.toString());
		} catch (InvocationTargetException ite) {
			Log.w("SuddenPlus", classTag + ": onPause() @ " + ite.toString());
		} catch (IllegalAccessException iae) {
			Log.w("SuddenPlus", classTag + ": onPause() @ " + iae.toString());
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The callback is notified first so full-screen content is released before the WebView is
		// destroyed; wv is null when no path was given.
		if (mCallback != null) {
			mCallback.onCustomViewHidden();
		}
		if (wv != null) {
			wv.destroy();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Reapplies the sliding menu width offsets from dimension resources for the new
		// configuration.
		getSlidingView().setMenuWidthOffsetRes(R.dimen.actionbar_menu_width,
				R.dimen.actionbar_home_width);
	}

	/**
	 * Back only closes shown full-screen content here and never steps back through WebView
	 * history; in every other case the default handling runs.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mCallback != null) {
				myWebChromeClient.onHideCustomView();
				return true;
			}
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Shows the spinner; the reload runs in onRefresh(PullToRefreshBase) when the view reports
		// a refresh.
		pwv.setRefreshing();
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		wv.reload();
	}

	/**
	 * A link counts as a section link when its host, ignoring case, equals the host of any section
	 * URL. For example, with sections on hosts a and b, a link to host B matches the second
	 * section and returns true. A host-less URL returns false before the loop, and sections with a
	 * null URL are skipped.
	 */
	private boolean isSectionHost(String url) {
		String host = Uri.parse(url).getHost();
		if (host == null) {
			return false;
		}
		for (Section section : list) {
			String sectionUrl = section.getUrl();
			if (sectionUrl != null
					&& host.equalsIgnoreCase(Uri.parse(sectionUrl).getHost())) {
				return true;
			}
		}
		return false;
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Links on a section host get the account parameters added again, and all others load
			// unchanged. Returning true keeps every navigation inside this WebView and routes it
			// through this method.
			if (isSectionHost(url)) {
				view.loadUrl(AccountUtils.appendNGSTokenAndIDToURL(
						getBaseContext(), url));
			} else {
				view.loadUrl(url);
			}
			return true;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			Log.e("SuddenPlus", classTag + ": onReceivedError @ " + description);
			// Ends the pull-to-refresh spinner on a load error as well as at progress 100.
			pwv.onRefreshComplete();
		}
	}

	public class MyWebChromeClient extends WebChromeClient {
		View cv = null;

		/**
		 * Progress runs from 0 to 100. The first-load indicator hides once progress passes 50, for
		 * example at 51, and at 100 the progress bar hides and the refresh spinner ends.
		 */
		public void onProgressChanged(WebView view, int progress) {
			ProgressBar pb = (ProgressBar) findViewById(R.id.progress_bar);

			pb.setProgress(progress);
			if (progress > 50 && loadingIndicator.getVisibility() == View.VISIBLE) {
				loadingIndicator.setVisibility(View.GONE);
			}

			if (progress == 100) {
				pb.setVisibility(View.GONE);
				pwv.onRefreshComplete();
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Only FrameLayout views are shown. A second request while cv is set is refused
			// through its own callback. The page goes INVISIBLE rather than GONE, so its layout
			// stays in place behind the custom view.
			if (view instanceof FrameLayout) {
				if (cv != null) {
					callback.onCustomViewHidden();
					return;
				}
				cv = view;

				header.setVisibility(View.GONE);
				pwv.setVisibility(View.INVISIBLE);
				customView.addView(cv);
				customView.setVisibility(View.VISIBLE);
				mCallback = callback;
			}
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no custom view is shown, so extra back presses are harmless.
			// Otherwise it reverses onShowCustomView and notifies the callback before clearing
			// both fields.
			if (mCallback == null || cv == null) {
				return;
			}
			customView.removeView(cv);
			customView.setVisibility(View.GONE);

			header.setVisibility(View.VISIBLE);
			pwv.setVisibility(View.VISIBLE);

			mCallback.onCustomViewHidden();
			mCallback = null;
			cv = null;
		}
	}
}
