/*
 * Drives the web screens under Robolectric against a fresh news server for each test: WebPage, the
 * WebPageCustom tabs and the WebDialog popup, plus the login parameters that AccountUtils appends
 * to URLs. Screens are reached through the side menu with openRow, or through article links. The
 * WebView shadows supply the last loaded URL, the reload count and the clients the page installed,
 * and the tests call those clients by hand. signIn logs an account in through GSAPI and waits for
 * the NGS token. signOut undoes that after every test, because GSAPI and GigyaHelper are shared
 * through getInstance.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calsario.gigya.gigyalogin.GigyaHelper;
import com.gigya.socialize.GSObject;
import com.gigya.socialize.android.GSAPI;
import com.google.gson.JsonObject;
import com.zalnodex.data.MenuParams;
import com.zalnodex.utilities.AccountUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.URLEncoder;

import hk.com.zalnodex.magazine.suddenplus.R;
import stubserver.NewsServer;

/** Jobs 13-15: the web page, the web tabs and the web dialog, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class WebJobTest {
	/**
	 * Replaced in setUp for every test. Tests read its baseUrl and hits, and edit its data()
	 * before pages load.
	 */
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
	}

	@After
	public void signOut() {
		// Listeners are detached before logout, and both saved users are then set to null, so no
		// sign-in carries into the next test.
		GSAPI.getInstance().setSocializeEventListener(null);
		GSAPI.getInstance().setAccountsEventListener(null);
		GSAPI.getInstance().logout();
		GigyaHelper helper = GigyaHelper.getInstance(RuntimeEnvironment.getApplication());
		helper.saveUser(null);
		helper.saveNGSUser(null);
	}

	@Test
	public void webPageRowLoadsTheUrlWithLoginParamsAndRefreshes() throws Exception {
		Activity page = AppDriver.launchFirstPage();
		LocationManager lm = (LocationManager) page.getSystemService(Context.LOCATION_SERVICE);
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(22.5);
		here.setLongitude(114.25);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		signIn("uid7");

		ActivityController<WebPage> web = AppDriver.launch(openRow(page, 50070));
		WebView wv = web.get().wv;
		// signIn("uid7") yields the signature sig7, and the NGS user id and token come from the
		// server's answer.
		String login = "lat=22.5&lon=114.25&u=ngs-uid7&k=" + ngsToken() + "&gu=uid7&gk=sig7";
		// The row's URL has no query, so the parameters follow a ?.
		assertEquals(server.baseUrl() + "/web/page.html?" + login, shadowOf(wv).getLastLoadedUrl());

		// A link under the server's base URL keeps the login parameters, joined with & because it
		// already has ?x=1. A link to another host loads unchanged.
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.baseUrl() + "/web/tab1.html?x=1");
		assertEquals(server.baseUrl() + "/web/tab1.html?x=1&" + login, shadowOf(wv).getLastLoadedUrl());
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, "http://other.example/a.html");
		assertEquals("http://other.example/a.html", shadowOf(wv).getLastLoadedUrl());

		pull(web.get().pwv);
		assertEquals(1, shadowOf(wv).getReloadInvocations());
		// The page is told loading reached 100 before the menu refresh is clicked. The reload
		// count must then reach 2.
		shadowOf(wv).getWebChromeClient().onProgressChanged(wv, 100);
		shadowOf(web.get()).clickMenuItem(R.id.menu_refresh);
		assertEquals(2, shadowOf(wv).getReloadInvocations());

		// A fix counts until updates are asked for again; a newer last-known place then wins.
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(22.0);
		fix.setLongitude(114.0);
		shadowOf(lm).simulateLocation(fix);
		AppDriver.idle(100);
		here.setLatitude(22.75);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, server.baseUrl() + "/web/tab1.html");
		// The loaded URL is the assert message, so a failure shows what was actually loaded.
		assertTrue(shadowOf(wv).getLastLoadedUrl(), shadowOf(wv).getLastLoadedUrl().contains("?lat=22.75&lon=114.25&"));
	}

	@Test
	public void webTabsRowShowsOneTabPerEntryEachLoadingItsUrl() throws Exception {
		Activity page = AppDriver.launchFirstPage();
		Intent intent = openRow(page, 50071);
		assertEquals(WebPageCustom.class.getName(), intent.getComponent().getClassName());

		WebPageCustom tabs = AppDriver.<WebPageCustom>launch(intent).get();
		View bar = tabs.findViewById(R.id.breadcrumb_textBox);
		// Compared as the list's string form, so order matters: Club first, Offers second.
		assertEquals("[Club, Offers]", AppDriver.texts(bar, View.NO_ID).toString());
		assertEquals(server.baseUrl() + "/web/tab1.html", shadowOf(tabs.wv).getLastLoadedUrl());
		((ViewGroup) bar).getChildAt(1).performClick();
		assertEquals(server.baseUrl() + "/web/tab2.html", shadowOf(tabs.wv).getLastLoadedUrl());
	}

	@Test
	public void detailsLinksOpenThePopupAndItsClosePathReloadsTheLike() throws Exception {
		JsonObject block = server.data().getAsJsonArray("articles").get(0).getAsJsonObject().getAsJsonObject("detail")
				.getAsJsonArray("blocks").get(1).getAsJsonObject();
		// The second block of the first article gets a link. The assertions below expect it
		// rendered as the text Read more here. with a clickable span.
		block.addProperty("content", "Read <a href=\"" + server.baseUrl() + "/web/page.html\">more</a> here.");
		NewsRealTime page = (NewsRealTime) AppDriver.launchFirstPage();
		AppDriver.idleUntil(() -> firstList(page.pager) != null, 10000);
		ListView list = firstList(page.pager);
		// firstList accepts only a list with more than one child, so child 1 exists here. It is
		// clicked as position 1 with id 0.
		list.performItemClick(list.getChildAt(1), 1, 0);
		ActivityController<NewsDetails> details = AppDriver.launch(AppDriver.nextStarted(5000));
		WebView like = (WebView) details.get().findViewById(R.id.news_fbLike);
		AppDriver.idleUntil(() -> shadowOf(like).getLastLoadedUrl() != null, 10000);
		// The like view's first URL is kept so that the reload after the popup can be compared
		// with it.
		String likeUrl = shadowOf(like).getLastLoadedUrl();
		TextView text = (TextView) findText(details.get().getWindow().getDecorView(), "Read more here.");
		((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
		Intent link = AppDriver.nextStarted(2000);
		assertEquals(WebDialog.class.getName(), link.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/web/page.html", link.getStringExtra("path"));

		String loginUrl = server.baseUrl() + "/fb/login?next=like";
		shadowOf(like).getWebViewClient().shouldOverrideUrlLoading(like, loginUrl);
		// The login URL is started for a result, unlike the article link, so it is read from the
		// shadow's started-for-result record.
		Intent request = shadowOf(details.get()).getNextStartedActivityForResult().intent;
		assertEquals(WebDialog.class.getName(), request.getComponent().getClassName());
		ActivityController<WebDialog> popup = AppDriver.launch(request);
		WebView wv = popup.get().wv;
		assertEquals(loginUrl, shadowOf(wv).getLastLoadedUrl());

		// The reload target is URL-encoded into the close_popup query. After the result returns,
		// the like view must load it decoded, as likeUrl plus &liked=1.
		String back = server.baseUrl() + "/fb/close_popup?reload=" + URLEncoder.encode(likeUrl + "&liked=1", "UTF-8");
		shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, back);
		assertTrue(popup.get().isFinishing());
		// The popup hands back the whole close URL in the path extra.
		assertEquals(back, shadowOf(popup.get()).getResultIntent().getStringExtra("path"));
		// The popup's result is delivered to the details page, which then reloads the like view.
		AppDriver.returnResult(details, popup, request);
		assertEquals(likeUrl + "&liked=1", shadowOf(like).getLastLoadedUrl());
	}

	@Test
	public void loginParamsFollowTheAccountAndTheUrlsSeparator() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Activity page = AppDriver.launchFirstPage();
		Location zero = new Location(LocationManager.GPS_PROVIDER);
		zero.setLongitude(114.25);
		shadowOf((LocationManager) page.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, zero);
		String url = server.baseUrl() + "/web/page.html";
		// The last-known place has latitude 0 and no user is saved, and the URL comes back
		// unchanged.
		assertEquals(url, AccountUtils.appendNGSTokenAndIDToURL(app, url));

		GSObject account = new GSObject();
		account.put("UID", "uid8");
		account.put("UIDSignature", "sig 8");
		GigyaHelper.getInstance(app).saveUser(account);
		// The space in the signature is form-encoded as +. A URL with a query already gets &
		// before the parameters, and a bare trailing ? gets no extra separator.
		assertEquals(url + "?gu=uid8&gk=sig+8", AccountUtils.appendNGSTokenAndIDToURL(app, url));
		assertEquals(url + "?a=1&gu=uid8&gk=sig+8", AccountUtils.appendNGSTokenAndIDToURL(app, url + "?a=1"));
		assertEquals(url + "?gu=uid8&gk=sig+8", AccountUtils.appendNGSTokenAndIDToURL(app, url + "?"));
		account.put("UIDSignature", "");
		GigyaHelper.getInstance(app).saveUser(account);
		assertEquals(url + "?", AccountUtils.appendNGSTokenAndIDToURL(app, url));
	}

	@Test
	public void popupOpensTheTermsAndKeepsOtherLinksInside() throws Exception {
		Activity page = AppDriver.launchFirstPage();
		SettingPage settings = AppDriver.<SettingPage>launch(openRow(page, 50047)).get();
		assertTrue(click(settings.getWindow().getDecorView(), "Terms and conditions"));
		Intent terms = AppDriver.nextStarted(2000);
		WebDialog popup = AppDriver.<WebDialog>launch(terms).get();
		assertEquals(server.baseUrl() + "/web/tnc.html", shadowOf(popup.wv).getLastLoadedUrl());

		shadowOf(popup.wv).getWebViewClient().shouldOverrideUrlLoading(popup.wv, server.baseUrl() + "/web/page.html");
		assertEquals(server.baseUrl() + "/web/page.html", shadowOf(popup.wv).getLastLoadedUrl());
		shadowOf(popup.wv).getWebViewClient().shouldOverrideUrlLoading(popup.wv, server.baseUrl() + "/x?postToProfileChecked=1");
		// A URL carrying postToProfileChecked=1 is not loaded; the popup returns to the terms page
		// it was opened with.
		assertEquals(server.baseUrl() + "/web/tnc.html", shadowOf(popup.wv).getLastLoadedUrl());

		AppDriver.launch(new Intent(page, WebDialog.class));
		// Started without extras, the popup shows the Unknown error toast.
		assertEquals("Unknown error", ShadowToast.getTextOfLatestToast());
	}

	/** Signs somebody in through the sign-in stand-in and waits for the NGS user. */
	private void signIn(String uid) {
		GSObject account = new GSObject();
		account.put("UID", uid);
		// The signature is "sig" plus the uid after its first three characters, so uid7 gives
		// sig7. The uid must be at least three characters long.
		account.put("UIDSignature", "sig" + uid.substring(3));
		account.put("signatureTimestamp", "1400086400");
		account.put("firstName", "Ann");
		GSAPI.getInstance().login(account);
		// The NGS user arrives some time after login, so the token is polled for up to 5000 ms.
		assertTrue(AppDriver.idleUntil(() -> ngsToken() != null, 5000));
	}

	private String ngsToken() {
		try {
			// A missing link anywhere in this chain of nested fields throws, and that is read as
			// no token yet.
			return GigyaHelper.getInstance(RuntimeEnvironment.getApplication()).getNGSUser().response.auth_session.token;
		} catch (Exception e) {
			return null;
		}
	}

	/** Opens the side menu with the header button and taps the row with that id; the intent it starts. */
	static Intent openRow(Activity page, int menuId) {
		page.findViewById(R.id.header_menu_button).performClick();
		AppDriver.idle(300);
		ListView menu = (ListView) page.findViewById(R.id.menu_list);
		int pos = 0;
		// This loop has no bound. If menuId is not in MenuParams' list, get throws once pos passes
		// the end.
		while (MenuParams.getInstance().getMenuList().get(pos).getId() != menuId)
			pos++;
		// Child views exist only for rows on screen, so the child index is the position minus the
		// first visible one. For example, with rows from 2 onward on screen, position 5 is child
		// 3.
		menu.performItemClick(menu.getChildAt(pos - menu.getFirstVisiblePosition()), pos, pos);
		Intent next = AppDriver.nextStarted(2000);
		assertNotNull(next);
		return next;
	}

	/** Taps the view that shows the text. */
	static boolean click(View root, String text) {
		View v = findText(root, text);
		// False when no view shows the text, or when performClick reports that no click listener
		// ran.
		return v != null && v.performClick();
	}

	/**
	 * Unlike VideoJobTest.find, this search also matches views that are not visible. The first
	 * match in depth-first order wins.
	 */
	static View findText(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = findText(((ViewGroup) v).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** A downward drag on the pull-to-refresh view. */
	private static void pull(View v) {
		// All three events share down time t. The drag goes from y 10 to y 400 over 100 ms, which
		// is 390 pixels straight down.
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 10, 400, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 400, 0));
	}

	private static ListView firstList(View v) {
		// Searches depth-first through visible views. It returns the first pager_newslist ListView
		// that already has more than one child, so a list still empty or holding one row is passed
		// over.
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof ListView && v.getId() == R.id.pager_newslist && ((ListView) v).getChildCount() > 1)
			return (ListView) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				ListView l = firstList(((ViewGroup) v).getChildAt(i));
				if (l != null)
					return l;
			}
		return null;
	}
}
