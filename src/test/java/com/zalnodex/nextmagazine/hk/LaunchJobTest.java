/*
 * Covers the Loading screen's launch gate. With a network it fetches startup and catlist, deletes
 * old cache files, makes .nomedia and opens the first page. Offline it shows an error dialog and
 * makes no request. A curVer or minVer of 2 in the server's startup data brings an update prompt
 * that can be cancelled or that forces a quit. startLoading zeroes the tutorial count so the
 * tutorial never steps in, then idles until a dialog or a started activity appears.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Job 1: the launch from Loading, and the branches of its loading gate. */
@RunWith(RobolectricTestRunner.class)
public class LaunchJobTest {
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
	}

	@Test
	public void launchFetchesStartupAndMenuThenOpensTheStartupRow() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File old = new File(app.getCacheDir(), "old.jpg");
		old.createNewFile();
		// The file's date is set two days back (2 × 86,400,000 ms), and the launch must delete it.
		old.setLastModified(System.currentTimeMillis() - 2 * 86400000L);

		Activity page = AppDriver.launchFirstPage();

		assertTrue(page instanceof NewsRealTime);
		assertFalse(server.hits(NewsServer.API_PATH + "startup").isEmpty());
		assertFalse(server.hits(NewsServer.API_PATH + "catlist").isEmpty());
		assertFalse(old.exists());
		assertTrue(new File(app.getCacheDir(), ".nomedia").exists());
		// Headlines load after the page shows, so the test waits for a news title before reading
		// the header.
		AppDriver.idleUntil(() -> !AppDriver.texts(page.getWindow().getDecorView(), R.id.news_title).isEmpty(), 10000);
		assertEquals("[Real-time]", AppDriver.texts(page.getWindow().getDecorView(), R.id.header_title).toString());
	}

	@Test
	public void offlineShowsTheNetworkError() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);

		startLoading();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		// error_network carries an _appname_ placeholder, which is filled with app_name.
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.error_network).replace("_appname_",
				RuntimeEnvironment.getApplication().getString(R.string.app_name)), shadowOf(dialog).getMessage().toString());
		assertTrue(server.hits(NewsServer.API_PATH + "startup").isEmpty());
	}

	@Test
	public void newerVersionAsksForUpdateAndMinVersionForcesIt() throws Exception {
		// curVer 2 gives an update prompt whose negative button reads Cancel.
		server.data().getAsJsonObject("startup").getAsJsonObject("data").getAsJsonObject("ver").addProperty("curVer", 2);
		Loading loading = startLoading();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(loading.getString(R.string.button_cancel), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());

		ShadowAlertDialog.reset();
		// Adding minVer 2 turns the negative button into Quit and blocks the launch.
		server.data().getAsJsonObject("startup").getAsJsonObject("data").getAsJsonObject("ver").addProperty("minVer", 2);
		loading = startLoading();
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(loading.getString(R.string.button_quit), dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		// Idling a second shows that versionChecked stays false rather than being set later.
		AppDriver.idle(1000);
		assertFalse(loading.versionChecked);
	}

	/** Loading with the launcher intent and no tutorial, run until its dialog or its next screen. */
	private Loading startLoading() {
		// A tutorial count of 0 leaves no tutorial to show, so Loading goes straight on to its
		// checks.
		RuntimeEnvironment.getApplication().getSharedPreferences("NEXT_MAG", Context.MODE_PRIVATE).edit().putInt("tutorial", 0).commit();
		Loading loading = Robolectric.buildActivity(Loading.class, new Intent(Intent.ACTION_MAIN)).setup().get();
		// The wait ends at the first dialog or started activity, or after ten seconds.
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null
				|| shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null, 10000);
		return loading;
	}
}
