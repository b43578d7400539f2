package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.google.gson.JsonParser;
import com.zalnodex.api.API;
import com.zalnodex.api.APIResult;
import com.zalnodex.config.Enumeration.ListLayout;
import com.zalnodex.config.Enumeration.Status;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.unit.News;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import stubserver.NewsServer;

/** Ad placement from the startup adtag, through AdUtils as the list, detail and loading screens call it. */
@RunWith(RobolectricTestRunner.class)
public class AdRulesTest {
	NewsServer server;
	Context app;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
		app = RuntimeEnvironment.getApplication();
	}

	/** The file's adtag again for whatever runs next in this JVM. */
	@After
	public void tearDown() throws Exception {
		server.reloadData();
		API.getStartupParams(app, AppParams.getInstance(), AdUtils.getInstance(), null);
	}

	@Test
	public void fixedBannersGoAtTheirOneBasedPositions() throws Exception {
		startupWithAdtag("\"50059\":{\"15326\":{\"list\":{"
				+ "\"fixedbanner1\":{\"position\":1,\"tag\":\"rt/top\",\"size\":\"320x50\"},"
				+ "\"fixedbanner2\":{\"position\":3,\"tag\":\"rt/mid\",\"size\":\"300x250\"},"
				+ "\"fixedbanner3\":{\"position\":99,\"tag\":\"rt/far\",\"size\":\"320x50\"}}},"
				+ "\"15327\":{\"list\":{\"fixedbanner1\":{\"position\":1,\"tag\":\"fin/top\",\"size\":\"320x50\"}}}}");

		List<News> news = newsList(15326);
		assertEquals(7, news.size());
		assertAd(news.get(0), -1, "rt/top", "320x50");
		assertEquals(1, news.get(0).getIssueId());
		assertAd(news.get(2), -1, "rt/mid", "300x250");
		assertEquals(2, news.get(2).getIssueId());
		assertEquals(4771360, news.get(1).getArticleId());
		assertEquals(4771000, news.get(6).getArticleId()); // banner 3 is past the end: left out

		// A leading Highlight2 pair shifts the positions one further down.
		server.data().getAsJsonArray("articles").get(6).getAsJsonObject().addProperty("highlight", 1);
		news = newsList(15327);
		assertEquals(ListLayout.Highlight2, news.get(0).getLayout());
		assertAd(news.get(1), -1, "fin/top", "320x50");
		assertEquals(4, news.size());

		assertEquals(3, newsList(4104).size()); // a section with no slots
	}

	@Test
	public void tomoAdvertorialsAreMarkedAndAppendedPastTheEnd() throws Exception {
		startupWithAdtag("\"50058\":{\"38100\":{\"list\":{\"videoadvertorial\":["
				+ "{\"position\":2,\"tag\":\"tomo/adv\",\"size\":\"320x180\",\"vsize\":\"640x360\"},"
				+ "{\"position\":9,\"tag\":\"tomo/end\",\"size\":\"320x180\",\"vsize\":\"640x360\"}]}}}");

		List<News> videos = new ArrayList<News>();
		assertEquals(Status.Success, API.getVideoList(app, 1450, 38100, videos));
		assertEquals(3, videos.size());
		AdUtils.getInstance().insertAdvertorialtoList(app, "50058", "Tomo", 38100, videos);

		assertEquals(5, videos.size());
		assertAd(videos.get(1), -3, "tomo/adv", "320x180");
		assertEquals("640x360", videos.get(1).getAd().getImgLarge());
		assertAd(videos.get(4), -3, "tomo/end", "320x180");
		assertEquals(4800001, videos.get(0).getArticleId());
	}

	@Test
	public void indexSplashNeedsATaggedIndexSlot() throws Exception {
		Activity loading = Robolectric.buildActivity(Activity.class).setup().get();
		startupWithAdtag("\"other\":{}");
		assertNull(AdUtils.getInstance().getIndexSplashAdView(loading));

		startupWithAdtag("\"index\":{\"tag\":\"\",\"size\":\"320x480\"}");
		assertNull(AdUtils.getInstance().getIndexSplashAdView(loading));
		startupWithAdtag("\"index\":{}");
		assertNull(AdUtils.getInstance().getIndexSplashAdView(loading));

		startupWithAdtag("\"index\":{\"tag\":\"splash\",\"size\":\"320x480\"}");
		assertNotNull(AdUtils.getInstance().getIndexSplashAdView(loading));
	}

	@Test
	public void flipAdsInTheDetailsKeepTheSelectedArticle() throws Exception {
		startupWithAdtag("\"50059\":{\"15326\":{\"article\":{\"flipad\":"
				+ "{\"position\":\"2,x\",\"repeat\":\"5,3\",\"tag\":\"rt/flip\",\"size\":\"320x480\"}}}}");

		List<News> details = newsList(15326);
		News selected = details.get(4);
		int pos = AdUtils.getInstance().insertAdtoDetails(app, "50059", 15326, details, 4);

		assertEquals(7, details.size());
		assertAd(details.get(1), -1, "rt/flip", "320x480");
		assertAd(details.get(4), -1, "rt/flip", "320x480");
		assertEquals(6, pos);
		assertSame(selected, details.get(pos));

		// A break of 0 repeats nothing, and the insertion ends.
		startupWithAdtag("\"50059\":{\"15326\":{\"article\":{\"flipad\":"
				+ "{\"position\":\"2\",\"repeat\":\"3,0\",\"tag\":\"rt/flip\",\"size\":\"320x480\"}}}}");
		List<News> noBreak = newsList(15326);
		int before = noBreak.size();
		Thread insert = new Thread(() -> AdUtils.getInstance().insertAdtoDetails(app, "50059", 15326, noBreak, 4));
		insert.start();
		insert.join(5000);
		assertFalse(insert.isAlive());
		assertEquals(before + 1, noBreak.size());
	}

	/** The adtag the app takes from the startup answer: the file's master tag plus the given slots. */
	private void startupWithAdtag(String slots) throws Exception {
		server.data().getAsJsonObject("startup").add("adtag",
				JsonParser.parseString("{\"master_tag\":\"/0000/app/\"," + slots + "}"));
		assertEquals(Status.Success, API.getStartupParams(app, AppParams.getInstance(), AdUtils.getInstance(), null));
	}

	/** A section's list as the Real-time screen loads it, with its ad rows placed. */
	private List<News> newsList(int sectionId) {
		List<News> list = new ArrayList<News>();
		assertEquals(Status.Success, API.getNewsLists(app, 1450, sectionId, false, true, new APIResult(), list));
		AdUtils.getInstance().insertAdtoList(app, "50059", "Real-time", sectionId, list);
		return list;
	}

	private static void assertAd(News row, long articleId, String tag, String size) {
		assertEquals(articleId, row.getArticleId());
		assertEquals(ListLayout.Ad, row.getLayout());
		assertTrue(row.isAd());
		assertEquals(tag, row.getAd().getImg());
		assertEquals(size, row.getAd().getCaption());
	}
}
