/*
 * Shows the splash ad view that AdUtils last stored, centred on black, with a close button in the
 * top-right corner. If no ad is stored, the activity finishes at once. Closing tells AdUtils to
 * close the splash ad. When launched as the index ad, closing also starts the first menu page and
 * forwards any data URI from the launching intent. Releasing the back key is consumed.
 */
package com.zalnodex.nextmagazine.hk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.data.MenuParams;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.utilities.ActivityStackManager;

import hk.com.zalnodex.magazine.suddenplus.R;

public class InterstitialAd extends Activity implements View.OnClickListener{
	private static final String classTag = "InterstitialAd";
	
	/**
	 * Set from the "index_ad" extra; only when it is true does closing start the app.
	 */
	boolean indexAd;
	PublisherAdView adView;
	@SuppressLint("NewApi")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		indexAd = getIntent().getBooleanExtra("index_ad", false);
		adView = AdUtils.getInstance().getLastSplashAd();
		if(adView==null){
			finish();
		}
		else{
			// The stored reference is cleared, so the same ad view is not picked up again.
			AdUtils.getInstance().setLastSplashAd(null);
			DisplayMetrics displaymetrics = new DisplayMetrics();
		    getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB){
			    // Scales the ad to the screen width, measured against 320 dp. For example, 1080 px
			    // at density 3 gives 1080/320/3 = 1.125.
			    float scale = displaymetrics.widthPixels/320.0f/displaymetrics.density;
			    adView.setScaleX(scale);
			    adView.setScaleY(scale);
			}
			
			RelativeLayout rl = new RelativeLayout(this);
			rl.setBackgroundColor(Color.BLACK);
			RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			adParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			rl.addView(adView, adParams);
			
			ImageView cross = new ImageView(this);
			cross.setImageResource(R.drawable.general_close);
			cross.setPadding(5, 5, 5, 5);
			cross.setOnClickListener(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			rl.addView(cross, params);
			setContentView(rl);
		}
	}

	@Override
	public void onClick(View v) {
		// Closing hides both views and clears fullscreen before possibly starting the app and
		// finishing.
		AdUtils.getInstance().closeSplashAdView();
		v.setVisibility(View.GONE);
		adView.setVisibility(View.GONE);
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if(indexAd) startApp();
		finish();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) return true;
        else return super.onKeyUp(keyCode, event);
	}
	
	public void startApp(){
		SharedPreferences preference = getSharedPreferences(AppParams.getPreference_app(), 0);
		MenuRow menuRow = MenuParams.getInstance().getFirstPage();			
		
		// "firstLaunch2" defaults to true, is passed to the first page's intent, and is then
		// stored as false below.
		Intent intent = menuRow.toIntent(this,preference.getBoolean("firstLaunch2", true));
		if(intent != null){
			intent.putExtra("animation_delay", 1000);
			startActivity(intent);
			overridePendingTransition(R.anim.none, R.anim.none);
			// ActivityStackManager.clear() runs only after the first page has been started.
			ActivityStackManager.getInstance().clear();
		}
		
		preference.edit().putBoolean("firstLaunch2", false).commit();
		
		// A data URI on the launching intent is forwarded to UrlSchemeActivity after the first
		// page starts.
		if(getIntent().getData()!=null){
			Intent i = new Intent(this, UrlSchemeActivity.class);
			i.setData(getIntent().getData());
	        startActivity(i);
		}
	}
	

}
