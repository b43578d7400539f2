/*
 * Collects a news tip from the user, with an optional picture, and posts it to the report endpoint
 * along with device and app details, plus location details if the user allows them. onSelectImage
 * opens a chooser of camera and gallery apps. onActivityResult turns whatever comes back into one
 * image file at tempFile and records its path in imgPath, which stays empty when there is no
 * usable picture. onSubmit validates the form, appends the metadata as HTML lines and sends the
 * report on a worker thread. That thread reports back through the updateUI handler, so the dialog
 * and toasts are handled on the main thread, and a successful send clears the form through
 * onCancel.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders.EventBuilder;
import com.google.android.gms.analytics.Tracker;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration;
import com.zalnodex.utilities.BitmapUtils;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;
import com.zalnodex.utilities.TrackerUtils.TrackerName;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Reporter extends BaseMenuActivity {
	/**
	 * Matched in onActivityResult to recognise the result of the chooser started by onSelectImage.
	 */
	private static final int IMAGE_REQUEST_CODE = 100;
	private static final String classTag = "Reporter";

	ImageView newsImg;
	TextView contentView;
	TextView emailView;
	TextView nameView;
	TextView contactView;
	CheckBox gpsBox;
	
	/**
	 * Read once in onCreate and used both for the contact label and for the number dialled in
	 * onContactUs.
	 */
	String reporterContact;
	/**
	 * Empty means no picture is attached; after a usable pick it always holds the temp file path,
	 * and it is sent as-is by onSubmit.
	 */
	String imgPath;
	ProgressDialog progressDialog;
	Location lastLocation;
	
	/**
	 * One shared file in the public DCIM folder: the camera writes into it and gallery picks are
	 * copied into it, so each new pick overwrites the last.
	 */
	private final File tempFile = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "temp");
	
	/**
	 * Message codes posted by the upload thread in onSubmit and dispatched in updateUI.
	 */
	final int SUBMIT_SUCCESS = 1001;
	final int SUBMIT_FAIL = 1002;
	
	/**
	 * Created with the no-argument constructor while the activity is built, so it runs messages on
	 * the main thread even though the upload thread sends them.
	 */
	Handler updateUI = new Handler(){
		@Override
		public void handleMessage(Message msg){
			switch (msg.what){
			case SUBMIT_SUCCESS: {
				// progressDialog is assigned in onSubmit before the thread starts, so it is set by
				// the time either message arrives.
				progressDialog.dismiss();
				Toast.makeText(Reporter.this, R.string.reporter_submit_success, Toast.LENGTH_SHORT).show();
				// Success clears every field and the picture; on failure the form is kept so the
				// user can retry.
				onCancel(null);
				break;
			}
			case SUBMIT_FAIL: {
				progressDialog.dismiss();
				Toast.makeText(Reporter.this, R.string.reporter_submit_fail, Toast.LENGTH_SHORT).show();
				break;
			}
			}
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//nullify cached img path
		imgPath = "";
		reporterContact = appParams.getReportContact(this);
		setContentView(R.layout.activity_reporter);

		newsImg = (ImageView) findViewById(R.id.reporter_img);
		contentView = (TextView) findViewById(R.id.reporter_content);
		emailView = (TextView) findViewById(R.id.reporter_email);
		nameView = (TextView) findViewById(R.id.reporter_name);
		contactView = (TextView) findViewById(R.id.reporter_contact);
		gpsBox = (CheckBox) findViewById(R.id.reporter_gps);
		
		TextView contactUs = (TextView) findViewById(R.id.reporter_contactUs);
		// The string resource holds a _value_ placeholder that is replaced with the report
		// contact.
		contactUs.setText(getString(R.string.reporter_contact_us).replace("_value_", reporterContact));
	}
	
	@Override
	public void onStart() {
		super.onStart();
		
		//get location
		LocationManager mgr = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The passive provider returns whatever fix other apps last obtained, with no new request;
		// it is refreshed on every start.
		lastLocation = mgr.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
		// With no last known location the box is unchecked and hidden. onSubmit adds the location
		// block only while the box is checked.
		if (lastLocation == null){
			gpsBox.setChecked(false);
			gpsBox.setVisibility(View.GONE);
		}
		
		LoggingUtils.getInstance().logNGS(this, "page_view", pageInfo.getId(), 0);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		PixelTrackerHelper.logMenu(pageInfo, 0);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == IMAGE_REQUEST_CODE) {
				// A camera result may carry no intent, the capture action or a thumbnail in the
				// "data" extra; in each case the full picture was written to the temp file through
				// EXTRA_OUTPUT.
				if (data == null
					|| MediaStore.ACTION_IMAGE_CAPTURE.equals(data.getAction())
					|| data.hasExtra("data")){
					//use temp file url
					imgPath = getTempFilePath();
				}
				else{
					// Gallery result: before KitKat the content URI is resolved to a file path;
					// from KitKat on the stream is copied into the temp file and that path is
					// used.
					if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
						//prior android 4.4
						imgPath = BitmapUtils.getRealPathFromURI(this, data.getData());
					else
						//after android 4.4
						imgPath = BitmapUtils.saveImgStream(this, data.getData(), getTempFilePath());
				}
				
				//post-process
				BitmapUtils.postProcess(imgPath, getTempFilePath(), 1500);
				
				//set img path; a failed pick stays "", so no earlier picture is taken
				imgPath = imgPath.isEmpty() ? "" : getTempFilePath();
				
				//reuse temp file
				Bitmap bm = BitmapFactory.decodeFile(imgPath);
				// A file that cannot be decoded counts as no picture, so it is never sent.
				if (bm != null)
					newsImg.setImageBitmap(bm);
				else
					imgPath = "";
			}
			
			// Reached for any OK result; an empty path means the pick produced nothing usable.
			if (imgPath.isEmpty()){
				Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
			}
		}
		else if (resultCode == Activity.RESULT_CANCELED){
			Toast.makeText(this, R.string.button_cancel, Toast.LENGTH_SHORT).show();
		}
		else {
			Toast.makeText(this, R.string.error_general, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Offers one camera entry per activity that handles image capture, each aimed at the temp file
	 * and asked for portrait, alongside a gallery picker.
	 */
	public void onSelectImage(View v) {
		//cache to temp file
		List<Intent> cameraIntents = new ArrayList<Intent>();
		Intent imageCaptureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		List<ResolveInfo> listCam = getPackageManager().queryIntentActivities(imageCaptureIntent, 0);
		for (ResolveInfo res : listCam) {
			final Intent intent = new Intent(imageCaptureIntent);
	        intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
	        intent.putExtra(MediaStore.EXTRA_OUTPUT, getTempFileUri());
	        intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	        cameraIntents.add(intent);
		}
		
		Intent galleryIntent = new Intent();
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT){
			//prior android 4.4
			galleryIntent.setAction(Intent.ACTION_GET_CONTENT);
			galleryIntent.setType("image/*");
		}
		else{
			//after android 4.4
			galleryIntent.setAction(Intent.ACTION_OPEN_DOCUMENT);
			galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
			galleryIntent.setType("image/*");
		}
		// The gallery intent is the chooser's main target and the camera intents are added as
		// extra initial entries.
		Intent chooserIntent = Intent.createChooser(galleryIntent, getString(R.string.reporter_upload));
		chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[] {}));
		startActivityForResult(chooserIntent, IMAGE_REQUEST_CODE);
	}
	
	/**
	 * ACTION_CALL places the call directly, so this dialog is the only confirmation the user sees.
	 */
	public void onContactUs(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.reporter_contact_us).replace("_value_", reporterContact));
		builder.setPositiveButton(R.string.button_confirm, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				Intent intentDial = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + reporterContact));			//call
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

	/**
	 * Checks run in order: content, then email present, then email format; the first failure shows
	 * a toast and stops. Name and contact are sent even when empty.
	 */
	public void onSubmit(View v) {
		String email = emailView.getText().toString();
		String name = nameView.getText().toString();
		String contact = contactView.getText().toString();
		String userContent = contentView.getText().toString();
		
		//validation
		if (userContent.isEmpty()) {
			Toast.makeText(this, getString(R.string.reporter_submit_missing).replace("_value_", getString(R.string.reporter_content)), Toast.LENGTH_SHORT).show();
			return;
		}

		if (email.isEmpty()) {
			Toast.makeText(this, getString(R.string.reporter_submit_missing).replace("_value_", getString(R.string.reporter_email)), Toast.LENGTH_SHORT).show();
			return;
		}

		String emailPattern = "^[a-zA-Z0-9._-]+@[a-zA-Z0-9.-]+\\.(?:[a-z]{2}|com|org|net|edu|gov|mil|biz|info|mobi|name|aero|asia|jobs|museum)$";
		if (!email.matches(emailPattern)) {
			Toast.makeText(this, getString(R.string.reporter_invalid_email), Toast.LENGTH_SHORT).show();
			return;
		}
		
		//meta-information & log
		//format: <br>A: B<br>with dashes (-)
		userContent += "<br><br>###########################################"
				+ "<br>## User Device information"
				+ "<br>###########################################"
				+ "<br>Manufacturer: " + Build.MANUFACTURER
				+ "<br>Model: " + Build.MODEL 
				+ "<br>Product: " + Build.PRODUCT
				+ "<br>Platform: Android" + "<br>"
		;
		
		// Package details are appended only when the lookup succeeds; a failure is printed and the
		// report goes on without them.
		try {
			PackageInfo pkgInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			if (pkgInfo != null)
				userContent += "Package Name: " + pkgInfo.packageName
					+ "<br>Version Name: " + pkgInfo.versionName
					+ "<br>Version Code: " + pkgInfo.versionCode
					+ "<br>First Install: " + new Date(pkgInfo.firstInstallTime).toString()
					+ "<br>Last Update: " + new Date(pkgInfo.lastUpdateTime).toString()
					+ "<br>"
					;
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		DisplayMetrics displayMgr = getResources().getDisplayMetrics();
		if (displayMgr != null)
			userContent += "-----------------------------<br>"
					+ "Resolution: " + displayMgr.widthPixels + " x " + displayMgr.heightPixels + "<br>"
					+ "DPI Scale: " + displayMgr.densityDpi + "<br>"
					;
			
		// Android ID is always added; telephony details follow only if the service is available.
		userContent += "-----------------------------<br>"
				+ "Android ID: " + Settings.Secure.getString(this.getContentResolver(), Settings.Secure.ANDROID_ID) + "<br>";
		
		TelephonyManager telMgr = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (telMgr != null)
			userContent += "Device ID: " + telMgr.getDeviceId() + "<br>"
					+ "SIM Operator: " + telMgr.getSimOperatorName() + "<br>"
					+ "SIM Country: " + telMgr.getSimCountryIso() + "<br>"
					+ "Network Country: " + telMgr.getNetworkCountryIso() + "<br>"
					;
		
		// Location is added only when a fix existed at start and the box is still checked.
		if (lastLocation != null && gpsBox.isChecked())
			userContent += "-----------------------------<br>" +
					"User provide: " + gpsBox.isChecked() + "<br>"
					+ "Provide: " + lastLocation.getProvider() + "<br>" 
					+ "Latitude: " + lastLocation.getLatitude() + "<br>" 
					+ "Longitude: " + lastLocation.getLongitude() + "<br>" 
					+ "Altitude: " + lastLocation.getAltitude() + "<br>" 
					+ "Bearing: " + lastLocation.getBearing() + "<br>" 
					+ "Speed: " + lastLocation.getSpeed() + "<br>" 
					+ "Accuracy: " + lastLocation.getAccuracy() + " Meters<br>"
					+ "Time: " + new Date(lastLocation.getTime()).toString() + "<br>";

		// The report is copied into a final local so the worker thread can capture it.
		final String content = userContent;
		// The indeterminate dialog stays up until updateUI gets one of the two messages.
		progressDialog = ProgressDialog.show(this,"",getString(R.string.reporter_submit), true);
		new Thread() {
			public void run() {
				// Runs off the main thread; any result other than Success counts as a failure.
				if (API.reportNews(appParams.getReportUrl(Reporter.this), content, email, name, contact, imgPath) == Enumeration.Status.Success) {
					updateUI.sendEmptyMessage(SUBMIT_SUCCESS);
				} else {
					updateUI.sendEmptyMessage(SUBMIT_FAIL);
				}
			}
		}.start();
		
		// keep the report log: its kind only, since the report holds device details and location
	    Tracker t = trackerUtils.getTracker(TrackerName.GLOBAL_TRACKER);
	    // The action reads imgPath when submit is pressed, so a report with a picture is logged as
	    // "Image".
	    t.send(new EventBuilder()
			.setCategory(classTag)
			.setAction(imgPath.isEmpty()
					? "Text"
					: "Image")
			.setValue(0)
			.build()
			);
	}

	/**
	 * Also used by updateUI after a successful send, which passes null; the view argument is not
	 * read.
	 */
	public void onCancel(View v) {
		contentView.setText("");
		emailView.setText("");
		nameView.setText("");
		contactView.setText("");
		newsImg.setImageResource(R.drawable.reporter_upload);
		imgPath = "";
	}
	
	/**
	 * Both accessors point at the same tempFile, so camera output, gallery copies and the decoded
	 * preview all use one file.
	 */
	public String getTempFilePath(){
		return tempFile.getAbsolutePath();
	}
	
	public Uri getTempFileUri(){
		return Uri.fromFile(tempFile);
	}
}
