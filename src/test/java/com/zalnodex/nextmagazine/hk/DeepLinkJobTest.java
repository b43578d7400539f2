/*
 * Follows links in the app's suddenplus scheme from the manifest's intent filter through Loading
 * and UrlSchemeActivity to the screen each link opens, and checks the extras that screen receives.
 * setUp writes 0 to the tutorial pref before any activity starts. open launches UrlSchemeActivity
 * directly, as Loading forwards a link, expects it to finish at once, and returns the one intent
 * it started. Most tests first reach the first page, then open links one after another.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.zalnodex.unit.News;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.NewsServer;

/** Job 18: a link in the app's scheme opens its screen, and the rules of reading the link. */
@RunWith(RobolectricTestRunner.class)
public class DeepLinkJobTest {
	NewsServer server;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
		// commit writes at once rather than in the background, so the value is stored before
		// Loading starts.
		RuntimeEnvironment.getApplication().getSharedPreferences("NEXT_MAG", Context.MODE_PRIVATE).edit().putInt("tutorial", 0).commit();
	}

	@Test
	@SuppressWarnings("unchecked")
	public void detailLinkThroughLoadingOpensTheArticleOverTheFirstPage() throws Exception {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("suddenplus://detail?menu=50059&cat=15327&art=4771370&iss=1450"));
		List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(view, 0);
		// Exactly one activity answers the link, and it is Loading.
		assertEquals(1, handlers.size());
		assertEquals(Loading.class.getName(), handlers.get(0).activityInfo.name);

		// The resolved intent is made explicit so that it can be built as Loading; its data URI
		// stays.
		view.setClassName(RuntimeEnvironment.getApplication(), handlers.get(0).activityInfo.name);
		Robolectric.buildActivity(Loading.class, view).setup();
		Intent forwarded = AppDriver.nextStarted(10000); // the latest first: the link after the first page
		// The second intent taken is the first page, which Loading started before it forwarded the
		// link.
		assertEquals(NewsRealTime.class.getName(), AppDriver.nextStarted(1000).getComponent().getClassName());
		assertEquals(UrlSchemeActivity.class.getName(), forwarded.getComponent().getClassName());
		// The link's URI is passed on unchanged.
		assertEquals(view.getData(), forwarded.getData());

		AppDriver.launch(forwarded);
		// For menu 50059, UrlSchemeActivity starts NewsRealTime. The link's art, cat and iss
		// become article_id, cate_id and issue_id, with isUrlScheme set.
		Intent screen = AppDriver.nextStarted(1000);
		assertEquals(NewsRealTime.class.getName(), screen.getComponent().getClassName());
		assertEquals(4771370, screen.getIntExtra("article_id", 0));
		assertEquals(15327, screen.getIntExtra("cate_id", 0));
		assertEquals(1450, screen.getIntExtra("issue_id", 0));
		assertTrue(screen.getBooleanExtra("isUrlScheme", false));

		AppDriver.launch(screen);
		// Given an article id, NewsRealTime goes on to NewsDetails with that article first in its
		// news list.
		Intent details = AppDriver.nextStarted(2000);
		assertEquals(NewsDetails.class.getName(), details.getComponent().getClassName());
		ArrayList<News> news = (ArrayList<News>) details.getSerializableExtra("news");
		assertEquals(4771370L, news.get(0).getArticleId());
		assertEquals(15327, details.getIntExtra("cate_id", 0));
	}

	@Test
	public void eachHostOpensItsScreenWithItsExtras() throws Exception {
		AppDriver.launchFirstPage();
		assertEquals(Loading.class.getName(), open("suddenplus://start").getComponent().getClassName());

		// Menu 50041 opens NewsTheme, and a menu link sets no isUrlScheme extra.
		Intent menu = open("suddenplus://menu?menu=50041");
		assertEquals(NewsTheme.class.getName(), menu.getComponent().getClassName());
		assertFalse(menu.hasExtra("isUrlScheme"));

		// A list link sets isPushGoTo instead.
		Intent list = open("suddenplus://list?menu=50059&cat=15327");
		assertEquals(NewsRealTime.class.getName(), list.getComponent().getClassName());
		assertEquals(15327, list.getIntExtra("cate_id", 0));
		assertTrue(list.getBooleanExtra("isPushGoTo", false));

		// The link parameter is decoded, latitude and longitude are added to its query, and the
		// link's other parameters follow, each ending in '&'. So page.html?a=1 with b=2 becomes
		// page.html?a=1&latitude=0&longitude=0&b=2&.
		Intent web = open("suddenplus://webview?link=" + Uri.encode(server.baseUrl() + "/web/page.html?a=1") + "&b=2");
		assertEquals(WebPage.class.getName(), web.getComponent().getClassName());
		assertEquals(server.baseUrl() + "/web/page.html?a=1&latitude=0&longitude=0&b=2&", web.getStringExtra("path"));
		// scheme_url keeps the link as it came in.
		assertTrue(web.getStringExtra("scheme_url").startsWith("suddenplus://webview?link="));
	}

	@Test
	public void aWebviewLinkKeepsItsAddressFirstAndAnotherHostOpensInTheBrowser() throws Exception {
		AppDriver.launchFirstPage();
		// With b=2 before link, the address still comes first and b=2 after it.
		Intent web = open("suddenplus://webview?b=2&link=" + Uri.encode(server.baseUrl() + "/web/page.html?a=1"));
		assertEquals(server.baseUrl() + "/web/page.html?a=1&latitude=0&longitude=0&b=2&", web.getStringExtra("path"));

		// An address on another host opens outside the app, as a plain VIEW intent with no
		// component.
		Intent other = open("suddenplus://webview?link=" + Uri.encode("http://other.example/page.html?a=1"));
		assertEquals(Intent.ACTION_VIEW, other.getAction());
		assertEquals("http://other.example/page.html?a=1", other.getDataString());
		assertNull(other.getComponent());
	}

	@Test
	public void aForeignSchemeOrABrokenLinkFallsBackToLoadingAndNoMenuMeansTomo() throws Exception {
		AppDriver.launchFirstPage();
		// A foreign scheme, a non-numeric cat and an unknown host all fall back to Loading.
		assertEquals(Loading.class.getName(), open("http://detail?menu=50059&cat=15327&art=1").getComponent().getClassName());
		assertEquals(Loading.class.getName(), open("suddenplus://list?menu=50059&cat=abc").getComponent().getClassName());
		assertEquals(Loading.class.getName(), open("suddenplus://unknown?menu=50059").getComponent().getClassName());

		// Without cat, a detail link still opens NewsRealTime with the article id.
		Intent noCategory = open("suddenplus://detail?menu=50059&art=4771370");
		assertEquals(NewsRealTime.class.getName(), noCategory.getComponent().getClassName());
		assertEquals(4771370, noCategory.getIntExtra("article_id", 0));

		// Without menu, a list link opens NewsTomo with cat as cate_id.
		Intent tomo = open("suddenplus://list?cat=38065");
		assertEquals(NewsTomo.class.getName(), tomo.getComponent().getClassName());
		assertEquals(38065, tomo.getIntExtra("cate_id", 0));
	}

	/** UrlSchemeActivity with the link, as Loading forwards it; the intent it started. */
	private static Intent open(String link) throws Exception {
		Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).setClassName(RuntimeEnvironment.getApplication(), UrlSchemeActivity.class.getName());
		UrlSchemeActivity a = (UrlSchemeActivity) AppDriver.launch(i).get();
		// UrlSchemeActivity is already finishing once setup returns: it hands over only through
		// the intent it started.
		assertTrue(a.isFinishing());
		return AppDriver.nextStarted(1000);
	}
}
