/*
 * Settings screen that toggles three boolean preferences, shows version and ad-contact details,
 * and offers cache clearing, tutorial, terms and ad-contact actions. Each toggle reads its key
 * with a default of true, stores the negated value with commit and redraws the check drawable at
 * the right of its row. updateUI draws the stored checked states shortly after onCreate. The gcm
 * toggle also passes the new value to the push SDK and runs only while a network connection is
 * active. A tap counter on the version row opens a dialog of device and package details.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.zalnodex.data.AppParams;
import com.zalnodex.db.DbNews;
import com.zalnodex.db.DbNewsRead;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.urbanairship.UAirship;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

public class SettingPage extends BaseMenuActivity {

	private static final String classTag = "SettingPage";
	
	SharedPreferences preferences;
	TextView gcmView;
	TextView autoNextTomoView;
	TextView autoLandscapeView;
	List<Integer> list;

	/**
	 * Countdown for the version row: it opens the details dialog on the seventh tap and on every
	 * tap after it.
	 */
	int click = 5;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);

		// All three toggles and updateUI read and write this one private preferences file.
		preferences = getSharedPreferences(AppParams.getPreference_app(), Context.MODE_PRIVATE);
		gcmView = (TextView) findViewById(R.id.settings_gcm);
		autoNextTomoView = (TextView) findViewById(R.id.settings_autonexttomo);
		autoLandscapeView = (TextView) findViewById(R.id.settings_autolandscape);
		
		TextView adPhone = (TextView) findViewById(R.id.settings_ad_phone);
		TextView adEmail = (TextView) findViewById(R.id.settings_ad_email);
		adPhone.setText(getString(R.string.settings_ad_phone).replace("_value_", appParams.getAdQueryContact(this)));
		adEmail.setText(getString(R.string.settings_ad_email).replace("_value_", appParams.getAdQueryEmail(this)));

		try {
			TextView verName = (TextView) findViewById(R.id.settings_version_name);
			// A lookup of the app's own package; the failure case is only logged, and the label
			// keeps its layout text.
			verName.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("SuddenPlus", classTag, e);
		}

		TextView settingVersTxv = (TextView) findViewById(R.id.settings_version);
		settingVersTxv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// device info opens only after repeated taps
				if (click-- < 0) {
					onVersion(v);
				}
			}
		});

		// Posted with a 100 ms delay, so the check marks are drawn on the main thread after
		// onCreate returns.
		updateUI.sendEmptyMessageDelayed(0, 100);
		
		LoggingUtils.getInstance().logNGS(this, "page_view", pageInfo.getId(), 0);
	}

	public void onGcm(View v) {
        ConnectivityManager cm =
                (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network nothing is toggled or stored; only the error dialog is shown.
        if (net != null && net.isConnected()) {//check connection first
        	// The default of true means the first tap on a fresh install stores false.
        	boolean gcm = !preferences.getBoolean("gcm", true);
        	preferences.edit().putBoolean("gcm", gcm).commit();
        	int checkbox = gcm ? R.drawable.settings_checked : R.drawable.settings_check;
        	gcmView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_gcm, 0, checkbox, 0);
        	try {
        		// The preference is already committed, so if the push SDK call throws, the stored
        		// value and the check mark still change.
        		UAirship.shared().getPushManager().setUserNotificationsEnabled(gcm);
        	}
			catch (Exception ex){
				ex.printStackTrace();
			}
        	
        	// Shown after every toggle, whether it switched on or off.
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.settings_gcm);
        	builder.setMessage(R.string.settings_gcm_request_sent);
        	builder.setPositiveButton(R.string.button_confirm, null);
        	builder.create().show();
        }
        else{
        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
        	builder.setTitle(R.string.error_general);
        	builder.setMessage(R.string.error_network_unavailable);
        	builder.setPositiveButton(R.string.button_confirm, null);
        	builder.create().show();
        }
	}
	
	@Override
	public void onResume(){
		super.onResume();
		PixelTrackerHelper.logMenu(pageInfo, 0);
	}
	
	public void onAutoNextVideo(View v) {
		// Same pattern as onGcm without the network check: negate with a default of true, commit,
		// then redraw the check.
		boolean autoNextTomo = !preferences.getBoolean("autoNextTomo", true);
		preferences.edit().putBoolean("autoNextTomo", autoNextTomo).commit();
		
		int checkbox = autoNextTomo ? R.drawable.settings_checked : R.drawable.settings_check;
		autoNextTomoView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_autonexttomo, 0, checkbox, 0);
	}
	
	public void onAutoLandscape(View v) {
		boolean autoLandscape = !preferences.getBoolean("autoLandscape", true);
		preferences.edit().putBoolean("autoLandscape", autoLandscape).commit();
		
		int checkbox = autoLandscape ? R.drawable.settings_checked : R.drawable.settings_check;
		autoLandscapeView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.settings_orientation, 0, checkbox, 0);
	}

	public void onVersion(View v) {
		try {
			// Any exception during the lookups or while building the text is printed, and no
			// dialog is shown.
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			DisplayMetrics displayMgr = getResources().getDisplayMetrics();
			TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.settings_version);
			builder.setMessage(
					"Manufacturer: " + Build.MANUFACTURER + "\n"
							+ "Model: " + Build.MODEL + "\n"
							+ "Product: " + Build.PRODUCT + "\n"
							+ "-----------------------------\n"
							+ "Resolution: " + displayMgr.widthPixels + " x "
							+ displayMgr.heightPixels + "\n"
							+ "DPI Scale: " + displayMgr.densityDpi + "\n"
							+ "-----------------------------\n"
							+ "Package Name: " + pkgInfo.packageName + "\n"
							+ "Version Name: " + pkgInfo.versionName + "\n"
							+ "Version Code: " + pkgInfo.versionCode + "\n"
							+ "First Install: "+ new Date(pkgInfo.firstInstallTime).toString() + "\n"
							+ "Last Update: "+ new Date(pkgInfo.lastUpdateTime).toString() + "\n"
							+ "-----------------------------\n"
							+ "Android ID: "+ Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + "\n"
							+ "Device ID: " + telMgr.getDeviceId()+ "\n"
							+ "SIM Operator: " + telMgr.getSimOperatorName()+ "\n"
							+ "SIM Country: " + telMgr.getSimCountryIso()+ "\n"
							+ "Network Country: " + telMgr.getNetworkCountryIso());
			builder.create().show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empties both news tables, then deletes each entry directly under the cache directory.
	 */
	public void onClearCache(View v) {
		//clear app contents
		//tables
		DbNews.clearNews(this);
		DbNewsRead.clear(this);
		
		//files
		File cacheFile = getCacheDir();
		File[] fileList = cacheFile.listFiles();
		
		//clear all cache and calculate file size (for info only)
	    long size = 0;
		for (File f : fileList) {
			// Lengths are summed before deleting, so the toast reports what was removed, for
			// example 5,242,880 bytes shows as ": 5.00MB".
			size += f.length();
			f.delete();
		}
		
		Toast.makeText(this,
				getString(R.string.settings_cache)
				+ String.format(": %.2fMB", (double) size / (1024 * 1024)),
				Toast.LENGTH_SHORT).show();
		
		//create new media blocker
		try {
		    // The loop deletes the .nomedia marker along with everything else, so it is created
		    // again in the emptied cache directory.
		    File f = new File(getCacheDir(), ".nomedia");
		    f.createNewFile();
		} catch (IOException e) {
		    Log.e("SuddenPlus", classTag + ": create noMedia fail @ " + e.toString());
		}
	}

	public void onTutorial(View v) {
		Intent intent = new Intent(SettingPage.this, Tutorial.class);
		intent.putExtra("tutorial", true);
		startActivity(intent);
	}

	public void onTC(View v) {
		// WebDialog receives the terms URL in the "path" extra.
		Intent intent = new Intent(SettingPage.this, WebDialog.class);
		intent.putExtra("path", appParams.getTnCUrl(this));
		startActivity(intent);
	}
	
	public void onAdCall(View v){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.settings_ad) + ": " + appParams.getAdQueryContact(this));
		builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// The number is read again when confirm is tapped, not taken from the dialog
				// title.
				Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + appParams.getAdQueryContact(SettingPage.this)));
				startActivity(intentDial);
			}
		});
		builder.setNegativeButton(R.string.button_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
	
	public void onAdEmail(View v){
		// A mailto URI limits the chooser to apps that send email; only the subject is filled in.
		Intent adIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + appParams.getAdQueryEmail(this)));
		adIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_ad));
		startActivity(Intent.createChooser(adIntent, getString(R.string.settings_ad)));
	}
	
	/**
	 * Sets only the checked drawable for keys that are true; a false value leaves the row's
	 * drawable as the layout set it.
	 */
	Handler updateUI = new Handler() {
		public void handleMessage(Message msg) {
			if (preferences.getBoolean("gcm", true))
				gcmView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.settings_gcm, 0, R.drawable.settings_checked, 0);

			if (preferences.getBoolean("autoNextTomo", true))
				autoNextTomoView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.settings_autonexttomo, 0, R.drawable.settings_checked, 0);

			if (preferences.getBoolean("autoLandscape", true))
				autoLandscapeView.setCompoundDrawablesWithIntrinsicBounds(
						R.drawable.settings_orientation, 0, R.drawable.settings_checked, 0);
		}
	};
}
