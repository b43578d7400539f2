/*
 * Shows the page given in the "path" extra in a pull-to-refresh WebView with JavaScript and DOM
 * storage turned on, and returns a result when the page reaches a closing URL. Links load inside
 * the same view; pulling down reloads the page, and the refresh indicator stops once loading
 * reaches 100%.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshWebView;

import hk.com.zalnodex.magazine.suddenplus.R;

public class WebDialog extends Activity implements PullToRefreshBase.OnRefreshListener<WebView>{
	private static final String classTag = "WebDialog";
	
	PullToRefreshWebView pwv;
	WebView wv;
	String path;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
	
		path = getIntent().getStringExtra("path");
		// Without a path only a toast is shown; no layout is set and the activity stays open.
		if(path==null){
			Toast.makeText(this, "Unknown error", Toast.LENGTH_SHORT).show();
		}else{
			setContentView(R.layout.activity_fbdialog);
			
			pwv = (PullToRefreshWebView) findViewById(R.id.web_webview);
			pwv.setOnRefreshListener(this);
	
			wv = pwv.getRefreshableView();
			wv.getSettings().setJavaScriptEnabled(true);
			wv.getSettings().setDomStorageEnabled(true);
			wv.setWebViewClient(new MyWebViewClient());
			wv.setWebChromeClient(new MyWebChromeClient());
	
			wv.loadUrl(path);
		}
	}
	
	public class MyWebViewClient extends WebViewClient{
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// A URL containing close_popup ends the dialog and hands that full URL back as the
			// result; postToProfileChecked returns to the starting page.
			if(url.contains("close_popup")){
				// Return the final URL to the caller
				Intent res = new Intent();
				res.putExtra("path", url);
				setResult(RESULT_OK, res);
				
				finish();
			}else if(url.contains("postToProfileChecked")){
				view.loadUrl(path);
			}else{
				view.loadUrl(url);
			}
			// Returning true keeps navigation inside this WebView.
			return true;
		}
	}
	
	public class MyWebChromeClient extends WebChromeClient{
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			if(newProgress==100)
				pwv.onRefreshComplete();
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshBase<WebView> refreshView) {
		wv.reload();
	}
}
