/*
 * Provides a base activity that wires every subclass into shared services. onCreate installs a
 * process-wide crash reporter, applies the image base URL, captures display metrics and registers
 * the activity with ActivityStackManager. The start/stop and resume/pause callbacks report the
 * activity to logging, Google Analytics, the UAirship analytics and the stack manager in matching
 * pairs. On low memory it reports the event and prunes cache files older than the news-list TTL.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.zalnodex.data.AppParams;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.ImageLoader;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.TrackerUtils;
import com.urbanairship.analytics.Analytics;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class BaseActivity extends Activity {
	
	private static final String classTag = "BaseActivity";
	
	/**
	 * The tracker is static, so the activity created most recently sets the instance that every
	 * activity and the crash handler use.
	 */
	static TrackerUtils trackerUtils;
	static Context mContext;
	protected AppParams appParams;
	protected DisplayMetrics metrics;
	
	/**
	 * Holds the epoch-millisecond time of the last back press that toggled the menu;
	 * BaseMenuActivity reads it to detect a second press. At 0, the first press is treated as not
	 * recent.
	 */
	long requestQuit = 0l;
	
	boolean onTop = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		trackerUtils = TrackerUtils.getInstance(this);
		
		// This replaces the default handler for every thread on each onCreate. A crash is sent as
		// a fatal exception hit tagged with the device ANDROID_ID, and then the process exits with
		// status 2.
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				ex.printStackTrace();
				trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
				.send(new HitBuilders.ExceptionBuilder()
				.setDescription("UnCaughtException "+Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID))
				.setFatal(true)
				.build());
				System.exit(2);
			}
		});
		appParams = AppParams.getInstance();
		
		// This runs before subclasses continue their onCreate, so ImageLoader already has its base
		// URL when their views load images.
		ImageLoader.setImgBaseURL(appParams.getImgBaseUrl(this));
		metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// This registration is paired with the remove in onDestroy; the stack's contents drive the
		// back-press logic in BaseMenuActivity.
		ActivityStackManager.getInstance().insert(this);
		
		mContext = this;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		LoggingUtils.getInstance().logNGS(this, "app_resume");
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		Analytics.activityStarted(this);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		onTop = true;
		ActivityStackManager.getInstance().activityOnEnterForeground(this);
	}
	
	@Override
	public void onPause() {
		// The stack manager is told the activity is leaving the foreground before super.onPause,
		// and onTop is cleared with it.
		ActivityStackManager.getInstance().activityOnEnterBackground(this);
		onTop = false;
		super.onPause();
	}
	
	@Override
	public void onStop() {
		super.onStop();
		
		LoggingUtils.getInstance().logNGS(this, "app_pause");
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		Analytics.activityStopped(this);
	}
	
	@Override
	public void onDestroy() {
		ActivityStackManager.getInstance().remove(this);
		super.onDestroy();
	}

	@Override
	public void onLowMemory() {
		System.gc();
		Log.w("SuddenPlus", "onLowMemory, clear cache");
		
		trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER)
		  .send(new HitBuilders.EventBuilder()
		  .setCategory("Operation")
		  .setAction("Low Memory")
		  .setLabel(this.getClass().getSimpleName())
		  .setValue(0l)
		  .build());
		
		// The cutoff is now minus the TTL. For example, with a TTL of 3,600,000 ms at time T, any
		// cache file last modified before T minus one hour is deleted.
		long deleteBaseline = new Date().getTime()-appParams.getNewsListTTL(this, "onLowMemory");
		
		for(File f : this.getCacheDir().listFiles()){
			if(f.lastModified()<deleteBaseline){
				f.delete();
			}
		}
		
		File noMedia;
		try {
			// The .nomedia marker may have been deleted by the loop above, so it is recreated;
			// createNewFile does nothing if the file still exists.
			noMedia = new File(this.getCacheDir(), ".nomedia");
			noMedia.createNewFile();
		} catch (IOException e) {
			Log.e("SuddenPlus", classTag+": create noMedia fail @ "+e.toString());
		}
	}
}
