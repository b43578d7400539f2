/*
 * Drives the Tomo video channel and the VideoPage player through the real activities under
 * Robolectric, with a fresh news server for each test. Tests check the server's request log, the
 * tiles, intent extras and the path set on the player's VideoView. Most tests start from openTomo,
 * which walks from the first page's footer to Tomo and waits for its loads, and then act on views
 * located by their text through waitFor, find and tap. AdUtils and NewsUtils are reached through
 * getInstance, so tearDown resets the ad tag that setAdTag can cause the app to load.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.VideoView;

import com.google.gson.JsonParser;
import com.zalnodex.api.SubSectionListParser;
import com.zalnodex.api.VideoListParser;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.NewsUtils;
import com.zalnodex.unit.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowVideoView;

import java.util.ArrayList;
import java.util.List;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Jobs 11 (video page) and 12 (video channel Tomo), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = VideoJobTest.ShadowIdleVideoView.class)
public class VideoJobTest {
	/** As on Android, a VideoView that has no video yet is not playing, even after start(). */
	@Implements(VideoView.class)
	public static class ShadowIdleVideoView extends ShadowVideoView {
		@Implementation
		@Override
		protected boolean isPlaying() {
			// getVideoPath is checked first, and the parent shadow's playing flag counts only once
			// a path exists.
			return getVideoPath() != null && super.isPlaying();
		}
	}

	/**
	 * Replaced in setUp for every test. Tests edit its data() JSON before pages open and read its
	 * hits() log afterwards.
	 */
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
	}

	@After
	public void tearDown() {
		// Passing null removes any ad tag the app took in, so an ad set for one test does not
		// reach the next.
		AdUtils.getInstance().setAdTag(RuntimeEnvironment.getApplication(), null);
	}

	@Test
	public void tomoShowsSectionsAndDailyTilesWhoseVideosPlayAndBackReturnsToTheTiles() throws Exception {
		NewsTomo page = openTomo().get();
		assertNotNull(waitFor(page.pager, "Street food tour"));
		// A non-empty hit list for each of the three API paths shows that Tomo requested all three
		// while loading.
		assertFalse(server.hits(NewsServer.API_PATH + "videolist").isEmpty());
		assertFalse(server.hits(NewsServer.API_PATH + "themevideolist").isEmpty());
		assertFalse(server.hits(NewsServer.API_PATH + "videodailyhighlight").isEmpty());

		tap(page.breadcrumbView, "Daily");
		assertNotNull(waitFor(page.pager, "Morning"));
		assertNotNull(waitFor(page.pager, "Evening"));
		tap(page.pager, "Evening");
		assertNotNull(waitFor(page.pager, "Evening sport"));
		// find skips views that are not VISIBLE, so null means the Morning tile is hidden, not
		// necessarily removed.
		assertNull(find(page.pager, "Morning"));

		tap(page.pager, "Evening sport");
		Intent video = AppDriver.nextStarted(3000);
		assertEquals(VideoPage.class.getName(), video.getComponent().getClassName());
		List<News> list = NewsUtils.getInstance().getVideoList();
		// The intent carries only a position, and the video is looked up in the NewsUtils list the
		// tap filled. That position must therefore point at article 4800032.
		assertEquals(4800032L, list.get(video.getIntExtra("position", -1)).getArticleId());
		VideoPage player = (VideoPage) AppDriver.launch(video).get();
		assertTrue(shadowOf((VideoView) player.vp.getChildAt(0)).getVideoPath().endsWith("/media/v4800032.mp4"));

		// Back on Tomo inside a subsection returns to its tile grid: Evening and Morning show
		// again, and the video title is gone.
		page.onBackPressed();
		assertNotNull(waitFor(page.pager, "Evening"));
		assertNotNull(find(page.pager, "Morning"));
		assertNull(find(page.pager, "Evening sport"));
	}

	@Test
	public void videoPagePlaysTheListPastTheUnansweredAdAndGoesOnAtCompletion() throws Exception {
		setAdTag("{\"master_tag\":\"/0000/app/\",\"50058\":{\"38100\":{\"list\":{\"preroll\":{\"tag\":\"video\",\"size\":\"640x360\"}}}}}");
		NewsTomo tomo = openTomo().get();
		tap(tomo.pager, "Harbour at sunrise");
		VideoPage page = (VideoPage) AppDriver.launch(AppDriver.nextStarted(3000)).get();

		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, page.getRequestedOrientation());
		assertNotNull(page.adsLoader);
		VideoView view = (VideoView) page.vp.getChildAt(0);
		// The path is polled for up to 1000 ms rather than read at once, because the ad tag adds a
		// preroll entry for this list.
		assertTrue(AppDriver.idleUntil(() -> String.valueOf(shadowOf(view).getVideoPath()).endsWith("/media/v4800001.mp4"), 1000));
		// The completion listener is fired by hand with a null MediaPlayer, as if the video had
		// ended. The page must then load the next entry, v4800002.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(shadowOf(view).getVideoPath().endsWith("/media/v4800002.mp4"));

		// With no videos the page closes from onCreate, so Android never resumes it.
		NewsUtils.getInstance().setVideoList(new ArrayList<News>());
		// Only create() runs here, so isFinishing reflects what onCreate alone did.
		assertTrue(Robolectric.buildActivity(VideoPage.class).create().get().isFinishing());
	}

	@Test
	public void withAutoNextAndAutoLandscapeOffTheTappedVideoPlaysAloneInAnyOrientationThenThePageEnds() throws Exception {
		// commit writes synchronously, so both flags are stored before Tomo opens.
		RuntimeEnvironment.getApplication().getSharedPreferences("NEXT_MAG", Context.MODE_PRIVATE).edit()
				.putBoolean("autoNextTomo", false).putBoolean("autoLandscape", false).commit();
		NewsTomo tomo = openTomo().get();
		tap(tomo.pager, "Street food tour");
		Intent intent = AppDriver.nextStarted(3000);
		// With auto-next off, the list handed over holds only the tapped video. Its position is 0
		// and its size is 1, even though Street food tour is not the section's first tile.
		assertEquals(0, intent.getIntExtra("position", -1));
		assertEquals(1, NewsUtils.getInstance().getVideoList().size());
		VideoPage page = (VideoPage) AppDriver.launch(intent).get();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, page.getRequestedOrientation());
		VideoView view = (VideoView) page.vp.getChildAt(0);
		assertTrue(shadowOf(view).getVideoPath().endsWith("/media/v4800002.mp4"));
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		// With no further entry in the one-item list, completion finishes the page.
		assertTrue(page.isFinishing());

		// In a picked subsection, the tapped video of that subsection plays.
		tap(tomo.breadcrumbView, "Daily");
		View action = tomo.findViewById(R.id.header_action);
		// The picker button becomes visible only some time after the Daily tap, so its visibility
		// is polled for up to 5000 ms before it is clicked.
		assertTrue(AppDriver.idleUntil(() -> action.getVisibility() == View.VISIBLE, 5000));
		action.performClick();
		tap(tomo.subSectionMenu, "Morning");
		tap(tomo.pager, "Morning headlines");
		assertEquals(0, AppDriver.nextStarted(3000).getIntExtra("position", -1));
		// The list again holds just the tapped video, here 4800021 from the Morning subsection.
		assertEquals(4800021L, NewsUtils.getInstance().getVideoList().get(0).getArticleId());
	}

	@Test
	public void anAdvertorialInThePlaylistHitsItsTrackingWhenItStartsThenTheContentPlaysAndALastOneEndsThePage() throws Exception {
		// The advertorial row is built by hand with article id -3, section 38100, and a video URL
		// and start-tracking URL on the test server. The server's hits log then records each
		// tracking request.
		News ad = new News();
		ad.setArticleId(-3L);
		ad.setSectionId(38100);
		ad.setVastAdvVideo(server.baseUrl() + "/media/ad.mp4");
		ad.setVastAdvVideoTrackingStart(server.baseUrl() + "/track/start");
		List<News> list = new ArrayList<News>();
		list.add(ad);
		NewsTomo tomo = openTomo().get();
		list.add(tomo.newsList.get(0).get(0));
		// The same object is put first and last, so its two plays can be told apart only by the
		// tracking hit count.
		list.add(ad);
		// Calls Tomo's video handler directly with the hand-made list and start index 0. It starts
		// VideoPage, whose intent is taken next.
		tomo.onNewsVideo(list, 0);
		VideoPage page = (VideoPage) AppDriver.launch(AppDriver.nextStarted(3000)).get();
		VideoView view = (VideoView) page.vp.getChildAt(0);
		assertTrue(shadowOf(view).getVideoPath().endsWith("/media/ad.mp4"));

		// This MediaPlayer reports a 15000 ms duration. It is passed to onPrepared before the
		// tracking hit is awaited.
		MediaPlayer loaded = new MediaPlayer() {
			@Override
			public int getDuration() {
				return 15000;
			}
		};
		shadowOf(view).getOnPreparedListener().onPrepared(loaded);
		// The hit count is polled for up to 3000 ms. It must be exactly 1 after the first start
		// and exactly 2 after the second.
		assertTrue(AppDriver.idleUntil(() -> server.hits("/track/start").size() == 1, 3000));
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(shadowOf(view).getVideoPath().endsWith("/media/v4800001.mp4"));
		shadowOf(view).getOnCompletionListener().onCompletion(null); // the advertorial again, last
		assertTrue(shadowOf(view).getVideoPath().endsWith("/media/ad.mp4"));
		shadowOf(view).getOnPreparedListener().onPrepared(loaded);
		assertTrue(AppDriver.idleUntil(() -> server.hits("/track/start").size() == 2, 3000));
		// The advertorial is the last entry, so its completion finishes the page.
		shadowOf(view).getOnCompletionListener().onCompletion(null);
		assertTrue(page.isFinishing());
	}

	@Test
	public void theSubsectionPickerShowsThePickedSubsectionsVideos() throws Exception {
		NewsTomo tomo = openTomo().get();
		tap(tomo.breadcrumbView, "Daily");
		waitFor(tomo.pager, "Evening");
		View action = tomo.findViewById(R.id.header_action);
		assertTrue(AppDriver.idleUntil(() -> action.getVisibility() == View.VISIBLE, 5000));
		action.performClick();
		tap(tomo.subSectionMenu, "Morning");
		assertNotNull(waitFor(tomo.pager, "Morning headlines"));
		// After the pick, the picker button shows the picked subsection's name.
		assertEquals("Morning", ((TextView) action).getText().toString());
		assertTrue(tomo.isSectionMenuHidden());
	}

	@Test
	public void aSubsectionAskedForInTheFirstSectionIsPreselected() throws Exception {
		// Edits the server's category list before any page opens, so the app loads the reordered
		// sections.
		for (com.google.gson.JsonElement row : server.data().getAsJsonArray("catlist"))
			if (row.getAsJsonObject().get("id").getAsInt() == 50058) {
				com.google.gson.JsonArray sections = row.getAsJsonObject().getAsJsonArray("category");
				// Swaps entries 0 and 2 in one line. set(2, first) returns the old third entry,
				// which set(0, …) then stores. For example, [A, B, Daily] becomes [A, B, A] and
				// then [Daily, B, A].
				sections.set(0, sections.set(2, sections.get(0))); // Daily first
			}
		// The first page is opened before MenuParams is asked for the intent of row 50058.
		AppDriver.launchFirstPage();
		Intent intent = com.zalnodex.data.MenuParams.getInstance().setLastSelectedId(50058).toIntent(RuntimeEnvironment.getApplication(), false);
		// Both cate_id and subsection_id are 38202. The header check below expects Evening to be
		// preselected for it.
		NewsTomo tomo = (NewsTomo) AppDriver.launch(intent.putExtra("cate_id", 38202).putExtra("subsection_id", 38202)).get();
		assertTrue(AppDriver.idleUntil(() -> tomo.allDownloadSuccess, 10000));
		assertEquals("Evening", ((TextView) tomo.findViewById(R.id.header_action)).getText().toString());
	}

	@Test
	public void aLinkTileOpensItsScreenThroughUrlSchemeActivity() throws Exception {
		NewsTomo tomo = openTomo().get();
		tap(tomo.pager, "Read the finance news");
		Intent scheme = AppDriver.nextStarted(3000);
		assertEquals(UrlSchemeActivity.class.getName(), scheme.getComponent().getClassName());
		// Launching the scheme activity is what starts the next screen. That screen must be
		// NewsRealTime with cate_id 15327.
		AppDriver.launch(scheme);
		Intent list = AppDriver.nextStarted(3000);
		assertEquals(NewsRealTime.class.getName(), list.getComponent().getClassName());
		assertEquals(15327, list.getIntExtra("cate_id", 0));
	}

	@Test
	public void aShakeOrTheMenuRefreshReloadsTheSection() throws Exception {
		SensorManager sm = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The sensor is added before Tomo opens, so it exists when Tomo starts.
		shadowOf(sm).addSensor(accelerometer);
		NewsTomo tomo = openTomo().get();
		// A baseline taken after the initial load. Each shake or menu refresh must then add
		// exactly one videolist request for catid 38100.
		int loads = videoLoads();

		// A single event with 30 on the x axis and 9.8 on z must count as a shake.
		shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] { 30f, 0f, 9.8f }).build());
		assertTrue(AppDriver.idleUntil(() -> videoLoads() == loads + 1, 5000));
		shadowOf(tomo).clickMenuItem(R.id.menu_refresh);
		assertTrue(AppDriver.idleUntil(() -> videoLoads() == loads + 2, 5000));
		assertNotNull(waitFor(tomo.pager, "Street food tour"));
	}

	@Test
	public void videoAndTileParsersMapTheirFields() throws Exception {
		List<News> videos = new ArrayList<News>();
		new VideoListParser(38100, videos).parse(stream("{\"items\":[{\"ARTICLE_ID\":7,\"CAPTION\":\"c\",\"VIDEO_URL\":\"v.mp4\"},"
				+ "{\"ARTICLE_ID\":8,\"urlscheme\":\"suddenplus://list?menu=1&cat=2\"}]}"));
		assertEquals(7L, videos.get(0).getArticleId());
		assertEquals("v.mp4", videos.get(0).getAv().getVideo());
		assertEquals(-1, videos.get(0).getIssueId());
		// A row with a urlscheme gets article id -5 and the url-scheme flag, regardless of its
		// ARTICLE_ID of 8.
		assertEquals(-5L, videos.get(1).getArticleId());
		assertTrue(videos.get(1).isUrlScheme());

		List<News> tiles = new ArrayList<News>();
		new SubSectionListParser(38200, tiles).parse(stream("{\"items\":[{\"subsec_id\":38201,\"subsec_name\":\"M\",\"theme\":5}]}"));
		// An error answer adds nothing, so the count stays at the single tile from the first
		// parse.
		new SubSectionListParser(38200, tiles).parse(stream("{\"error\":1}"));
		assertEquals(1, tiles.size());
		assertEquals(38201, tiles.get(0).getSubSectionId());
		// The tile's theme, 5, lands in the article id field, and its subsection id is stored as a
		// string in the av id.
		assertEquals(5L, tiles.get(0).getArticleId());
		assertEquals("38201", tiles.get(0).getAv().getId());
	}

	@Test
	public void anAdvertorialRowWhoseVastBringsNoAdIsDropped() throws Exception {
		setAdTag("{\"master_tag\":\"/0000/app/\",\"50058\":{\"38100\":{\"list\":{\"videoadvertorial\":[{\"tag\":\"adv\",\"size\":\"320x50\",\"position\":1}]}}}}");
		// The VAST host is reached through the stub server, as a proxy, which answers it with 404.
		System.setProperty("http.proxyHost", "127.0.0.1");
		// Only the port is taken from the server's base URL; the proxy host is fixed at 127.0.0.1.
		System.setProperty("http.proxyPort", String.valueOf(java.net.URI.create(server.baseUrl()).getPort()));
		try {
			NewsTomo tomo = openTomo().get();
			assertFalse(server.hits("/gampad/ads").isEmpty());
			// Three rows with 4800001 at the head show that no advertorial row was added to the
			// first list.
			assertEquals(3, tomo.newsList.get(0).size());
			assertEquals(4800001L, tomo.newsList.get(0).get(0).getArticleId());
		} finally {
			// System properties are shared by the whole process. They are cleared even when an
			// assertion fails, so later tests do not go through the proxy.
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	private int videoLoads() {
		// Counts only videolist requests whose catid field is 38100; loads for other sections are
		// ignored.
		int n = 0;
		for (NewsServer.Received r : server.hits(NewsServer.API_PATH + "videolist"))
			if ("38100".equals(r.fields.get("catid")))
				n++;
		return n;
	}

	private static java.io.InputStream stream(String s) {
		// getBytes uses the platform default charset, which is enough for the ASCII JSON the
		// parser test passes.
		return new java.io.ByteArrayInputStream(s.getBytes());
	}

	/** Opens Tomo as a person does (the first page, then its footer slot), and waits for its lists and the tiles' videos. */
	private ActivityController<NewsTomo> openTomo() throws Exception {
		Activity first = AppDriver.launchFirstPage();
		// Untagged slots are skipped, and a later match overwrites an earlier one. If no slot
		// carries MenuRow id 50058, slot stays null and the click throws, failing the test.
		View slot = null;
		for (int id : new int[] { R.id.footer_ll1, R.id.footer_ll2, R.id.footer_ll3, R.id.footer_ll4, R.id.footer_ll5 }) {
			View v = first.findViewById(id);
			if (v.getTag() != null && ((com.zalnodex.unit.MenuRow) v.getTag()).getId() == 50058)
				slot = v;
		}
		slot.performClick();
		Intent next = AppDriver.nextStarted(3000);
		assertEquals(NewsTomo.class.getName(), next.getComponent().getClassName());
		ActivityController<NewsTomo> tomo = AppDriver.launch(next);
		// Tomo counts as ready once allDownloadSuccess holds and subSection_NewsList has two
		// entries, with a limit of 10000 ms.
		assertTrue(AppDriver.idleUntil(() -> tomo.get().allDownloadSuccess && tomo.get().subSection_NewsList.size() == 2, 10000));
		return tomo;
	}

	private void setAdTag(String json) {
		// Stores the parsed JSON under startup.adtag in the server's data. Both callers do this
		// before openTomo.
		server.data().getAsJsonObject("startup").add("adtag", JsonParser.parseString(json));
	}

	/** The visible TextView under root that shows the text, waited for. */
	private static View waitFor(View root, String text) {
		// A one-element array carries the match out of the lambda, which can capture only
		// effectively final locals. The result of idleUntil is ignored, so a timeout returns null,
		// and callers assert on that.
		final View[] v = new View[1];
		AppDriver.idleUntil(() -> (v[0] = find(root, text)) != null, 10000);
		return v[0];
	}

	/**
	 * Searches depth-first in child order and skips the whole subtree of any view that is not
	 * VISIBLE. Text must match exactly, and the first match wins.
	 */
	private static View find(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A tap on the text under root: the item click of its list or grid cell, else a click. */
	private static void tap(View root, String text) {
		// Climbs until the parent is an AdapterView or is no longer a View. A text outside any
		// list or grid therefore falls through to a click on the text view itself.
		View v = waitFor(root, text);
		assertNotNull(text, v);
		View cell = v;
		while (cell.getParent() instanceof View && !(cell.getParent() instanceof AdapterView))
			cell = (View) cell.getParent();
		if (cell.getParent() instanceof AdapterView) {
			AdapterView<?> grid = (AdapterView<?>) cell.getParent();
			// getPositionForView gives the adapter position of the cell, which already accounts
			// for scrolling, and the item id is looked up for that position.
			int pos = grid.getPositionForView(cell);
			grid.performItemClick(cell, pos, grid.getItemIdAtPosition(pos));
		} else
			v.performClick();
		// A 100 ms idle after every tap lets the click's work run before the next step.
		AppDriver.idle(100);
	}
}
