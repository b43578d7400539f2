/*
 * Robolectric tests for the app's outside services: push broadcasts and push links, sign-in with
 * its NGS notice, the NGS event log, the internal log, the pixel tracker and the analytics
 * tracker. Most tests begin with firstPage, which runs Loading with a launcher Intent and launches
 * the screen it starts. The test then drives the UI or sends broadcasts, and reads what reached
 * the NewsServer stub through server.hits or what the global tracker recorded. Tracker hits build
 * up over a test, so tests note the count before acting and read only the later hits. After each
 * test, signOut logs out and clears the stored user ids so no sign-in carries over.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.urbanairship.push.BaseIntentReceiver.*;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellavia.nxtomo.NxTomoModel;
import com.calsario.gigya.gigyalogin.GigyaHelper;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.urbanairship.push.PushMessage;
import com.zalnodex.api.StartUpParamsParser;
import com.zalnodex.data.MenuParams;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.GcmUtils;
import com.zalnodex.utilities.TrackerUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Jobs 19 to 24: push, sign-in, the NGS event log, the internal log, the pixel tracker and analytics. */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobTest {
	/**
	 * Path of the NGS event endpoint; events() groups the hits there by event name.
	 */
	static final String EVENTS = "/ngslog/v1/event_create.json";
	NewsServer server;
	Context app;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
		app = RuntimeEnvironment.getApplication();
	}

	@After
	public void signOut() {
		// Sign-in state sits in GSAPI, GigyaHelper and NxTomoModel, so every one of them is reset.
		GSAPI.getInstance().logout();
		GigyaHelper.getInstance(app).saveUser(null);
		GigyaHelper.getInstance(app).saveNGSUser(null);
		NxTomoModel.setUSER_ID("");
		NxTomoModel.setGIGYA_ID("");
	}

	@Test
	public void pushStoresTheChannelLogsThePushesAndItsLinkOpensTheScreen() throws Exception {
		firstPage(); // Loading turns the notifications on
		// The pushes are sent only once an activity is in the foreground.
		AppDriver.idleUntil(() -> ActivityStackManager.getInstance().getActivityStatus() == ActivityStackManager.ActivityStatus.STATUS_FOREGROUND, 10000);
		// The tracker's hit count before the broadcasts, so only the hits they cause are read.
		int before = hits().size();
		broadcast(new Intent(ACTION_CHANNEL_UPDATED).putExtra(EXTRA_CHANNEL_ID, "channel-7"));
		broadcast(new Intent(ACTION_PUSH_RECEIVED).putExtra(PushMessage.EXTRA_TITLE, "Tunnel reopens").putExtra(EXTRA_NOTIFICATION_ID, 101));
		broadcast(new Intent(ACTION_NOTIFICATION_OPENED).putExtra(PushMessage.EXTRA_ALERT, "Read it now").putExtra(EXTRA_NOTIFICATION_ID, 101));

		assertEquals("channel-7", GcmUtils.getChannelID(app));
		// A received push logs View with its title, and an opened push logs Goto with its alert.
		assertEquals("[View/Tunnel reopens, Goto/Read it now]", events(before, "UANotification").toString());
		assertEquals(Loading.class.getName(), AppDriver.nextStarted(5000).getComponent().getClassName());

		Intent screen = followPushLink(new Intent(Intent.ACTION_VIEW, Uri.parse("http://suddenplus/list?menu=50059&cat=15327")));
		assertEquals(NewsRealTime.class.getName(), screen.getComponent().getClassName());
		// The link's cat parameter reaches the list screen as cate_id.
		assertEquals(15327, screen.getIntExtra("cate_id", 0));
		assertTrue(screen.getBooleanExtra("isPushGoTo", false));
	}

	@Test
	public void pushRegistrationFailureClearsTheChannelAnOpenedPushWithoutAlertIsLoggedByIdAndALandingPageOpensTheWebPage() throws Exception {
		GcmUtils.setChannelID(app, "old");
		// A channel update that carries the error extra clears the stored channel to "" instead of
		// storing "x".
		broadcast(new Intent(ACTION_CHANNEL_UPDATED).putExtra(EXTRA_CHANNEL_ID, "x").putExtra(EXTRA_ERROR, true));
		assertEquals("", GcmUtils.getChannelID(app));

		int before = hits().size();
		broadcast(new Intent(ACTION_NOTIFICATION_OPENED).putExtra(EXTRA_NOTIFICATION_ID, 102));
		// With no alert in the opened push, the label falls back to the notification id, 102.
		assertEquals("[Goto/102]", events(before, "UANotification").toString());

		String page = server.baseUrl() + "/web/page.html";
		Intent web = followPushLink(new Intent("com.urbanairship.actions.SHOW_LANDING_PAGE_INTENT_ACTION", Uri.parse(page)));
		assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
		// The landing page path gains "latitude=0&longitude=0&" after a "?" when it has no query.
		assertEquals(page + "?latitude=0&longitude=0&", web.getStringExtra("path"));
		web = followPushLink(new Intent("com.urbanairship.actions.SHOW_LANDING_PAGE_INTENT_ACTION", Uri.parse(page + "?pier=7&day=sat")));
		// An existing query is kept, and the location parameters follow it after "&".
		assertEquals(page + "?pier=7&day=sat&latitude=0&longitude=0&", web.getStringExtra("path"));
	}

	@Test
	public void signInFromTheMenuUserRowSavesTheAccountSendsTheNgsNoticeAndShowsTheName() throws Exception {
		BaseMenuActivity page = firstPage().get();
		GigyaHelper gigya = GigyaHelper.getInstance(app);
		View login = page.findViewById(R.id.user_login);
		assertEquals(View.VISIBLE, login.getVisibility());

		login.performClick(); // opens the service's sign-in screen, whose stand-in signs in here:
		GSAPI.getInstance().login(account("u-42", "Ann", "Lee"));
		// Waits until the NGS user id is stored; that id is set from the server's answer to the
		// notice.
		AppDriver.idleUntil(() -> !gigya.getNGSUserDataId().isEmpty(), 10000);

		assertEquals("u-42", gigya.getAccount().getString("UID"));
		// The NGS id "ngs-u-42" comes from the stub's answer to the notice sent for UID u-42.
		assertEquals("ngs-u-42", gigya.getNGSUserDataId());
		NewsServer.Received notice = server.hits("/ngs/v1/call.json").get(0);
		assertEquals("u-42 " + NewsServer.NGS_NOTIFY_API, notice.fields.get("uid") + " " + notice.fields.get("api"));
		assertEquals(View.GONE, login.getVisibility());
		assertEquals("Ann Lee", ((TextView) page.findViewById(R.id.user_name)).getText().toString());

		GSAPI.getInstance().logout();
		AppDriver.idle(200);
		// Logging out clears both the saved account and the NGS id, and brings the login row back.
		assertNull(gigya.getAccount());
		assertEquals("", gigya.getNGSUserDataId());
		assertEquals(View.VISIBLE, login.getVisibility());
	}

	@Test
	public void openingTheMenuDropsAnAccountWhoseSessionIsGoneAndARefusedNgsNoticeKeepsNoUserId() throws Exception {
		BaseMenuActivity page = firstPage().get();
		GigyaHelper gigya = GigyaHelper.getInstance(app);
		gigya.saveUser(account("u-9", "Di", "Ho")); // kept from an earlier run, its session gone
		page.findViewById(R.id.header_menu_button).performClick();
		// Opening the menu checks the saved account, and one whose session is gone is dropped.
		assertTrue(AppDriver.idleUntil(() -> gigya.getAccount() == null, 10000));
		assertEquals(View.VISIBLE, page.findViewById(R.id.user_login).getVisibility());

		// An account with no UID, so the NGS notice is refused with status 400.
		GSAPI.getInstance().login(account(null, "Cy", "Ng"));
		AppDriver.idleUntil(() -> !server.hits("/ngs/v1/call.json").isEmpty(), 10000);
		AppDriver.idle(300); // an answer would be kept by now
		assertEquals(400, server.hits("/ngs/v1/call.json").get(0).status);
		assertEquals("", gigya.getNGSUserDataId());
		// The account is kept even though the notice failed; only the NGS id stays empty.
		assertNotNull(gigya.getAccount());
	}

	@Test
	public void ngsEventLogRecordsStartResumePageViewPauseAndEnd() throws Exception {
		// The device id set here should come back as the udid field of the events.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("358240051111110");
		ActivityController<BaseMenuActivity> page = firstPage();
		// Going away and coming back gives the app_pause and app_resume events.
		page.pause().stop().restart().resume();
		page.get().onBackPressed();
		// The first back press does not end the app; after the second, a confirm dialog appears,
		// and its positive button leads to app_end.
		page.get().onBackPressed();
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idleUntil(() -> events().containsKey("app_end"), 10000);

		assertTrue(events().keySet().toString(), events().keySet().containsAll(List.of("app_start", "app_resume", "page_view", "app_pause", "app_end")));
		NewsServer.Received view = events().get("page_view");
		assertEquals("358240051111110", view.fields.get("udid"));
		String json = view.fields.get("json");
		assertTrue(json, json.contains("\"menu_id\":\"50059\"") && json.contains("\"article_category_id\":\"15326\""));
	}

	@Test
	public void ngsEventsCarryTheSignedInUser() throws Exception {
		ActivityController<BaseMenuActivity> page = firstPage();
		GSAPI.getInstance().login(account("u-7", "Bo", "Ip"));
		AppDriver.idleUntil(() -> !GigyaHelper.getInstance(app).getNGSUserDataId().isEmpty(), 10000);
		page.pause().stop().restart().resume(); // away and back
		// Clears the hits so the page_view read below comes from the swipe alone.
		server.clearReceived();
		((NewsRealTime) page.get()).pager.setCurrentItem(1); // a swipe to Finance
		AppDriver.idleUntil(() -> events().containsKey("page_view"), 10000);

		NewsServer.Received view = events().get("page_view");
		assertEquals("ngs-u-7", view.fields.get("user_id"));
		// Events sent after sign-in carry both the NGS id and the sign-in UID.
		assertTrue(view.fields.get("json"), view.fields.get("json").contains("\"gigya_uid\":\"u-7\""));
	}

	@Test
	public void internalLogPostsTheArticleView() throws Exception {
		Activity page = firstPage().get();
		tapRow(page, "Harbour tunnel reopens after overnight repairs");
		AppDriver.launch(AppDriver.nextStarted(5000));
		AppDriver.idleUntil(() -> !server.hits("/log/m.php").isEmpty(), 10000);

		NewsServer.Received log = server.hits("/log/m.php").get(0);
		// The internal log is a POST of a pageview for /article/<id>, together with the article's
		// issue.
		assertEquals("POST pageview /article/4771360 1450", log.method + " " + log.fields.get("type") + " "
				+ log.fields.get("pageview") + " " + log.fields.get("issue"));
		// An article opened from the real-time list carries no extra name/value pairs.
		assertNull(log.fields.get("name2"));
	}

	@Test
	public void internalLogOfAThemeArticleCarriesItsSectionAndMenu() throws Exception {
		Activity page = firstPage().get();
		((BaseMenuActivity) page).showMenuHeader(null);
		AppDriver.idle(300);
		int pos = 0;
		while (MenuParams.getInstance().getMenuList().get(pos).getId() != 50041)
			pos++;
		((ListView) page.findViewById(R.id.menu_list)).performItemClick(null, pos, pos);
		Activity theme = AppDriver.launch(AppDriver.nextStarted(5000)).get();
		tapRow(theme, "Ten quiet beaches to visit");
		AppDriver.launch(AppDriver.nextStarted(5000));
		AppDriver.idleUntil(() -> !server.hits("/log/m.php").isEmpty(), 10000);

		NewsServer.Received log = server.hits("/log/m.php").get(0);
		assertEquals("/article/4771380", log.fields.get("pageview"));
		// An article opened from a theme carries its feature id and menu id as the second and
		// third name/value pairs.
		assertEquals("feature_id=4104 menu_id=50041", log.fields.get("name2") + "=" + log.fields.get("value2") + " "
				+ log.fields.get("name3") + "=" + log.fields.get("value3"));
	}

	@Test
	public void pixelTrackerSendsTheListingAndTheArticle() throws Exception {
		Activity page = firstPage().get();
		AppDriver.idleUntil(() -> !server.hits("/pixel/").isEmpty(), 10000);
		Map<String, String> listing = server.hits("/pixel/1x1.gif").get(0).fields;
		// The listing hit is sent with CID 0.
		assertEquals("PAGEVIEW News 0", listing.get("ACTION") + " " + listing.get("SECTION") + " " + listing.get("CID"));

		tapRow(page, "Harbour tunnel reopens after overnight repairs");
		AppDriver.launch(AppDriver.nextStarted(5000));
		// Filtering on a CID other than "0" keeps only the article hit, which may arrive after the
		// listing one.
		AppDriver.idleUntil(() -> server.hits("/pixel/").stream().anyMatch(r -> !"0".equals(r.fields.get("CID"))), 10000);
		Map<String, String> article = server.hits("/pixel/").stream().filter(r -> !"0".equals(r.fields.get("CID"))).findFirst().get().fields;
		assertEquals("ARTICLE 4771360 1450", article.get("CONTENT") + " " + article.get("CID") + " " + article.get("ISSUEID"));
	}

	@Test
	public void pixelDisabledSendsNothingAndAPixelBlockWithoutPathTurnsItOnAtTheSameUrl() throws Exception {
		// Turns the pixel off in the startup data before launch.
		server.data().getAsJsonObject("startup").getAsJsonObject("service").getAsJsonObject("pixel").addProperty("enable", false);
		NewsRealTime page = (NewsRealTime) firstPage().get();
		// Waits for the page_view event and idles a little more so that any pixel request would
		// have been made by the time the check runs.
		AppDriver.idleUntil(() -> events().containsKey("page_view"), 10000);
		AppDriver.idle(300);
		assertTrue(server.hits("/pixel/").isEmpty());

		// A startup answer without a service block leaves the pixel off, so swiping still sends
		// nothing.
		parseStartUp("{\"issue\": 1450}"); // no service block: the pixel settings stay
		page.pager.setCurrentItem(1);
		AppDriver.idle(500);
		assertTrue(server.hits("/pixel/").isEmpty());

		// A pixel block holding only enable turns the pixel back on, and hits still go to
		// /pixel/1x1.gif.
		parseStartUp("{\"service\": {\"pixel\": {\"enable\": true}}}");
		page.pager.setCurrentItem(0);
		AppDriver.idleUntil(() -> !server.hits("/pixel/").isEmpty(), 10000);
		assertEquals("News", server.hits("/pixel/1x1.gif").get(0).fields.get("SECTION"));
	}

	@Test
	public void analyticsGetsTheListingTheMenuClicksAndTheWebScreen() throws Exception {
		// Counted before firstPage so the listing hit from the first page is included.
		int before = hits().size();
		BaseMenuActivity page = firstPage().get();
		page.findViewById(R.id.header_menu_button).performClick();
		tapRow(page, "Web page");
		AppDriver.launch(AppDriver.nextStarted(5000));

		assertEquals("[Default/Real-time/News/]", events(before, "Listing").toString());
		// The header button logs Menu Open twice, with and without the Header label, before the
		// side click is logged.
		assertEquals("[Menu Open/, Menu Open/Header, Menu Click - Side/Web page]", events(before, "Operation").toString());
		assertTrue(hits().subList(before, hits().size()).toString(),
				hits().subList(before, hits().size()).stream().anyMatch(h -> "screenview".equals(h.get("type")) && "Web page".equals(h.get("screen"))));
	}

	// helpers

	private static GSObject account(String uid, String first, String last) {
		GSObject account = new GSObject();
		// With a null uid no UID key is set, but the signature becomes "sig-null" through string
		// concatenation.
		if (uid != null)
			account.put("UID", uid);
		account.put("UIDSignature", "sig-" + uid);
		account.put("signatureTimestamp", "1400000000");
		account.put("firstName", first);
		account.put("lastName", last);
		return account;
	}

	/** A push broadcast as the push service sends it, run until its receiver has handled it. */
	private void broadcast(Intent intent) {
		app.sendBroadcast(intent);
		// Idles so that the receiver runs before the caller checks what it stored or logged.
		AppDriver.idle(100);
	}

	private List<Map<String, String>> hits() {
		return TrackerUtils.getInstance(app).getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER).getHits();
	}

	/** action/label of the event hits of that category, after the first 'from' hits. */
	private List<String> events(int from, String category) {
		return hits().subList(from, hits().size()).stream().filter(h -> category.equals(h.get("category")))
				.map(h -> h.get("action") + "/" + h.get("label")).collect(Collectors.toList());
	}

	/** The NGS events received, the last of each name. */
	private Map<String, NewsServer.Received> events() {
		// The merge function (a, b) -> b keeps the later hit when an event name repeats.
		return server.hits(EVENTS).stream().collect(Collectors.toMap(r -> r.fields.get("event"), r -> r, (a, b) -> b));
	}

	private void parseStartUp(String json) throws Exception {
		// Runs the app's startup parser on the JSON, which updates the same settings the running
		// screens read, such as the pixel block.
		new StartUpParamsParser(app, null, null, null).parse(new ByteArrayInputStream(json.getBytes("UTF-8")));
	}

	/** Loading with the launcher's intent and no tutorial, then the first page it opens. */
	private ActivityController<BaseMenuActivity> firstPage() throws Exception {
		// Stores a tutorial value of 0 before Loading runs.
		app.getSharedPreferences("NEXT_MAG", Context.MODE_PRIVATE).edit().putInt("tutorial", 0).commit();
		// setup() takes Loading through create, start and resume; then the first screen it starts
		// is launched, with a wait of up to 10 s.
		Robolectric.buildActivity(Loading.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		return AppDriver.launch(AppDriver.nextStarted(10000));
	}

	/** Hands a push link to GcmUAActivity and follows it through UrlSchemeActivity: the screen it asks for. */
	private Intent followPushLink(Intent push) throws Exception {
		// setClass makes the push Intent explicit for GcmUAActivity while keeping its action and
		// data.
		AppDriver.launch(push.setClass(app, GcmUAActivity.class));
		Intent scheme = AppDriver.nextStarted(5000);
		assertEquals(UrlSchemeActivity.class.getName(), scheme.getComponent().getClassName());
		AppDriver.launch(scheme);
		return AppDriver.nextStarted(5000);
	}

	/** Taps the list row that shows the title, once the list shows it. */
	private void tapRow(Activity page, String title) {
		View root = page.getWindow().getDecorView();
		AppDriver.idleUntil(() -> find(root, title) != null, 10000);
		View row = find(root, title);
		// Climbs from the matched TextView to the ListView's direct child, because
		// performItemClick and getPositionForView need the row itself.
		while (!(row.getParent() instanceof ListView))
			row = (View) row.getParent();
		ListView list = (ListView) row.getParent();
		int pos = list.getPositionForView(row);
		list.performItemClick(row, pos, list.getItemIdAtPosition(pos));
	}

	/** The visible TextView showing the text inside a list row. */
	private static View find(View v, String text) {
		// A hidden view hides its whole subtree, so the search skips it.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		// Only TextViews inside a list count, so a breadcrumb or header with the same text is
		// passed over.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && inList(v))
			return v;
		View found = null;
		for (int i = 0; v instanceof ViewGroup && found == null && i < ((ViewGroup) v).getChildCount(); i++)
			found = find(((ViewGroup) v).getChildAt(i), text);
		return found;
	}

	private static boolean inList(View v) {
		// Walks up the parents until one is not a View, which is the top of the view tree.
		for (Object p = v.getParent(); p instanceof View; p = ((View) p).getParent())
			if (p instanceof ListView)
				return true;
		return false;
	}
}
