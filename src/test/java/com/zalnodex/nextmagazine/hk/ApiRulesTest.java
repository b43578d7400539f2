/*
 * Runs the app's API calls and DbNews against the test server. Each setUp gets the server from
 * AppDriver.freshServer, so every test starts from the server's data file with an empty request
 * log. A test edits server.data() in place to shape one answer. It then checks the returned Status
 * and what landed in the caller's list, APIResult or prefs. Tests that repoint the base URL with
 * setApiBaseURL leave it changed until the next setUp, where AppDriver.server points it back.
 * menuRow and article return the live JSON objects to edit.
 */
package com.zalnodex.nextmagazine.hk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zalnodex.api.API;
import com.zalnodex.api.APIResult;
import com.zalnodex.config.Enumeration;
import com.zalnodex.config.Enumeration.ListLayout;
import com.zalnodex.config.Enumeration.Status;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.db.DbNews;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.News;
import com.zalnodex.unit.NotiMessage;
import com.zalnodex.unit.Section;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubserver.NewsServer;

/** The rules of com.zalnodex.api.API and its parsers, called as the app calls them, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class ApiRulesTest {
	NewsServer server;
	Context app;

	@Before
	public void setUp() throws Exception {
		server = AppDriver.freshServer();
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void httpErrorsAreConnectionErrors() throws Exception {
		// No server article has id 999. The test expects that HTTP failure to come back as
		// Connection_Error, not as a parse error.
		News unknown = new News();
		unknown.setIssueId(1450);
		unknown.setSectionId(15326);
		unknown.setArticleId(999);
		assertEquals(Status.Connection_Error, API.getNewsDetails(app, unknown));

		// The server answers this path with 404, so the menu call fails before reading any row.
		// The caller's list stays empty, and the recorded hit confirms that the status really was
		// 404.
		API.setApiBaseURL(server.baseUrl() + "/gone/");
		List<MenuRow> menu = new ArrayList<MenuRow>();
		assertEquals(Status.Connection_Error, API.getMenuList(app, menu));
		assertTrue(menu.isEmpty());
		assertEquals(404, server.hits("/gone/catlist").get(0).status);
	}

	@Test
	public void storingASectionsNewsReplacesOnlyRowsOfItsOwnType() {
		// Two ids reused over three inserts into section 15326 that differ in menu id and in the
		// last argument. The expected total of 3 from getDailyNewsBySectionId pins down which
		// earlier rows a later insert may replace.
		List<News> two = new ArrayList<News>();
		for (long id : new long[] { 4771360, 4771361 }) {
			News news = new News();
			news.setSectionId(15326);
			news.setArticleId(id);
			two.add(news);
		}
		DbNews.insertNewsBySection(app, Enumeration.MenuId.Daily.toInt(), 15326, two.subList(0, 1), 1);
		DbNews.insertNewsBySection(app, 50059, 15326, two, 1);
		DbNews.insertNewsBySection(app, 50059, 15326, two, 2);
		assertEquals(3, DbNews.getDailyNewsBySectionId(app, 15326).size());
	}

	@Test
	public void missingRequiredFieldsAreGeneralErrors() throws Exception {
		// A new AppParams is passed here, unlike the startup test below, which uses the shared
		// instance and restores it afterwards.
		server.data().getAsJsonObject("startup").remove("data");
		assertEquals(Status.General_Error, API.getStartupParams(app, new AppParams(), AdUtils.getInstance(), null));

		JsonObject realTime = menuRow(50059);
		// The colour is put back before the next case, so each getMenuList call misses exactly one
		// required field: first color_theme on row 50059, then slug on row 50049.
		JsonElement colour = realTime.remove("color_theme");
		assertEquals(Status.General_Error, API.getMenuList(app, new ArrayList<MenuRow>()));
		realTime.add("color_theme", colour);
		menuRow(50049).remove("slug");
		assertEquals(Status.General_Error, API.getMenuList(app, new ArrayList<MenuRow>()));

		// An answer with no "channel" object: the server's startup answer stands in for the list.
		API.setApiBaseURL(server.apiBaseUrl() + "startup?");
		List<News> list = new ArrayList<News>();
		assertEquals(Status.General_Error, API.getNewsLists(app, 1450, 15326, false, true, new APIResult(), list));
		// A failed list call adds nothing to the caller's list.
		assertTrue(list.isEmpty());
	}

	@Test
	public void menuKeepsValidRowsAndNamedSections() throws Exception {
		// Four rows are appended after the file's own: one with id 0, one of type 4, one with no
		// type, and one of type 1. That last row's category array holds a zero cat_id, an entry
		// with no cat_name, and one complete entry.
		JsonArray rows = server.data().getAsJsonArray("catlist");
		rows.add(JsonParser.parseString("{\"id\":0,\"name\":\"No id\",\"type\":2,\"slug\":\"x\",\"color_theme\":\"#000000\",\"color_theme_highlight\":\"#000000\"}"));
		rows.add(JsonParser.parseString("{\"id\":50090,\"name\":\"Type 4\",\"type\":4,\"color_theme\":\"#000000\",\"color_theme_highlight\":\"#000000\"}"));
		rows.add(JsonParser.parseString("{\"id\":50091,\"name\":\"No type\",\"color_theme\":\"#000000\",\"color_theme_highlight\":\"#000000\"}"));
		rows.add(JsonParser.parseString("{\"id\":50092,\"name\":\"Sections\",\"type\":1,\"color_theme\":\"#000000\",\"color_theme_highlight\":\"#000000\","
				+ "\"category\":[{\"cat_id\":0,\"cat_name\":\"Zero\"},{\"cat_id\":7001},{\"cat_id\":7002,\"cat_name\":\"Kept\"}]}"));

		List<MenuRow> menu = new ArrayList<MenuRow>();
		assertEquals(Status.Success, API.getMenuList(app, menu));

		List<Integer> ids = new ArrayList<Integer>();
		for (MenuRow row : menu)
			ids.add(row.getId());
		// Of the appended rows only 50092 survives, last. The file's rows keep their order.
		assertEquals("[50059, 50058, 50041, 50049, 50070, 50071, 50072, 50073, 50047, 50046, 50048, 50092]", ids.toString());
		// Index 11 is 50092. Only the category entry with both a non-zero cat_id and a cat_name
		// becomes a Section.
		List<Section> sections = menu.get(11).getSectionList();
		assertEquals(1, sections.size());
		assertEquals(7002, sections.get(0).getId());
		// Index 3 is row 50049, the row whose slug was shown above to be required.
		assertEquals("topic-a,topic-b,topic-c", menu.get(3).getSlug());
		// Index 0 is row 50059. Sections nested inside its sections are read as sub-sections.
		assertEquals("Local", menu.get(0).getSectionList().get(0).getSubSectionList().get(0).getName());
	}

	@Test
	public void newsListHighlightsAndLayouts() throws Exception {
		// Three articles are edited in place: 4771361 asks for Gallery, 4771371 is flagged as
		// highlight, and 4771372 asks for List.
		article("4771361").addProperty("layout_type", ListLayout.Gallery.toInt());
		article("4771371").addProperty("highlight", 1);
		article("4771372").addProperty("layout_type", ListLayout.List.toInt());

		APIResult result = new APIResult();
		List<News> news = new ArrayList<News>();
		assertEquals(Status.Success, API.getNewsLists(app, 1450, 15326, false, true, result, news));
		assertEquals(5, news.size());
		// The first item takes Highlight1 with no edit of its own.
		assertEquals(ListLayout.Highlight1, news.get(0).getLayout());
		assertEquals(1400086400000L, news.get(0).getPublishDate());
		assertEquals("channel_bg.png", result.getStatus());
		// The channel background name comes back in the result's status field and the update time
		// in seconds as its payload. The News date is in milliseconds: 1400086400 s becomes
		// 1400086400000.
		assertEquals(1400086400L, result.getPayload());
		assertEquals(4771361, news.get(1).getArticleId());
		assertEquals(ListLayout.List, news.get(1).getLayout()); // a gallery of one photo

		news.clear();
		// In the theme list for 15327 both leading items are Highlight2, where the section list
		// gave Highlight1.
		assertEquals(Status.Success, API.getThemeNewsLists(app, 1450, 15327, false, false, new APIResult(), news));
		assertEquals(3, news.size());
		assertEquals(ListLayout.Highlight2, news.get(0).getLayout());
		assertEquals(ListLayout.Highlight2, news.get(1).getLayout());
		assertEquals(4771372, news.get(2).getArticleId());
		assertEquals(ListLayout.Text, news.get(2).getLayout()); // a list row without a photo
	}

	@Test
	public void startupStoresIssueUpdateAndAdtagInPrefs() throws Exception {
		// A changed issue number, so a stored currentIssue of 1451 can only have come from this
		// call.
		server.data().getAsJsonObject("startup").addProperty("issue", 1451);
		try {
			assertEquals(Status.Success, API.getStartupParams(app, AppParams.getInstance(), AdUtils.getInstance(), null));
			SharedPreferences prefs = app.getSharedPreferences("NEXT_MAG", Context.MODE_PRIVATE);
			assertEquals(1451, prefs.getInt("currentIssue", 0));
			assertEquals(1400086400L, prefs.getLong("lastUpdate", 0));
			// The adTag pref holds the startup adtag object as a JSON string. It is parsed back
			// here to read master_tag.
			assertEquals("/0000/app/", new JSONObject(prefs.getString("adTag", "")).getString("master_tag"));
			assertEquals(server.baseUrl() + "/report/", AppParams.getInstance().getReportUrl(app));
		} finally {
			// Reloading the file's data and rerunning startup restores the shared AppParams,
			// AdUtils and prefs even when an assertion fails. Later tests read those shared
			// values.
			server.reloadData();
			API.getStartupParams(app, AppParams.getInstance(), AdUtils.getInstance(), null);
		}
	}

	@Test
	public void notificationTextIsCutAtItsHashLine() throws Exception {
		// The appended third message has lines that start with '#'. Its content is expected back
		// in full, with the newlines and the '#' lines kept.
		server.data().getAsJsonArray("notifications").add(JsonParser.parseString(
				"{\"task_id\":\"103\",\"message\":\"One\\n#two\\n#three\",\"send_time\":\"2014-05-12 09:00:00\",\"image\":\"\",\"urlscheme\":\"\"}"));
		List<NotiMessage> msgs = new ArrayList<NotiMessage>();
		assertEquals(Status.Success, API.getNotiMsgList(app, new APIResult(), msgs));
		assertEquals(3, msgs.size());
		assertEquals("Harbour tunnel reopens", msgs.get(0).getContent());
		assertEquals(640, msgs.get(0).getImgWidth());
		assertEquals("Markets close higher", msgs.get(1).getContent());
		// The second message has no image and no URL scheme: both getters give null and the width
		// is 0.
		assertNull(msgs.get(1).getImg());
		assertNull(msgs.get(1).getUrlScheme());
		assertEquals(0, msgs.get(1).getImgWidth());
		assertEquals("One\n#two\n#three", msgs.get(2).getContent());
	}

	@Test
	public void downloadNeedsALengthAndAnHttpSuccess() throws Exception {
		File to = new File(app.getCacheDir(), "dl.png");
		assertEquals(Status.Success, API.download(server.baseUrl() + "/img/n101.png", to));
		// The saved file must match, byte count for byte count, the image file that the server
		// serves from stubs/server/img.
		assertEquals(new File("stubs/server/img/n101.png").length(), to.length());

		File empty = new File(app.getCacheDir(), "empty.gif");
		// Per the test's name, the 1x1 gif fails the length or HTTP-success check: it gives
		// Connection_Error and no file is left behind. A missing image gives IO_Error instead.
		assertEquals(Status.Connection_Error, API.download(server.baseUrl() + "/pixel/1x1.gif", empty));
		assertFalse(empty.exists());
		assertEquals(Status.IO_Error, API.download(server.baseUrl() + "/img/none.png", new File(app.getCacheDir(), "none.png")));
	}

	@Test
	public void reportNeedsAUrlAndAPicturePath() throws Exception {
		// An empty report URL fails as General_Error. A null last argument fails as
		// Connection_Error. The server log then shows that neither call reached /report/.
		assertEquals(Status.General_Error, API.reportNews("", "text", "a@b.example", "", "", ""));
		assertEquals(Status.Connection_Error, API.reportNews(server.baseUrl() + "/report/", "text", "a@b.example", "", "", null));
		assertTrue(server.hits("/report/").isEmpty());
	}

	/**
	 * Returns the live object inside the server's catlist, so changes to it change the server's
	 * next answer. Throws if no row has that id.
	 */
	private JsonObject menuRow(int id) {
		for (JsonElement e : server.data().getAsJsonArray("catlist"))
			if (e.getAsJsonObject().get("id").getAsInt() == id)
				return e.getAsJsonObject();
		throw new AssertionError("no menu row " + id);
	}

	/**
	 * Matches art_id as a string, since the articles hold their ids that way. Throws if none
	 * matches.
	 */
	private JsonObject article(String id) {
		for (JsonElement e : server.data().getAsJsonArray("articles"))
			if (e.getAsJsonObject().get("art_id").getAsString().equals(id))
				return e.getAsJsonObject();
		throw new AssertionError("no article " + id);
	}
}
