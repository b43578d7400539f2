/*
 * Walks through the launch tutorial, the splash ad, the side menu and the footer, using Loading
 * and the menu pages under Robolectric. Tests edit the NewsServer's startup and catlist JSON
 * before launching. They then take each started intent with AppDriver.nextStarted and launch it
 * themselves, since Robolectric starts no activity on its own. openRow is the shared path to any
 * screen: it opens the menu from the footer, finds a row's position in MenuParams by its menu id
 * and clicks that row. The tutorial count is kept in the NEXT_MAG preferences and is read and set
 * through prefs().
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
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calsario.gigya.gigyalogin.GigyaHelper;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.google.gson.JsonParser;
import com.zalnodex.data.MenuParams;
import com.zalnodex.view.SlidingView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Jobs 2 (tutorial), 3 (splash ad) and 4 (side menu and footer), and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class NavigationJobTest {
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
	}

	@After
	public void tearDown() {
		// Logging out after each test keeps the account logged in by one test from reaching the
		// next.
		GSAPI.getInstance().logout();
	}

	@Test
	public void tutorialShowsFivePagesWithDotsAndDontShowAgainStopsItThenTheLaunchGoesOn() throws Exception {
		ActivityController<Loading> loading = Robolectric.buildActivity(Loading.class, launcher()).setup();
		// The first launch starts Tutorial for a result, and Loading is paused and stopped as it
		// would be behind it.
		Intent request = AppDriver.nextStarted(5000);
		assertEquals(Tutorial.class.getName(), request.getComponent().getClassName());
		ActivityController<Activity> tutorial = AppDriver.launch(request);
		loading.pause().stop();
		ViewPager pager = (ViewPager) tutorial.get().findViewById(R.id.pager);
		assertEquals(5, pager.getAdapter().getCount());
		// Jumps to the last of five pages with no animation; the pager also keeps neighbouring
		// pages as children, so pageShowing finds the right one by its image.
		pager.setCurrentItem(4, false);
		AppDriver.idle(200);
		View last = pageShowing(pager, R.drawable.education5);
		assertNotNull(last);
		LinearLayout dots = (LinearLayout) last.findViewById(R.id.tutorial_indicator);
		assertEquals(5, dots.getChildCount());
		// Dot 5 is drawn with tutorial_dot_1, while dot 1 still uses tutorial_dot_0.
		assertEquals(R.drawable.tutorial_dot_1, resId((ImageView) dots.getChildAt(4)));
		assertEquals(R.drawable.tutorial_dot_0, resId((ImageView) dots.getChildAt(0)));

		View noShow = tutorial.get().findViewById(R.id.tutorial_show);
		// Checking don't-show-again and then pressing Skip finishes the tutorial and stores 0 as
		// the count.
		noShow.performClick();
		((ViewGroup) noShow.getParent()).getChildAt(1).performClick(); // Skip
		assertTrue(tutorial.get().isFinishing());
		assertEquals(0, prefs().getInt("tutorial", -1));

		// Returning the result to Loading lets the launch go on to the first page.
		AppDriver.returnResult(loading, tutorial, request);
		Intent next = AppDriver.nextStarted(10000);
		assertEquals(NewsRealTime.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void tutorialComesOnTheFirstThreeLaunchesAndFromSettingsWithoutDontShowAgain() throws Exception {
		// Each of the first three launches shows the tutorial and counts down from 2 to 0; the
		// fourth goes straight to the first page.
		for (int left = 2; left >= 0; left--) {
			Robolectric.buildActivity(Loading.class, launcher()).setup();
			assertEquals(Tutorial.class.getName(), AppDriver.nextStarted(2000).getComponent().getClassName());
			assertEquals(left, prefs().getInt("tutorial", -1));
		}
		Robolectric.buildActivity(Loading.class, launcher()).setup();
		assertEquals(NewsRealTime.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());

		Activity page = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), NewsRealTime.class)).get();
		Activity settings = AppDriver.launch(openRow(page, 50047)).get();
		// The count is set to 2 first; opened from settings, the checkbox is hidden, so skipping
		// with it checked still leaves the count at 2.
		prefs().edit().putInt("tutorial", 2).commit();
		ArrayList<View> found = new ArrayList<View>();
		settings.getWindow().getDecorView().findViewsWithText(found, "Tutorial", View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		Intent request = AppDriver.nextStarted(2000);
		Tutorial tutorial = (Tutorial) AppDriver.launch(request).get();
		assertEquals(View.INVISIBLE, tutorial.findViewById(R.id.tutorial_show).getVisibility());
		tutorial.noShow.setChecked(true);
		tutorial.onSkip(null);
		assertTrue(tutorial.isFinishing());
		assertEquals(2, prefs().getInt("tutorial", -1));
	}

	@Test
	public void splashAdShowsTheAdAndClosingItOpensTheFirstPageAndThePendingDeepLink() throws Exception {
		addIndexAd("index/splash");
		Uri link = Uri.parse("suddenplus://menu?menu=50041");
		// A splash ad together with a deep link means the ad screen comes first, flagged with
		// index_ad.
		Robolectric.buildActivity(Loading.class, new Intent(Intent.ACTION_VIEW, link)).setup();
		Intent request = AppDriver.nextStarted(10000);
		assertEquals(InterstitialAd.class.getName(), request.getComponent().getClassName());
		assertTrue(request.getBooleanExtra("index_ad", false));

		InterstitialAd ad = (InterstitialAd) AppDriver.launch(request).get();
		ViewGroup root = (ViewGroup) ad.findViewById(android.R.id.content);
		ViewGroup screen = (ViewGroup) root.getChildAt(0);
		assertTrue(screen.getChildAt(0) instanceof PublisherAdView);
		assertEquals(View.VISIBLE, screen.getChildAt(0).getVisibility());
		// Closing the ad finishes it and starts both the first page and a UrlSchemeActivity that
		// carries the pending link.
		screen.getChildAt(1).performClick(); // the close cross

		assertTrue(ad.isFinishing());
		Intent forwarded = AppDriver.nextStarted(1000); // the latest first
		assertEquals(NewsRealTime.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
		assertEquals(UrlSchemeActivity.class.getName(), forwarded.getComponent().getClassName());
		assertEquals(link, forwarded.getData());
	}

	@Test
	public void anEmptyAdTagSkipsTheAdAndTheAdScreenKeepsTheBackKeyOrClosesWithoutAnAd() throws Exception {
		// An empty tag skips the ad, and Loading goes straight to the first page.
		addIndexAd("");
		Robolectric.buildActivity(Loading.class, launcher()).setup();
		assertEquals(NewsRealTime.class.getName(), AppDriver.nextStarted(10000).getComponent().getClassName());

		addIndexAd("index/splash");
		Robolectric.buildActivity(Loading.class, launcher()).setup();
		Intent request = AppDriver.nextStarted(10000);
		InterstitialAd ad = (InterstitialAd) AppDriver.launch(request).get();
		// Back is consumed while the ad shows: onKeyUp returns true and the screen stays open.
		assertTrue(ad.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
		assertFalse(ad.isFinishing());

		InterstitialAd again = (InterstitialAd) AppDriver.launch(request).get(); // the ad was consumed
		assertTrue(again.isFinishing());
	}

	@Test
	public void headerButtonOpensTheSideMenuATapClosesItAndAChannelRowOpensItsTimeline() throws Exception {
		BaseMenuActivity page = (BaseMenuActivity) AppDriver.launchFirstPage();
		// Idling first lets the page finish laying out before the menu state is checked.
		AppDriver.idle(1200);
		SlidingView sliding = page.getSlidingView();
		assertFalse(sliding.isMenuShowing());
		page.findViewById(R.id.header_menu_button).performClick();
		AppDriver.idle(500);
		assertTrue(sliding.isMenuShowing());
		assertTrue(page.findViewById(R.id.menu_list).isShown());

		// A down-up tap 5 px in from the sliding view's right edge closes the open menu.
		float x = sliding.getWidth() - 5;
		sliding.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, 100, 0));
		sliding.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, x, 100, 0));
		AppDriver.idle(500);
		assertFalse(sliding.isMenuShowing());
		assertFalse(page.findViewById(R.id.menu_list).isShown());

		Intent timeline = openRow(page, 50049);
		assertEquals(NewsTimeline.class.getName(), timeline.getComponent().getClassName());
		// A timeline row carries its slugs joined by commas, and the opened page's header shows
		// the name of the first topic.
		assertEquals("topic-a,topic-b,topic-c", timeline.getStringExtra("slug"));
		Activity opened = AppDriver.launch(timeline).get();
		assertEquals("[Topic A]", AppDriver.texts(opened.getWindow().getDecorView(), R.id.header_title).toString());
	}

	@Test
	public void eachRowTypeOpensItsScreenAndExternalCarriesTheLoginParameters() throws Exception {
		BaseMenuActivity page = (BaseMenuActivity) AppDriver.launchFirstPage();
		String base = server.baseUrl();
		GSObject account = new GSObject();
		account.put("UID", "user1");
		account.put("UIDSignature", "sig1");
		// After the login, the test waits until the Gigya helper has an NGS id, so the external
		// row's URL carries gu, gk, u and a non-empty k.
		GSAPI.getInstance().login(account);
		AppDriver.idleUntil(() -> GigyaHelper.getInstance(page).getNGSUserDataId().length() > 0, 5000);
		Intent ext = openRow(page, 50072);
		assertEquals(Intent.ACTION_VIEW, ext.getAction());
		assertTrue(ext.getDataString(), ext.getDataString().startsWith(base + "/web/ext.html?"));
		assertEquals("user1", ext.getData().getQueryParameter("gu"));
		assertEquals("sig1", ext.getData().getQueryParameter("gk"));
		assertEquals("ngs-user1", ext.getData().getQueryParameter("u"));
		assertFalse(ext.getData().getQueryParameter("k").isEmpty());

		Intent web = openRow(page, 50070);
		assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
		assertEquals(base + "/web/page.html", web.getStringExtra("path"));
		assertEquals(WebPageCustom.class.getName(), openRow(page, 50071).getComponent().getClassName());
		Intent store = openRow(page, 50073);
		assertEquals(Intent.ACTION_VIEW, store.getAction());
		assertEquals("http://play.google.com/store/apps/details?id=com.example.other", store.getDataString());
		ResolveInfo market = new ResolveInfo();
		market.activityInfo = new ActivityInfo();
		market.activityInfo.packageName = "com.example.store";
		market.activityInfo.name = "com.example.store.Details";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW,
				Uri.parse("market://details?id=com.example.other")), market);
		assertEquals("market://details?id=com.example.other", openRow(page, 50073).getDataString());
		ResolveInfo other = new ResolveInfo();
		other.activityInfo = new ActivityInfo();
		other.activityInfo.packageName = "com.example.other";
		other.activityInfo.name = "com.example.other.Main";
		shadowOf(page.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN)
				.addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.example.other"), other);
		assertEquals("com.example.other.Main", openRow(page, 50073).getComponent().getClassName());
		// ids and screens pair up by index: each row id must open the screen class at the same
		// position.
		int[] ids = { 50047, 50046, 50048, 50059, 50058, 50041 };
		Class<?>[] screens = { SettingPage.class, Reporter.class, NewsFavorite.class, NewsRealTime.class, NewsTomo.class, NewsTheme.class };
		for (int i = 0; i < ids.length; i++)
			assertEquals(screens[i].getName(), openRow(page, ids[i]).getComponent().getClassName());
	}

	@Test
	public void footerSlotsOpenTheirRowsAndTheSelectedOneIsNotClickable() throws Exception {
		// A bottom row without a slot (position 0) is left out.
		for (com.google.gson.JsonElement row : server.data().getAsJsonArray("catlist"))
			if (row.getAsJsonObject().get("id").getAsInt() == 50047) {
				row.getAsJsonObject().addProperty("show_in_bottom", 1);
				row.getAsJsonObject().addProperty("bottom_pos", 0);
			}
		BaseMenuActivity page = (BaseMenuActivity) AppDriver.launchFirstPage();
		View root = page.getWindow().getDecorView();
		assertEquals("[News][Tomo][Theme][Topic][]", AppDriver.texts(root, R.id.footer_tv1) + "" + AppDriver.texts(root, R.id.footer_tv2)
				+ AppDriver.texts(root, R.id.footer_tv3) + AppDriver.texts(root, R.id.footer_tv4) + AppDriver.texts(root, R.id.footer_tv5));
		// The first slot is the current page and can't be clicked; clicking the second opens
		// NewsTomo and records its row as the last selected.
		assertFalse(page.findViewById(R.id.footer_ll1).isClickable());
		page.findViewById(R.id.footer_ll2).performClick();
		Intent tomo = AppDriver.nextStarted(1000);
		assertEquals(NewsTomo.class.getName(), tomo.getComponent().getClassName());
		assertEquals(50058, MenuParams.getInstance().getLastSelected().getId());
	}

	@Test
	public void backOpensTheMenuThenASecondBackAsksAndConfirmingQuits() throws Exception {
		BaseMenuActivity page = (BaseMenuActivity) AppDriver.launchFirstPage();
		AppDriver.idle(1200);
		// The first back opens the menu; the second shows a quit dialog, and only its positive
		// button finishes the page.
		page.onBackPressed();
		AppDriver.idle(500);
		assertTrue(page.getSlidingView().isMenuShowing());
		page.onBackPressed();
		AppDriver.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 2000);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertFalse(page.isFinishing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppDriver.idle(200);
		assertTrue(page.isFinishing());
	}

	/** Opens the menu with the footer's button and clicks the row with this menu id; the intent it started. */
	private Intent openRow(Activity page, int id) {
		// The footer's first child holds its buttons.
		ViewGroup footer = (ViewGroup) ((ViewGroup) page.findViewById(R.id.footer)).getChildAt(0);
		footer.getChildAt(0).performClick(); // the footer's Menu button
		AppDriver.idle(400);
		int pos = 0;
		// Searches the menu list by id; an id that isn't in the list runs past the end and throws.
		while (MenuParams.getInstance().getMenuList().get(pos).getId() != id)
			pos++;
		ListView list = (ListView) page.findViewById(R.id.menu_list);
		// The row is scrolled into view first, and the click goes to the child at its position
		// relative to the first visible row, because the list holds only its visible rows as
		// children.
		list.setSelection(pos);
		AppDriver.idle(100);
		list.performItemClick(list.getChildAt(pos - list.getFirstVisiblePosition()), pos, pos);
		return AppDriver.nextStarted(1000);
	}

	private void addIndexAd(String tag) {
		// Sets the startup adtag index entry to this tag at 320x480 and zeroes the tutorial count,
		// so Loading reaches the ad check without the tutorial.
		server.data().getAsJsonObject("startup").getAsJsonObject("adtag")
				.add("index", JsonParser.parseString("{\"tag\":\"" + tag + "\",\"size\":\"320x480\"}"));
		prefs().edit().putInt("tutorial", 0).commit();
	}

	private static View pageShowing(ViewPager pager, int drawable) {
		// Returns the pager child whose tutorial image was made from this drawable, or null if no
		// laid-out page shows it.
		for (int i = 0; i < pager.getChildCount(); i++)
			if (resId((ImageView) pager.getChildAt(i).findViewById(R.id.tutorial_img)) == drawable)
				return pager.getChildAt(i);
		return null;
	}

	private static int resId(ImageView v) {
		// Robolectric's shadow records which resource id the drawable was created from.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	private static Intent launcher() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
	}

	private static android.content.SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("NEXT_MAG", Context.MODE_PRIVATE);
	}
}
