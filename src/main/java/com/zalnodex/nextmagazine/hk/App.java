/*
 * Sets up the application process. The constructor points the API layer at its base URL and
 * startup node and sets the app preference key, all before any activity is created. onCreate
 * records the process-wide instance, starts the UAirship push SDK with push enabled, and
 * initialises the pixel tracker.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Application;

import com.zalnodex.api.API;
import com.zalnodex.data.AppParams;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.urbanairship.UAirship;

public class App extends Application{
	
	private static String classTag = "App";
	
	
	public App(){
		super();
		API.setApiBaseURL("https://api.magazine.example/mobile/apiv7/vdomag/");
		API.setApiStartupNode("startup");
		AppParams.setPreference_app("NEXT_MAG");
	}
	
	private static App mInstance;
	
	
	@Override
	public void onCreate() {
		
		super.onCreate();
		
		// getInstance returns null until this assignment has run in onCreate.
		mInstance=this;

		/* Init Urban Airship */
        initUrbanAirship();
        
        /* Init pixel tracker */
        initPixelTracker();
	}

	public static App getInstance()
	{
		return mInstance;
	}


	private void initUrbanAirship() {
		UAirship.takeOff(this, new UAirship.OnReadyCallback() {
            @Override
            public void onAirshipReady(UAirship uAirship) {
                // This runs asynchronously once takeOff finishes, so push may not be enabled yet
                // when onCreate returns.
                uAirship.getPushManager().setPushEnabled(true);
            }
        });
	}
	
	private void initPixelTracker() {
        PixelTrackerHelper.onCreate(this);
	}
	
}
