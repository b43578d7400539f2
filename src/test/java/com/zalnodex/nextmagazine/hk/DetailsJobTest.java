/*
 * Opens NewsDetails and GalleryPage from a first-page list row on the test server, then checks
 * details parsing, read marks and ad loading directly. openDetails finds a row by its shown title,
 * clicks it through its ListView, and launches the NewsDetails intent that click starts; most
 * tests build on it. Views are found by recursive searches over visible views only. Waits use
 * AppDriver.idleUntil because content appears only after the looper has run for a while. Tests
 * read the activities' own fields such as pager, adLayout and adView.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.calsario.gigya.gigyalogin.SimpleImageUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.zalnodex.api.API;
import com.zalnodex.api.NewsDetailsParser;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.db.DbNewsFavorite;
import com.zalnodex.db.DbNewsRead;
import com.zalnodex.unit.MediaImage;
import com.zalnodex.unit.News;
import com.zalnodex.utilities.LoggingUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.function.Predicate;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;
import uk.co.senab.photoview.PhotoView;

/** Jobs 8 (article details) and 10 (gallery), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class DetailsJobTest {
	/**
	 * Title of the list row that openDetails taps in most tests.
	 */
	static final String TUNNEL = "Harbour tunnel reopens after overnight repairs";
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
	}

	@Test
	public void aTapInTheListOpensTheArticleWithItsBlocksMediaAndRelatedNews() throws Exception {
		DbNewsRead.clear(RuntimeEnvironment.getApplication()); // the database outlives a test
		NewsDetails d = openDetails(TUNNEL).get();
		View root = d.getWindow().getDecorView();
		// A block header appears only once the article has been fetched and shown.
		assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(root, R.id.block_header).contains("Repairs finished early"), 5000));

		assertEquals(5, d.pager.getAdapter().getCount());
		assertTrue(AppDriver.texts(root, R.id.block_content).contains("Traffic flowed again through the harbour tunnel early this morning."));
		assertEquals(View.VISIBLE, d.findViewById(R.id.news_av_box).getVisibility());
		// Related news are added as five child views of news_relatedNews.
		assertEquals(5, ((ViewGroup) d.findViewById(R.id.news_relatedNews)).getChildCount());
		// Opening the article marks it as read.
		assertTrue(DbNewsRead.isRead(d, 4771360));
		d.pager.setCurrentItem(1); // swipe on and back: each article fetched once
		// Moving to page 1 fetches article 4771361. The wait ends when the server has logged
		// exactly one hit for it.
		assertTrue(AppDriver.idleUntil(() -> server.hits(NewsServer.API_PATH + "article/catid/15326/tablet/0/artid/4771361/").size() == 1, 5000));
		d.pager.setCurrentItem(0);
		AppDriver.idle(500);
		// Back on page 0 and after 500 ms, article 4771360 still has one hit, so a page already
		// fetched is not fetched again.
		assertEquals(1, server.hits(NewsServer.API_PATH + "article/catid/15326/tablet/0/artid/4771360/").size());
		assertTrue(DbNewsRead.isRead(d, 4771361));

		// Each click on the favourite button flips the stored state: on, then off.
		d.findViewById(R.id.news_favorite).performClick();
		assertTrue(DbNewsFavorite.isFavorite(d, 4771360));
		d.findViewById(R.id.news_favorite).performClick();
		assertFalse(DbNewsFavorite.isFavorite(d, 4771360));

		// The font panel is opened before the SeekBar is set. Progress 14 is expected to give the
		// content a text size of 24.
		d.findViewById(R.id.fontsize_change).performClick();
		((SeekBar) d.findViewById(R.id.news_font_size)).setProgress(14);
		// The block's content text with its link text "Traffic notice" appended; the clickable
		// span tested below lives in it.
		TextView content = (TextView) find(root, "Drivers are asked to expect short delays during the morning rush. Traffic notice");
		assertEquals(24f, content.getTextSize(), 0.01f);

		// The tapped photo is the article's second, so the gallery opens at position 1.
		photo(root, "b4771360.png").performClick();
		Intent gallery = AppDriver.nextStarted(1000);
		assertEquals(GalleryPage.class.getName(), gallery.getComponent().getClassName());
		assertEquals(1, gallery.getIntExtra("position", -1));
		d.findViewById(R.id.news_av).performClick();
		assertEquals(VideoPage.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
		Spanned text = (Spanned) content.getText();
		// The first ClickableSpan in the content is the link. Clicking it opens WebDialog with the
		// server's page path.
		text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(content);
		Intent web = AppDriver.nextStarted(1000);
		assertEquals(WebDialog.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/web/page.html", web.getStringExtra("path"));
	}

	@Test
	public void aPhotoInTheDetailsOpensTheCachedPhotosWithCounterAndCaptions() throws Exception {
		NewsDetails d = openDetails(TUNNEL).get();
		View root = d.getWindow().getDecorView();
		File cache = d.getCacheDir();
		String base = server.baseUrl() + "/img/";
		// Waits until the block photo shows and both images are in the cache under the MD5 of
		// their URLs. The gallery shows only cached photos.
		assertTrue(AppDriver.idleUntil(() -> photo(root, "b4771360.png") != null
				&& new File(cache, SimpleImageUtils.getMD5Str(base + "p4771360.png")).exists()
				&& new File(cache, SimpleImageUtils.getMD5Str(base + "b4771360.png")).exists(), 10000));
		photo(root, "b4771360.png").performClick();

		GalleryPage g = AppDriver.<GalleryPage>launch(AppDriver.nextStarted(1000)).get();

		assertEquals(TUNNEL, g.titleView.getText().toString());
		// The counter reads "page / count", counting from 1: position 1 of two photos gives "2 /
		// 2".
		assertEquals("2 / 2", g.pageView.getText().toString());
		g.pager.setCurrentItem(0);
		assertEquals("1 / 2", g.pageView.getText().toString());
		final View[] caption = new View[1];
		assertTrue(AppDriver.idleUntil(() -> (caption[0] = find(g.pager, "Engineers at work overnight")) != null, 2000));
		// The PhotoView is the first child of the caption's parent.
		PhotoView photo = (PhotoView) ((ViewGroup) caption[0].getParent()).getChildAt(0);
		// Each single tap on the photo flips the caption between INVISIBLE and VISIBLE.
		tap(photo);
		assertEquals(View.INVISIBLE, caption[0].getVisibility());
		tap(photo);
		assertEquals(View.VISIBLE, caption[0].getVisibility());
	}

	@Test
	public void theGallerySkipsPhotosThatAreNotCached() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String[] urls = { "http://h/a.png", "http://h/b.png", "http://h/c.png", "http://h/d.png" };
		// Only a and d are cached, as copies of one image file named by the MD5 of their URLs.
		for (String u : new String[] { urls[0], urls[3] })
			Files.copy(Paths.get("stubs/server/img/a4771360.png"), new File(app.getCacheDir(), SimpleImageUtils.getMD5Str(u)).toPath());

		GalleryPage g = gallery(urls, 3); // b and c before it aren't cached: d is the second page
		assertEquals("2 / 2", g.pageView.getText().toString());
		// Pages count only cached URLs: four URLs, two cached, two pages.
		assertEquals(2, g.pager.getAdapter().getCount());
		assertEquals("1 / 2", gallery(urls, 1).pageView.getText().toString()); // the tapped photo isn't cached: the first
		assertNull(gallery(new String[] { "http://h/b.png" }, 0).pager); // none cached: no pages
	}

	@Test
	public void aFadeAdShowsOnItsPageAndOneThatLoadsAfterItsPageLostItsAdIsDropped() throws Exception {
		// A fade banner tag under menu 50059 and section 15326 for the article, set before the app
		// starts.
		server.data().getAsJsonObject("startup").add("adtag", JsonParser.parseString("{\"master_tag\":\"/0000/app/\","
				+ "\"50059\":{\"15326\":{\"article\":{\"fadeinoutbanner\":{\"tag\":\"rt/fade\",\"size\":\"320x50\"}}}}}"));
		NewsDetails d = openDetails(TUNNEL).get();
		// Once loaded, the ad view is adLayout's only child.
		assertTrue(AppDriver.idleUntil(() -> d.adLayout.getChildCount() == 1 && d.adLayout.getChildAt(0) == d.adView, 3000));

		// Page 0's ad is asked for again. The tag is then cut to master_tag alone, so page 1 has
		// no ad, and page 0's ad arriving later must leave adView null.
		d.loadAd(0);
		AdUtils.getInstance().setAdTag(d, new JSONObject("{\"master_tag\":\"/0000/app/\"}"));
		d.loadAd(1); // this page has no ad, and the one asked for before it loads now
		AppDriver.idle(300);
		assertNull(d.adView);
		// Clears the shared AdUtils tag so later tests start without it.
		AdUtils.getInstance().setAdTag(d, null);
	}

	@Test
	public void aFailedFetchShowsTheNetworkErrorAndAPullFetchesAgain() throws Exception {
		Activity page = AppDriver.launchFirstPage();
		// Waits for the list row, so the article was listed before it is removed from the server.
		AppDriver.idleUntil(() -> find(page.getWindow().getDecorView(), TUNNEL) != null, 10000);
		JsonArray articles = server.data().getAsJsonArray("articles");
		JsonElement tunnel = articles.remove(0); // the server no longer knows it: 404

		NewsDetails d = openDetails(page, TUNNEL).get();
		// The failed fetch shows the network error toast.
		assertTrue(AppDriver.idleUntil(() -> ShadowToast.showedToast(d.getString(R.string.error_network)), 5000));
		View first = page(d, TUNNEL); // the list's entry stays
		assertNotNull(first);
		// No block headers: the page has no content yet.
		assertTrue(AppDriver.texts(first, R.id.block_header).isEmpty());

		// The article is put back, at the array's end. A pull to refresh then fetches it again and
		// fills the same page.
		articles.add(tunnel);
		((PullToRefreshScrollView) first.findViewById(R.id.news_scroll)).setRefreshing();
		assertTrue(AppDriver.idleUntil(() -> AppDriver.texts(first, R.id.block_header).contains("Repairs finished early"), 5000));
	}

	@Test
	public void theArticleNeedsArtAndKeepsOnlyValidBlocksRelatedNewsAndFbUrls() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		API.getStartupParams(c, AppParams.getInstance(), AdUtils.getInstance(), LoggingUtils.getInstance()); // fbCommentBlacklist [4105]
		try {
			// Without "art" the parser throws JSONException.
			parse("{\"crn\":[]}");
			fail("art is required");
		} catch (JSONException expected) {
		}
		// One block has only empty strings and is dropped; the other has content and is kept. A
		// photo without a width is read as width 16. Of the two related items, the one with
		// psec_id "0" is dropped and 8 is kept.
		News n = parse("{\"art\":{\"remark\":null,\"cat_id\":15326,\"social\":{\"facebook\":\"?art_id=1\"},"
				+ "\"blocks\":[{\"sub_head\":\"\",\"content\":\"\"},{\"content\":\"x\",\"photos\":[{\"image_path\":\"p.png\"}]}]},"
				+ "\"crn\":[{\"issue_id\":\"1450\",\"art_id\":\"7\",\"psec_id\":\"0\"},{\"issue_id\":\"1450\",\"art_id\":\"8\",\"psec_id\":\"15326\"}]}");
		assertEquals("", n.getTitle());
		assertFalse(n.hasAv());
		assertEquals(1, n.getBlockList().size());
		assertEquals(16, n.getBlockList().get(0).getPhotoList().get(0).getWidth());
		assertEquals(1, n.getRelatedList().size());
		assertEquals(8, n.getRelatedList().get(0).getArticleId());
		assertEquals("?art_id=1", n.getFbUrl());
		// A cat_id or columnist_id of 4105 on the blacklist empties the Facebook URL.
		assertEquals("", parse("{\"art\":{\"cat_id\":4105,\"social\":{\"facebook\":\"?art_id=1\"}}}").getFbUrl());
		assertEquals("", parse("{\"art\":{\"columnist_id\":4105,\"social\":{\"facebook\":\"?art_id=1\"}}}").getFbUrl());
	}

	@Test
	public void aReadMarkStaysUntilItIsOld() {
		Context c = RuntimeEnvironment.getApplication();
		DbNewsRead.insert(c, 9000001);
		// Inserting the same id twice is accepted.
		DbNewsRead.insert(c, 9000001);
		assertFalse(DbNewsRead.isRead(c, 9000002));
		DbNewsRead.clearOlderThan(c, 259200L); // as Loading does
		assertTrue(DbNewsRead.isRead(c, 9000001));
		// A negative age clears even a mark made just now.
		DbNewsRead.clearOlderThan(c, -1L);
		assertFalse(DbNewsRead.isRead(c, 9000001));
	}

	private static News parse(String json) throws Exception {
		News n = new News();
		// The parser takes a byte stream, so the JSON is encoded as UTF-8 first.
		new NewsDetailsParser(RuntimeEnvironment.getApplication(), n).parse(new ByteArrayInputStream(json.getBytes("UTF-8")));
		return n;
	}

	/** GalleryPage started with the extras that the details give it. */
	private GalleryPage gallery(String[] urls, int position) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), GalleryPage.class).putExtra("title", "T")
				.putExtra("imgUrl", urls.clone()).putExtra("caption", java.util.Collections.nCopies(urls.length, "").toArray(new String[0])).putExtra("position", position);
		return Robolectric.buildActivity(GalleryPage.class, i).setup().get();
	}

	/** The first page, a tap on its list row with that title, and the details that the app starts. */
	private ActivityController<NewsDetails> openDetails(String title) throws Exception {
		return openDetails(AppDriver.launchFirstPage(), title);
	}

	private ActivityController<NewsDetails> openDetails(Activity page, String title) throws Exception {
		final View[] row = new View[1];
		assertTrue(AppDriver.idleUntil(() -> (row[0] = find(page.getWindow().getDecorView(), title)) != null, 10000));
		View v = row[0];
		// Climbs from the matched TextView to the ListView's direct child: getPositionForView and
		// performItemClick need the row view itself.
		while (!(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		ListView list = (ListView) v.getParent();
		int pos = list.getPositionForView(v);
		list.performItemClick(v, pos, list.getItemIdAtPosition(pos));
		Intent intent = AppDriver.nextStarted(5000);
		assertEquals(NewsDetails.class.getName(), intent.getComponent().getClassName());
		return AppDriver.launch(intent);
	}

	/** The details page with that title. */
	private static View page(NewsDetails d, String title) {
		// Only pages the pager has already created are searched; null if none has that title.
		for (int i = 0; i < d.pager.getChildCount(); i++)
			if (title.equals(((TextView) d.pager.getChildAt(i).findViewById(R.id.news_title)).getText().toString()))
				return d.pager.getChildAt(i);
		return null;
	}

	/** A tap on a view: down and up, then the double-tap wait. */
	private static void tap(View v) {
		long t = SystemClock.uptimeMillis();
		// Down and up 50 ms apart at the view's centre. The 500 ms idle then lets the double-tap
		// timeout pass, so the tap is handled as a single tap.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, v.getWidth() / 2f, v.getHeight() / 2f, 0));
		AppDriver.idle(500);
	}

	/** The shown photo of a details block whose large image is that name, or null. */
	private static View photo(View root, String name) {
		// Details photo views carry their MediaImage as the R.id.photo tag.
		return find(root, v -> v.getTag(R.id.photo) instanceof MediaImage && name.equals(((MediaImage) v.getTag(R.id.photo)).getImgLarge()));
	}

	/** The shown TextView with that text, or null. */
	private static View find(View root, String text) {
		return find(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
	}

	private static View find(View v, Predicate<View> p) {
		// Depth-first, parent before children, first match wins. A hidden view and its whole
		// subtree are skipped.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (p.test(v))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = find(((ViewGroup) v).getChildAt(i), p);
			if (f != null)
				return f;
		}
		return null;
	}
}
