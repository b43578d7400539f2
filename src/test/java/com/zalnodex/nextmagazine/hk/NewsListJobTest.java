/*
 * Robolectric tests that drive the app's news list screens against a NewsServer stub and check
 * what they show. Each test may edit the server's JSON data first, then launches the first page
 * through AppDriver or opens a menu row from it, and waits for the loaders to fill the ListView.
 * It then reads row titles, view visibility and the Intent that a tap starts. Screens are chained
 * by taking the next started Intent and launching it, as openRow, tap and toggleFavourite do. The
 * last two tests call the DbNews and DbNewsFavorite storage directly, with no screen involved.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnodex.api.API;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbHelper;
import com.zalnodex.db.DbNews;
import com.zalnodex.db.DbNewsFavorite;
import com.zalnodex.unit.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Jobs 5, 6, 7 and 9: the news lists from their menu rows, and the storage they rest on. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp")
public class NewsListJobTest {
	/**
	 * Article titles from the server's seed data; the assertions compare row texts against these.
	 */
	static final String HARBOUR = "Harbour tunnel reopens after overnight repairs", NIGHT = "Night market returns to Temple Street",
			LIBRARY = "Library hours extended in Sha Tin", WEEKEND = "Weekend weather review";
	NewsServer server;
	Context app;

	@Before
	public void setUp() throws Exception {
		// A new stub server per test, so edits to data() never reach the next test.
		server = AppDriver.freshServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void tearDown() {
		// The first test adds an ad slot, and the ad tag is kept on the AdUtils singleton, so it
		// is reset after every test.
		AdUtils.getInstance().setAdTag(app, null);
	}

	@Test
	public void realTimeShowsEachSectionWithItsAdRowAndATapOpensTheDetails() throws Exception {
		// Added before launch so the startup parse sees it: a fixed banner for menu 50059,
		// category 15326, asked for at position 2.
		server.data().getAsJsonObject("startup").getAsJsonObject("adtag").add("50059", JsonParser.parseString(
				"{\"15326\":{\"list\":{\"fixedbanner1\":{\"position\":2,\"tag\":\"rt/list1\",\"size\":\"320x50\"}}}}"));
		NewsRealTime rt = (NewsRealTime) AppDriver.launchFirstPage();
		ListView list = currentList(rt.pager);
		// Five rows are expected: the four named articles plus one with a Chinese title.
		assertTrue(AppDriver.idleUntil(() -> titles(list).size() == 5, 5000));

		assertEquals("[News, Finance]", texts((ViewGroup) rt.findViewById(R.id.breadcrumb_textBox)).toString());
		assertEquals(Arrays.asList(HARBOUR, NIGHT, "市區交通改道安排", LIBRARY, WEEKEND), titles(list));
		assertEquals(View.GONE, ((View) list.getParent()).findViewById(R.id.empty_bg).getVisibility());
		// Loading the first page also requests the neighbouring Finance section, category 15327.
		assertFalse(catHits("articlecontent", "15327").isEmpty());
		View ad = null;
		// Looks through the laid-out children for a wrapper whose first child is the ad view; if
		// several match, the last one is kept.
		for (int i = 0; i < list.getChildCount(); i++)
			if (list.getChildAt(i) instanceof ViewGroup && ((ViewGroup) list.getChildAt(i)).getChildAt(0) instanceof PublisherAdView)
				ad = list.getChildAt(i);
		assertNotNull(ad);
		assertEquals(2, list.getPositionForView(ad)); // after the pull header and the first article
		assertEquals(View.VISIBLE, ad.getVisibility());

		Intent details = tap(list, WEEKEND);
		assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
		// The details Intent carries every article of the list in list order, and position is the
		// index of the tapped one among them. WEEKEND is the fifth article, so its position is 4;
		// the ad row and the pull header are not counted.
		assertEquals("[4771360, 4771361, 4771362, 4771363, 4771000]", ids(details));
		assertEquals(4, details.getIntExtra("position", -1));
	}

	@Test
	public void realTimeSubsectionPickerShowsTheSubsectionAPullRefillsItAndItsMoreRowGoesToTheNextSection() throws Exception {
		NewsRealTime rt = (NewsRealTime) AppDriver.launchFirstPage();
		assertTrue(AppDriver.idleUntil(() -> rt.allDownloadSuccess, 5000));
		Button action = (Button) rt.findViewById(R.id.header_action);
		assertEquals("Local", action.getText().toString());
		// The header button opens the subsection picker, and picking row 0 shows the Local
		// subsection, which holds only two articles.
		action.performClick();
		ListView picker = (ListView) rt.findViewById(R.id.section_menu);
		AppDriver.idle(200);
		assertEquals(View.VISIBLE, picker.getVisibility());
		picker.performItemClick(picker.getChildAt(0), 0, 0);
		ListView list = currentList(rt.pager);
		AppDriver.idleUntil(() -> titles(list).size() == 2, 3000);
		assertEquals(Arrays.asList(NIGHT, LIBRARY), titles(list));
		assertEquals(View.GONE, picker.getVisibility());

		addArticleLike(1, 4771398, "Pier lights repaired"); // 4771361, in 15400
		// Pulling inside a held database transaction makes the loader wait, so the pull's own
		// layout pass runs before the list is refilled.
		pullWithLoaderHeld(list);
		assertTrue(AppDriver.idleUntil(() -> titles(list).size() == 3, 5000));
		// The copy's pub_date is newer than the other two rows, so it is listed first within the
		// subsection.
		assertEquals(Arrays.asList("Pier lights repaired", NIGHT, LIBRARY), titles(list));
		Intent details = tap(list, NIGHT);
		assertEquals("[4771398, 4771361, 4771363]", ids(details));
		// In the ids [4771398, 4771361, 4771363], NIGHT is at index 1.
		assertEquals(1, details.getIntExtra("position", -1));

		// The list's last row is a "more" button, and tapping it moves the pager to the next
		// section, Finance on page 1.
		tap(list, rt.getString(R.string.button_more));
		assertTrue(AppDriver.idleUntil(() -> rt.pager.getCurrentItem() == 1, 2000));
		assertEquals(View.GONE, action.getVisibility()); // Finance has no subsections
	}

	@Test
	public void realTimeSubsectionWhoseListFailedToLoadShowsAnEmptyList() throws Exception {
		// Adds an article to subsection 15400 whose media:group holds a bare number. The list then
		// shows no rows and the empty background instead.
		server.data().getAsJsonArray("articles").add(JsonParser.parseString(
				"{\"sec_id\":\"15999\",\"subsec_id\":\"15400\",\"art_id\":\"1\",\"pub_date\":1,\"media:group\":[1]}"));
		NewsRealTime rt = (NewsRealTime) AppDriver.launchFirstPage();
		assertTrue(AppDriver.idleUntil(() -> rt.allDownloadSuccess, 5000));
		rt.findViewById(R.id.header_action).performClick();
		ListView picker = (ListView) rt.findViewById(R.id.section_menu);
		AppDriver.idle(200);
		picker.performItemClick(picker.getChildAt(0), 0, 0);
		AppDriver.idle(200);
		ListView list = currentList(rt.pager);
		assertEquals(new ArrayList<String>(), titles(list));
		assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.empty_bg).getVisibility());
	}

	@Test
	public void realTimeReloadsOnPullAndOnResumeOnlyPastItsTtl() throws Exception {
		ActivityController<NewsRealTime> c = openRow((BaseMenuActivity) AppDriver.launchFirstPage(), 50059);
		ListView list = currentList(c.get().pager);
		assertTrue(AppDriver.idleUntil(() -> titles(list).size() == 5 && c.get().allDownloadSuccess, 5000));
		addArticleLike(2, 4771399, "Ferry fares frozen"); // 4771362, plain
		server.clearReceived();

		pullWithLoaderHeld(list);
		assertTrue(AppDriver.idleUntil(() -> titles(list).contains("Ferry fares frozen"), 5000));
		assertEquals(Arrays.asList(HARBOUR, "Ferry fares frozen", NIGHT), titles(list).subList(0, 3));
		// A pull within the TTL fetches only the pulled section, so Finance (15327) gets no new
		// request.
		assertTrue(catHits("articlecontent", "15327").isEmpty()); // within the TTL only this section

		// Points the API at a path the stub does not serve, so the pull fails. The error toast
		// appears and the six rows already shown stay.
		API.setApiBaseURL(server.baseUrl() + "/gone/");
		pull(list);
		assertTrue(AppDriver.idleUntil(() -> app.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(6, titles(list).size());
		API.setApiBaseURL(server.apiBaseUrl());

		server.clearReceived();
		c.pause().resume();
		AppDriver.idle(500);
		// Resuming within the TTL sends no content request at all.
		assertTrue(server.hits(NewsServer.API_PATH + "articlecontent").isEmpty());
		// Finance was stored 301 s ago (its TTL is 300 s): the whole page is stale.
		ContentValues old = new ContentValues();
		old.put("localUpdateDate", System.currentTimeMillis() - 301000);
		DbHelper.getInstance(app).getWritableDatabase().update("table_last_updated", old, "typeId=? and sectionId=?", new String[] { "50059", "15327" });
		c.pause().resume();
		// awaitServer is used instead of idleUntil because it does not run the main looper while
		// the loaders rewrite the shown list.
		awaitServer(() -> !catHits("articlecontent", "15326").isEmpty() && !catHits("articlecontent", "15327").isEmpty());
	}

	@Test
	public void themeShowsItsSectionsFromThemeArticleListAndATapOpensTheDetails() throws Exception {
		BaseMenuActivity first = (BaseMenuActivity) AppDriver.launchFirstPage();
		NewsTheme theme = (NewsTheme) openRow(first, 50041).get();
		ListView list = currentList(theme.pager);
		assertTrue(AppDriver.idleUntil(() -> titles(list).size() == 3, 5000));
		assertEquals("[Lifestyle, Travel]", texts((ViewGroup) theme.findViewById(R.id.breadcrumb_textBox)).toString());
		assertEquals(Arrays.asList("Ten quiet beaches to visit", "Home cooking: steamed fish", "Tea houses of the old town"), titles(list));

		((ViewGroup) theme.findViewById(R.id.breadcrumb_textBox)).getChildAt(1).performClick();
		// Tapping the second breadcrumb moves the pager to page 1, whose list comes from
		// themearticlelist with catid 4105.
		assertTrue(AppDriver.idleUntil(() -> theme.pager.getCurrentItem() == 1 && titles(currentList(theme.pager)).size() == 2, 5000));
		assertFalse(catHits("themearticlelist", "4105").isEmpty());
		Intent details = tap(currentList(theme.pager), "Ferry routes to outlying islands");
		assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
		assertEquals("[4771390, 4771391]", ids(details));
		assertEquals(1, details.getIntExtra("position", -1));
	}

	@Test
	public void timelineShowsTheTagsArticlesByIssueAndATapOpensTheDetails() throws Exception {
		BaseMenuActivity first = (BaseMenuActivity) AppDriver.launchFirstPage();
		NewsTimeline timeline = (NewsTimeline) openRow(first, 50049).get();
		assertTrue(AppDriver.idleUntil(() -> titles(timeline.listView).size() == 8, 5000));
		// The tag parameter is the row's slug and related tags joined with commas.
		assertEquals("topic-a,topic-b,topic-c", server.hits(NewsServer.API_PATH + "timeline").get(0).fields.get("tag"));
		// Issue numbers appear as header rows ("1450", "1449") between the articles.
		assertEquals(Arrays.asList("1450", HARBOUR, "Markets close higher on property gains", NIGHT, "Home cooking: steamed fish",
				"1449", "Retail sales dip in April", WEEKEND), titles(timeline.listView));

		Intent details = tap(timeline.listView, "Retail sales dip in April");
		// The header rows are left out of the details list. Retail sales is row 6, minus the two
		// headers before it, which gives position 4.
		assertEquals("[4771360, 4771370, 4771361, 4771381, 4771372, 4771000]", ids(details));
		assertEquals(4, details.getIntExtra("position", -1));
	}

	@Test
	public void timelineOfATagWithNoArticlesIsEmptyAndAFailedFetchShowsTheError() throws Exception {
		// Setting the slug alone with no related tags makes the request ask for topic-c only,
		// which the server has no articles for.
		JsonObject row = server.data().getAsJsonArray("catlist").get(3).getAsJsonObject(); // 50049
		row.addProperty("slug", "topic-c");
		row.addProperty("related_tags", "");
		BaseMenuActivity first = (BaseMenuActivity) AppDriver.launchFirstPage();
		NewsTimeline timeline = (NewsTimeline) openRow(first, 50049).get();
		assertTrue(AppDriver.idleUntil(() -> timeline.loadingIndicator.getVisibility() == View.GONE, 5000));
		assertEquals("topic-c", server.hits(NewsServer.API_PATH + "timeline").get(0).fields.get("tag"));
		// An empty result shows no toast; only a failed fetch does, as the next step checks.
		assertEquals(1, timeline.listView.getCount()); // the pull header alone
		assertNull(ShadowToast.getTextOfLatestToast());

		API.setApiBaseURL(server.baseUrl() + "/gone/");
		NewsTimeline failed = (NewsTimeline) openRow(first, 50049).get();
		assertTrue(AppDriver.idleUntil(() -> app.getString(R.string.error_network).equals(ShadowToast.getTextOfLatestToast()), 5000));
		assertEquals(View.GONE, failed.loadingIndicator.getVisibility());
	}

	@Test
	public void favouritesListSavedArticlesNewestFirstAndShowTheEmptyViewWhenTheLastIsRemoved() throws Exception {
		// Clears all saved favourites first, because the database outlives a single screen.
		for (News n : DbNewsFavorite.getList(app))
			DbNewsFavorite.delete(app, n.getArticleId());
		NewsRealTime rt = (NewsRealTime) AppDriver.launchFirstPage();
		ListView list = currentList(rt.pager);
		assertTrue(AppDriver.idleUntil(() -> titles(list).size() == 5, 5000));
		toggleFavourite(tap(list, NIGHT));
		toggleFavourite(tap(list, LIBRARY));

		ActivityController<NewsFavorite> c = openRow(rt, 50048);
		NewsFavorite fav = c.get();
		AppDriver.idle(300);
		// The article saved last (LIBRARY) is listed first.
		assertEquals(Arrays.asList(LIBRARY, NIGHT), titles(fav.newsListView));
		assertEquals(View.GONE, fav.layoutNone.getVisibility());

		Intent details = tap(fav.newsListView, LIBRARY);
		assertEquals("[4771363, 4771361]", ids(details));
		// The favourites list passes only its own two articles to the details screen, with LIBRARY
		// at index 0.
		assertEquals(0, details.getIntExtra("position", -1));
		toggleFavourite(details); // removed from its details
		// The favourites screen rebuilds its list on resume, so a removal shows only after pause
		// and resume.
		c.pause().resume();
		AppDriver.idle(300);
		assertEquals(Arrays.asList(NIGHT), titles(fav.newsListView));
		toggleFavourite(tap(fav.newsListView, NIGHT));
		c.pause().resume();
		AppDriver.idle(300);
		assertEquals(0, fav.newsListView.getCount());
		assertEquals(View.VISIBLE, fav.layoutNone.getVisibility());
	}

	@Test
	public void aReadArticleIsMarkedReadInTheList() throws Exception {
		ActivityController<NewsRealTime> c = openRow((BaseMenuActivity) AppDriver.launchFirstPage(), 50059);
		ListView list = currentList(c.get().pager);
		assertTrue(AppDriver.idleUntil(() -> titles(list).size() == 5, 5000));
		com.zalnodex.db.DbNewsRead.clear(app);
		Intent details = tap(list, LIBRARY);
		// The list is paused while the details screen runs its whole lifecycle, so the resume then
		// redraws the read marks.
		c.pause();
		AppDriver.launch(details).pause().stop().destroy();
		c.resume();
		AppDriver.idle(300);
		assertEquals(R.drawable.news_read, readMark(list, LIBRARY));
		assertEquals(R.drawable.news_unread, readMark(list, NIGHT));
	}

	@Test
	public void favouriteStorageKeepsTheFirstCopyOfAnArticle() {
		for (News n : DbNewsFavorite.getList(app))
			DbNewsFavorite.delete(app, n.getArticleId());
		News a = new News();
		a.setArticleId(1);
		a.setTitle("first");
		DbNewsFavorite.insert(app, a);
		a.setTitle("second");
		// Inserting a second time with the same article id leaves the stored row unchanged, as the
		// title check shows.
		DbNewsFavorite.insert(app, a); // already saved: the first copy stays
		List<News> saved = DbNewsFavorite.getList(app);
		assertEquals(1, saved.size());
		assertEquals("first", saved.get(0).getTitle());
		assertTrue(DbNewsFavorite.isFavorite(app, 1));
		DbNewsFavorite.delete(app, 1);
		assertFalse(DbNewsFavorite.isFavorite(app, 1));
	}

	@Test
	public void updateDatesAreKeptPerSectionAndANeverLoadedPageIsStale() {
		// Rows are keyed by type and section: type 1 and section 10 holds one date.
		DbNews.insertUpdateDate(app, 1, 10, 300L);
		DbNews.insertUpdateDate(app, 1, 10, 500L); // replaces the row of the section
		assertEquals(500L, DbNews.getUpdateDate(app, 1, 10));
		// A section or type that was never stored reads as 0, which counts as stale.
		assertEquals(0L, DbNews.getUpdateDate(app, 1, 11));
		assertEquals(0L, DbNews.getTypeLocalUpdateDate(app, 2));
	}

	/** Opens the side menu of a screen, taps the row with the given id and starts the screen it asks for. */
	private static <T extends android.app.Activity> ActivityController<T> openRow(BaseMenuActivity from, int menuId) throws Exception {
		// Opens the side menu and waits for it to lay out before the row is clicked.
		from.showMenuHeader(null);
		AppDriver.idle(300);
		int pos = 0;
		// Finds the row's index in MenuParams' list. If the id is missing, get throws
		// IndexOutOfBoundsException rather than the loop running on.
		while (MenuParams.getInstance().getMenuList().get(pos).getId() != menuId)
			pos++;
		((ListView) from.findViewById(R.id.menu_list)).performItemClick(null, pos, pos);
		Intent next = AppDriver.nextStarted(3000);
		assertNotNull(next);
		return AppDriver.launch(next);
	}

	/** Taps the row showing the text and returns the screen it starts (null when it starts none). */
	private static Intent tap(ListView list, String text) {
		View row = row(list, text);
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
		// Returns null when the tap started no activity.
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	private static View row(ListView list, String text) {
		// Lets pending layout run first, because only the rows currently laid out are searched.
		AppDriver.idle(100);
		for (int i = 0; i < list.getChildCount(); i++)
			if (texts(list.getChildAt(i)).contains(text))
				return list.getChildAt(i);
		throw new AssertionError("no row " + text);
	}

	/** The details screen of the intent, its favourite button tapped, then closed. */
	private static void toggleFavourite(Intent details) throws Exception {
		ActivityController<NewsDetails> d = AppDriver.launch(details);
		d.get().findViewById(R.id.news_favorite).performClick();
		// Taking the details screen down to destroy leaves the next launch free to start a fresh
		// one.
		d.pause().stop().destroy();
	}

	/** The list on the pager's current page. */
	private static ListView currentList(ViewPager pager) {
		// ViewPager places page i at left = i × width. For example, with a width of 480 and
		// current item 1, the page whose left is 480 is the one shown.
		AppDriver.idle(100);
		for (int i = 0; i < pager.getChildCount(); i++)
			if (pager.getChildAt(i).getLeft() == pager.getCurrentItem() * pager.getWidth())
				return (ListView) pager.getChildAt(i).findViewById(R.id.pager_newslist);
		throw new AssertionError("no page shown");
	}

	private static List<String> titles(View root) {
		return AppDriver.texts(root, R.id.news_title);
	}

	/**
	 * Collects TextView texts depth first, parent before children, so the order follows the
	 * layout.
	 */
	private static List<String> texts(View v) {
		List<String> out = new ArrayList<String>();
		if (v instanceof TextView)
			out.add(((TextView) v).getText().toString());
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			out.addAll(texts(((ViewGroup) v).getChildAt(i)));
		return out;
	}

	private static String ids(Intent details) {
		List<Long> ids = new ArrayList<Long>();
		// The "news" extra is read as an ArrayList of News; this cast is unchecked.
		for (News n : (ArrayList<News>) details.getSerializableExtra("news"))
			ids.add(n.getArticleId());
		return ids.toString();
	}

	private List<NewsServer.Received> catHits(String node, String catid) {
		List<NewsServer.Received> out = new ArrayList<NewsServer.Received>();
		for (NewsServer.Received r : server.hits(NewsServer.API_PATH + node))
			if (catid.equals(r.fields.get("catid")))
				out.add(r);
		return out;
	}

	/** Adds to the server a copy of its article at the index, with a new id and title, second newest of all. */
	private void addArticleLike(int index, long id, String title) {
		// The deep copy leaves the original entry unchanged and keeps its section and subsection,
		// so the new article lists beside it.
		JsonObject copy = server.data().getAsJsonArray("articles").get(index).getAsJsonObject().deepCopy();
		copy.addProperty("art_id", id);
		copy.addProperty("title", title);
		copy.addProperty("pub_date", 1400085500);
		server.data().getAsJsonArray("articles").add(copy);
	}

	/**
	 * Pulls the list. The loader refills the shown list in place; it is held at its update-date write
	 * until the pull's own layout has run, as the network answer comes frames later on a device.
	 */
	private void pullWithLoaderHeld(ListView list) {
		SQLiteDatabase db = DbHelper.getInstance(app).getWritableDatabase();
		// The loader can't complete its write while this transaction holds the database.
		db.beginTransaction();
		try {
			pull(list);
			AppDriver.idle(200);
		} finally {
			// Closing in finally releases the loader even when the pull throws. No
			// setTransactionSuccessful is called because the test writes nothing here.
			db.endTransaction();
		}
	}

	/** Pulls the list down from its top and lets go. */
	private static void pull(View list) {
		float d = list.getResources().getDisplayMetrics().density;
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 20, 0));
		// Drags 200 dp down from y=20. At density 2, the move ends at y=420 px.
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50, 20 + 200 * d, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 50, 20 + 200 * d, 0));
	}

	/** Waits without running the main looper (the loaders refill a shown list in place). */
	private static void awaitServer(BooleanSupplier received) throws InterruptedException {
		// Polls every 20 ms for up to 5 s, then asserts once more so a timeout fails with the
		// final state.
		for (long end = System.currentTimeMillis() + 5000; !received.getAsBoolean() && System.currentTimeMillis() < end;)
			Thread.sleep(20);
		assertTrue(received.getAsBoolean());
	}

	private static int readMark(ListView list, String title) {
		// Compares the resource id the row's read icon was created from.
		return shadowOf(((ImageView) row(list, title).findViewById(R.id.news_read)).getDrawable()).getCreatedFromResId();
	}
}
