/*
 * Shows one web page, given as the "path" intent extra, in a pull-to-refresh WebView inside the
 * app's sliding-menu screen. onCreate builds the view and loads the page after AccountUtils adds
 * account parameters to its URL. MyWebViewClient keeps every followed link in the same WebView and
 * adds those parameters again for links on the page's own host. MyWebChromeClient drives the
 * progress bars and swaps the page for full-screen custom content, keeping that content's callback
 * in mCallback, which onKeyUp and onDestroy read. The lifecycle methods log page views and attach
 * the GSWebBridge to the WebView, or pause it and detach the bridge.
 */
package com.zalnodex.nextmagazine.hk;

import android.annotation.SuppressLint;
import android.content.res.Configuration;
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

import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSWebBridge;
import com.gigya.socialize.android.event.GSWebBridgeListener;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;
import com.zalnodex.utilities.AccountUtils;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.zalnodex.utilities.TrackerUtils;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.lang.reflect.InvocationTargetException;

public class WebPage extends BaseMenuActivity implements
		PullToRefreshBase.OnRefreshListener<WebView> {
	private final static String classTag = "WebPage";
	WebView wv;
	PullToRefreshWebView pwv;

	/**
	 * Raw URL from the intent, also the reference host for isPageHost.
	 */
	String path;
	ProgressBar loadingIndicator;

	FrameLayout customView;
	/**
	 * Non-null only while a custom view is shown; MyWebChromeClient sets and clears it.
	 */
	WebChromeClient.CustomViewCallback mCallback = null;
	MyWebChromeClient myWebChromeClient;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		path = getIntent().getStringExtra("path");
		// Without a path no layout is set and wv stays null, which onPause and onDestroy check
		// for.
		if (path == null) {
			Toast.makeText(this, "Unknown error", Toast.LENGTH_SHORT).show();
		} else {
			setContentView(R.layout.activity_webpage);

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

			wv.loadUrl(AccountUtils.appendNGSTokenAndIDToURL(getBaseContext(), path));
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// Replaces one specific header title with a fixed longer one before logging.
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
		// Clears the screen name after the hit so later hits on the shared global tracker do not
		// inherit it.
		t.setScreenName(null);

		PixelTrackerHelper.logMenu(pageInfo, 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		GSWebBridge.attach(wv, new GSWebBridgeListener(){
			@Override
			public void onPluginEvent(WebView view, GSObject eventObj,
					String methodName) {
				Log.d("TAG", "GSWebBridge Event");
			}	
			});
	}

	@Override
	public void onPause() {
		super.onPause();
		if (wv == null)
			return;
		// Pauses the WebView through reflection; any lookup or call failure is only logged, so the
		// bridge detach below still runs.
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

		// Pairs with the attach in onResume, so the bridge is bound to the WebView only between
		// resume and pause.
		GSWebBridge.detach(wv);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Notifies the custom view callback first so full-screen content is released before the
		// WebView is destroyed.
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
		// Reapplies the sliding menu width offsets from dimension resources, which may resolve
		// differently in the new configuration.
		getSlidingView().setMenuWidthOffsetRes(R.dimen.actionbar_menu_width,
				R.dimen.actionbar_home_width);
	}

	/**
	 * Back is handled here only when the WebView has history: it closes a shown custom view if
	 * there is one, otherwise steps back one page. Every other case falls to the default handling,
	 * and returning true marks the key as consumed.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (wv.canGoBack()) {
				if (mCallback != null) {
					myWebChromeClient.onHideCustomView();
				} else {
					wv.goBack();
				}
			} else {
				return super.onKeyUp(keyCode, event);
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}

	@Override
	public void onRefresh() {
		super.onRefresh();
		// Shows the pull-to-refresh spinner; the reload itself happens in
		// onRefresh(PullToRefreshBase) when the view reports a refresh.
		pwv.setRefreshing();
	}

	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		wv.reload();
	}

	/**
	 * True when the host of url equals the host of path, ignoring letter case. A URL with no host,
	 * such as a relative one, parses to a null host and gives false, as does a null path.
	 */
	private boolean isPageHost(String url) {
		String host = Uri.parse(url).getHost();
		String pageHost = path == null ? null : Uri.parse(path).getHost();
		return host != null && host.equalsIgnoreCase(pageHost);
	}

	public class MyWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Same-host links get the account parameters added again, and others load unchanged.
			// Returning true stops the WebView from navigating on its own, so every link comes
			// through this method.
			if (isPageHost(url)) {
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
		 * example at 51, and at 100 the progress bar hides and any pull-to-refresh spinner ends.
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
			// Only FrameLayout views are shown. A second request while cv is set is refused at
			// once through its own callback. The page is made INVISIBLE rather than GONE, so its
			// layout stays in place under the custom view.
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
			// Returns quietly when nothing is shown, so repeated calls do nothing. Otherwise it
			// undoes onShowCustomView and notifies the callback before clearing both fields.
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
