/*
 * Stores and reads a push channel ID in the private preferences file "NEXT_MAG" under the key
 * "device_token". It also checks Google Play Services availability. When the services are
 * unavailable, the check shows a dialog whose cancel or quit action finishes the activity, and it
 * returns false straight away without waiting for the user.
 */
package com.zalnodex.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

import hk.com.zalnodex.magazine.suddenplus.R;

public final class GcmUtils {
	/**
	 * Request code for the error dialog's resolution activity; results come back with this code.
	 */
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	private static final String classTag = "GcmUtilities";
	
	/***
	 * Set and save the channel id for GCM
	 * @param context
	 * @param channelID
	 */
	public static void setChannelID(Context context, String channelID) {
		
		SharedPreferences pref = context.getSharedPreferences(
				"NEXT_MAG", Context.MODE_PRIVATE);
		 SharedPreferences.Editor editor = pref.edit();
		 editor.putString("device_token", channelID);
		 // commit writes synchronously and returns a success flag, which is ignored here.
		 editor.commit();
	}
	
	/***
	 * Get the channel id for GCM
	 * @param context
	 * @return channel id
	 */
	public static String getChannelID(Context context) {
		String channelID = "";
		
		SharedPreferences pref = context.getSharedPreferences(
				"NEXT_MAG", Context.MODE_PRIVATE);
		// Gives "" when no ID was ever saved.
		channelID = pref.getString("device_token", "");
		
		return channelID;
	}

	/***
	 * Check google play services
	 * @param context
	 * @return whether device support google play service
	 */
	public static boolean checkPlayServices(final Context context) {
		boolean supported = true;
	    int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
	    if (resultCode != ConnectionResult.SUCCESS) {
	        // A recoverable error gets the library dialog that lets the user resolve it;
	        // cancelling that dialog finishes the activity.
	        if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
	                        	                        	
	            // The context must be an Activity, or the cast throws ClassCastException.
	            GooglePlayServicesUtil.getErrorDialog(resultCode, (Activity)context, PLAY_SERVICES_RESOLUTION_REQUEST,
	            		new DialogInterface.OnCancelListener() {
							
							@Override
							public void onCancel(DialogInterface dialog) {
								((Activity)context).finish();
							}
						}).show();
	            
	        } else {
	            // For a non-recoverable error, the only option offered is to quit.
	            AlertDialog.Builder builder = new AlertDialog.Builder(context);
	            builder.setTitle("This device is not support Google Play Services.");
	            
	            builder.setPositiveButton(R.string.button_quit, new DialogInterface.OnClickListener() {					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						((Activity)context).finish();
					}
				});
	            builder.show();
	            Log.i(classTag, "This device is not support Google Play Services.");
	        }
	        // Both branches return false at once, because the dialogs are shown asynchronously.
	        supported = false;
	    }
	    return supported;
	}
	
}
