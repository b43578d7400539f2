/*
 * Drives the reporter and settings screens end to end under Robolectric against a NewsServer,
 * checking both what reaches the server and what the user sees in toasts and dialogs. Each test
 * opens its screen through a side-menu row of the first page, using openReporter or
 * WebJobTest.openRow. The report tests set the views directly with fill, press Submit through its
 * text, and then wait with AppDriver.idleUntil, because the success or failure toast appears only
 * when the post has finished. The server records every hit, so counts and fields are read back
 * from server.hits after that wait. Each report attempt needs fill before submit.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;

import com.urbanairship.UAirship;
import com.zalnodex.api.API;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.AppParams;
import com.zalnodex.db.DbNewsRead;
import com.zalnodex.utilities.TrackerUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Jobs 16 and 17: the reporter and the settings, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class FormJobTest {
	/**
	 * Set again in setUp before every test; the report tests read what was posted from it with
	 * hits("/report/").
	 */
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
	}

	@Test
	public void reporterPostsTheFormDeviceDetailsAndPictureToTheReportUrl() throws Exception {
		Reporter reporter = openReporter();
		fill(reporter, "Flooding on Nathan Road", "ann@example.com");
		reporter.nameView.setText("Ann");
		reporter.contactView.setText("5555 0000");

		// Tapping the picture slot starts a chooser for a result; the test answers it itself with
		// a content URI whose stream is registered on the shadow resolver, so the reporter has
		// real bytes to copy.
		reporter.newsImg.performClick();
		ShadowActivity.IntentForResult pick = shadowOf(reporter).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
		Uri photo = Uri.parse("content://media/external/images/media/7");
		shadowOf(reporter.getContentResolver()).registerInputStream(photo, new FileInputStream("stubs/server/img/a4771360.png"));
		shadowOf(reporter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(photo));
		// The picked image is copied, and imgPath then holds the copy's temp path rather than the
		// content URI.
		assertEquals(reporter.getTempFilePath(), reporter.imgPath);

		submit(reporter);
		// The success toast is the only sign that the post has finished, so the test waits up to
		// five seconds for it before reading the hits.
		assertTrue(AppDriver.idleUntil(() -> reporter.getString(R.string.reporter_submit_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
		List<NewsServer.Received> posts = server.hits("/report/");
		assertEquals(1, posts.size());
		NewsServer.Received post = posts.get(0);
		assertEquals("POST", post.method);
		// The comments field holds the typed text, two line breaks and a ### block of device
		// details, in which the package name sits on its own <br> line.
		assertTrue(post.fields.get("comments").startsWith("Flooding on Nathan Road<br><br>###"));
		assertTrue(post.fields.get("comments").contains("<br>Package Name: " + reporter.getPackageName()));
		assertEquals("ann@example.com", post.fields.get("email"));
		assertEquals("Ann", post.fields.get("name"));
		assertEquals("5555 0000", post.fields.get("phone"));
		// The picture is sent as a file part named image.jpg, whatever format the picked file had.
		assertEquals("image.jpg", post.fileName);
		assertTrue(post.fileLength > 0);
		assertEquals("", reporter.contentView.getText().toString());

		// A later pick whose copy fails leaves no picture: the earlier one is neither shown nor sent.
		reporter.newsImg.performClick();
		pick = shadowOf(reporter).getNextStartedActivityForResult();
		// Media item 8 has no registered stream, so copying it fails.
		shadowOf(reporter).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/8")));
		// The failed copy empties imgPath rather than keeping the earlier picture.
		assertEquals("", reporter.imgPath);
		assertEquals(reporter.getString(R.string.error_general), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void reporterSendsTheLocationOnlyWhenAskedAndLogsNoReportText() throws Exception {
		Location here = new Location(LocationManager.PASSIVE_PROVIDER);
		here.setLatitude(22.25);
		here.setLongitude(114.5);
		LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// The passive provider's last known fix is set before the reporter opens; the second post
		// must carry exactly these coordinates.
		shadowOf(locations).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, here);
		Reporter reporter = openReporter();
		// Two submits on the same screen, first with the location box unchecked and then checked;
		// the toast is reset each time so the wait can't be met by the earlier success.
		for (boolean asked : new boolean[] { false, true }) {
			ShadowToast.reset();
			reporter.gpsBox.setChecked(asked);
			fill(reporter, "Story", "ann@example.com");
			submit(reporter);
			assertTrue(AppDriver.idleUntil(() -> reporter.getString(R.string.reporter_submit_success).equals(ShadowToast.getTextOfLatestToast()), 5000));
		}
		List<NewsServer.Received> posts = server.hits("/report/");
		// Post 0 comes from the unchecked submit, so it has no coordinates; post 1 has them as
		// <br>-separated lines with the values printed as set, 22.25 and 114.5.
		assertFalse(posts.get(0).fields.get("comments").contains("Latitude"));
		assertTrue(posts.get(1).fields.get("comments").contains("<br>Latitude: 22.25<br>Longitude: 114.5<br>"));
		// Every hit on the global tracker is checked, so no label may contain the typed report
		// text.
		for (java.util.Map<String, String> hit : TrackerUtils.getInstance(reporter).getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).getHits())
			assertFalse(hit.toString(), String.valueOf(hit.get("label")).contains("Story"));
	}

	@Test
	public void reporterRequiresContentAndAValidEmail() throws Exception {
		Reporter reporter = openReporter();
		// The missing-field message holds a _value_ placeholder, which is replaced with the label
		// of the empty field: content first, then email.
		String missing = reporter.getString(R.string.reporter_submit_missing);
		fill(reporter, "", "ann@example.com");
		submit(reporter);
		assertEquals(missing.replace("_value_", reporter.getString(R.string.reporter_content)), ShadowToast.getTextOfLatestToast());
		fill(reporter, "Story", "");
		submit(reporter);
		assertEquals(missing.replace("_value_", reporter.getString(R.string.reporter_email)), ShadowToast.getTextOfLatestToast());
		// One address has no dot suffix, one has a space and one has a one-letter suffix; each
		// must give the invalid-email toast.
		for (String bad : new String[] { "ann@example", "ann example@x.com", "ann@example.c" }) {
			ShadowToast.reset();
			fill(reporter, "Story", bad);
			submit(reporter);
			// bad is passed as the assertion message, so a failure shows which address slipped
			// through.
			assertEquals(bad, reporter.getString(R.string.reporter_invalid_email), ShadowToast.getTextOfLatestToast());
		}
		// Idling lets any stray post arrive before the test asserts that none did.
		AppDriver.idle(300);
		assertTrue(server.hits("/report/").isEmpty());
	}

	@Test
	public void reportFailsOnAnEmptyOrRefusedReportUrl() throws Exception {
		// An empty reportURL in the startup data makes the submit fail, and the typed content is
		// kept for another try.
		server.data().getAsJsonObject("startup").getAsJsonObject("data").getAsJsonObject("serverpath").addProperty("reportURL", "");
		Reporter reporter = openReporter();
		fill(reporter, "Story", "ann@example.com");
		submit(reporter);
		assertTrue(AppDriver.idleUntil(() -> reporter.getString(R.string.reporter_submit_fail).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals("Story", reporter.contentView.getText().toString());

		// Called directly, an empty URL gives General_Error, a path the server doesn't serve gives
		// Connection_Error, and the report path gives Success.
		assertEquals(Enumeration.Status.General_Error, API.reportNews("", "c", "e", "n", "p", ""));
		assertEquals(Enumeration.Status.Connection_Error, API.reportNews(server.baseUrl() + "/missing/", "c", "e", "n", "p", ""));
		assertEquals(Enumeration.Status.Success, API.reportNews(server.baseUrl() + "/report/", "c", "e", "n", "p", ""));
		assertEquals(1, server.hits("/report/").size());
		// With an empty last argument the recorded hit has no file part.
		assertNull(server.hits("/report/").get(0).fileName);
	}

	@Test
	public void settingsSaveTheTogglesClearTheCacheAndOpenTheirPages() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// Row 50047 of the side menu opens the settings page.
		SettingPage settings = AppDriver.<SettingPage>launch(WebJobTest.openRow(AppDriver.launchFirstPage(), 50047)).get();
		SharedPreferences prefs = app.getSharedPreferences(AppParams.getPreference_app(), Context.MODE_PRIVATE);
		View root = settings.getWindow().getDecorView();

		// Each toggle starts on, and one click turns it off and saves false; the gcm toggle also
		// switches Urban Airship user notifications, and a second click turns them back on.
		settings.gcmView.performClick();
		settings.autoNextTomoView.performClick();
		settings.autoLandscapeView.performClick();
		assertFalse(prefs.getBoolean("gcm", true));
		assertFalse(UAirship.shared().getPushManager().getUserNotificationsEnabled());
		assertFalse(prefs.getBoolean("autoNextTomo", true));
		assertFalse(prefs.getBoolean("autoLandscape", true));
		settings.gcmView.performClick();
		assertTrue(UAirship.shared().getPushManager().getUserNotificationsEnabled());

		// A read mark and a 3 MB cache file give the clear something to wipe and a size to report.
		DbNewsRead.insert(app, 4771360);
		FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "a.jpg"));
		out.write(new byte[3 * 1024 * 1024]);
		out.close();
		// The size is summed before the clear because the toast reports it in MB with two
		// decimals; for example, 3,145,728 bytes / 1,048,576 gives ": 3.00MB" if nothing else in
		// the cache has any size.
		long size = 0;
		for (File f : app.getCacheDir().listFiles())
			size += f.length();
		WebJobTest.click(root, "Clear cache");
		assertEquals(settings.getString(R.string.settings_cache) + String.format(": %.2fMB", (double) size / (1024 * 1024)),
				ShadowToast.getTextOfLatestToast());
		assertFalse(DbNewsRead.isRead(app, 4771360));
		// After clearing, only .nomedia is left in the cache directory, and the read mark is gone
		// too.
		assertEquals("[.nomedia]", java.util.Arrays.toString(app.getCacheDir().list()));

		WebJobTest.click(root, "Tutorial");
		Intent tutorial = AppDriver.nextStarted(1000);
		assertEquals(Tutorial.class.getName(), tutorial.getComponent().getClassName());
		// From settings, the tutorial is started with the tutorial extra set to true.
		assertTrue(tutorial.getBooleanExtra("tutorial", false));

		settings.findViewById(R.id.settings_ad_phone).performClick();
		// The phone row asks first, and only the positive button starts the tel: intent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertEquals("tel:0000 0001", AppDriver.nextStarted(1000).getData().toString());
		settings.findViewById(R.id.settings_ad_email).performClick();
		// The email row starts a chooser, and the mailto intent is carried inside it as
		// EXTRA_INTENT.
		Intent mail = AppDriver.nextStarted(1000).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("mailto:ads@example.invalid", mail.getData().toString());

		ShadowAlertDialog.reset();
		// Six taps on the version row show no dialog; the seventh opens one with device details.
		for (int i = 0; i < 6; i++)
			settings.findViewById(R.id.settings_version).performClick();
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		settings.findViewById(R.id.settings_version).performClick();
		assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().startsWith("Manufacturer: "));
	}

	@Test
	public void pushToggleOfflineShowsTheNetworkErrorAndSavesNothing() throws Exception {
		SettingPage settings = AppDriver.<SettingPage>launch(WebJobTest.openRow(AppDriver.launchFirstPage(), 50047)).get();
		ConnectivityManager cm = (ConnectivityManager) settings.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, the push toggle shows the network-unavailable dialog and the gcm
		// key is never written.
		shadowOf(cm).setActiveNetworkInfo(null);
		settings.gcmView.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(settings.getString(R.string.error_network_unavailable), shadowOf(dialog).getMessage().toString());
		assertFalse(settings.preferences.contains("gcm"));
	}

	private Reporter openReporter() throws Exception {
		// The public DCIM directory is made before the reporter is opened through menu row 50046.
		Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
		return AppDriver.<Reporter>launch(WebJobTest.openRow(AppDriver.launchFirstPage(), 50046)).get();
	}

	private static void submit(Reporter reporter) {
		// Finds the view by its text Submit and asserts that the click reported success.
		assertTrue(WebJobTest.click(reporter.getWindow().getDecorView(), "Submit"));
	}

	private static void fill(Reporter reporter, String content, String email) {
		// Only content and email are set; name, contact, the location box and the picture keep
		// whatever earlier steps left.
		reporter.contentView.setText(content);
		reporter.emailView.setText(email);
	}
}
