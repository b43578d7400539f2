/*
 * Turns the menu JSON from the API into MenuRow objects, each holding Section and SubSection
 * children, and appends them to a list the caller supplies. parse reads the body into one string
 * and walks it one menu at a time. While it does so it queues a (parent id, id, name) entry in
 * DbSection for every menu, section and sub-section, then hands the whole queue to
 * DbSection.processQueue in a single call at the end. The constructor clears that queue first, so
 * a parser should be built fresh for each parse. The two hardcode_ methods add or reshape menus by
 * hand. hardcode_changeTomoNews only finds something to change after parse has filled the list.
 */
package com.zalnodex.api;

import android.content.Context;

import com.zalnodex.config.Constants;
import com.zalnodex.config.Enumeration;
import com.zalnodex.db.DbSection;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xml.sax.helpers.DefaultHandler;

public class MenuParser extends DefaultHandler {
	private static final String classTag = "MenuParser";

	Context mContext;
	List<MenuRow> menuList;
	/**
	 * Working slots shared by parse and hardcode_addThemeNews. Each new menu or section replaces
	 * the last one, so after a call they hold whatever object was built last.
	 */
	Section section;
	MenuRow menuRow;

	/**
	 * The list is filled in place, and rows already in it are left alone.
	 */
	public MenuParser(Context context, List<MenuRow> temp) {
		mContext = context;
		menuList = temp;

		// Clears DbSection's static queue so entries left by an earlier parser are not processed
		// together with this one's.
		DbSection.resetQueue();
	}

	/**
	 * Parse the JSON result from the API
	 * 
	 * <pre>
	 * [
	 *   { "id":"1",
	 *    "name":"...",
	 *    "short_name":"...",
	 *    "menu_name":"...", 
	 *    "type":0, 
	 *    "startup_load":1,
	 *    "locked_pos":0,
	 *    "url_name":"news",
	 *    "category": [
	 *      { "cat_id":"15326",
	 *       "cat_name":"\u65b0\u805e",
	 *       "group":"0", 
	 *       "theme":"0",
	 *       "startup_load":1,
	 *       "locked_pos":0,
	 *       "url_name":"daily",
	 *       "sub_section":[ ]
	 *      }
	 *    ]
	 *  }
	 * ]
	 * </pre>
	 * 
	 * @param is
	 * @throws JSONException
	 * @throws IOException
	 */
	public void parse(InputStream is) throws JSONException, IOException {
		// The whole body must be one top-level JSON array; anything else throws JSONException
		// before any row is built.
		JSONArray jMenuList = new JSONArray(getStringFromIS(is));

		for (int i = 0; i < jMenuList.length(); i++) {
			JSONObject jMenu = jMenuList.getJSONObject(i);

			menuRow = new MenuRow();
			menuRow.setId(jMenu.optInt("id"));
			menuRow.setName(jMenu.optString("name"));
			menuRow.setShortName(jMenu.optString("short_name"));
			menuRow.setMenuName(jMenu.optString("menu_name"));
			menuRow.setUrlName(jMenu.optString("url_name"));
			// A missing "type" is passed on as -1, and the MenuType that get returns picks the
			// branch of the switch below.
			menuRow.setType(Enumeration.MenuType.get(jMenu.optInt("type", -1)));
			// optString turns a number into its text, so both 1 and "1" give true; 0, "0" or a
			// missing key ("") give false.
			menuRow.setLockedPosition(jMenu.optString("locked_pos").equals("1"));
			menuRow.setDefaultRow(jMenu.optString("startup_load").equals("1"));
			menuRow.setBgImg(jMenu.optString("bg_img"));
			menuRow.setThemeColor(jMenu.optString("color_theme"));
			menuRow.setThemeColorHighlight(jMenu.optString("color_theme_highlight"));
			// A missing key counts as 1, so a menu stays visible unless the server sends some
			// other number; the same applies to the bottom menu on the next line.
			menuRow.setLeftMenu(jMenu.optInt("show_in_left_menu", 1) == 1);
			menuRow.setBottomMenu(jMenu.optInt("show_in_bottom", 1) == 1);
			// -1 when the server gives no bottom position.
			menuRow.setBottomPos(jMenu.optInt("bottom_pos", -1));

            menuRow.setPixelChannel(jMenu.optString("channel"));
            menuRow.setPixelSection(jMenu.optString("section"));
            menuRow.setPixelSubSection(jMenu.optString("subsection"));
            menuRow.setPixelSubSubSection(jMenu.optString("subsubsection"));
            menuRow.setPixelCategory(jMenu.optString("log_category"));
            menuRow.setPixelNewsType(jMenu.optString("news_type"));
            menuRow.setPixelContentType(jMenu.optString("content_type"));

			// insert to access category table
			DbSection.addQueue(0, menuRow.getId(), menuRow.getName());

			// The queue entry above uses parent 0 for a top-level menu, and sections and
			// sub-sections below use their parent's id, so the queue forms a tree. The entry is
			// queued before isValid runs, so it stays queued even if the row is rejected.
			switch (menuRow.getType()) {
			case Defined:
				// Only Defined menus read "category"; if it is missing, the menu gets no sections.
				JSONArray jSectionList = jMenu.optJSONArray("category");
				if (jSectionList != null) {
					for (int j = 0; j < jSectionList.length(); j++) {
						JSONObject jSection = jSectionList.getJSONObject(j);

						section = new Section();
						section.setId(jSection.optInt("cat_id"));
						section.setName(jSection.optString("cat_name"));
						// Missing values fall back to theme 1, group 0 and not-default.
						section.setTheme(jSection.optInt("theme", 1));
						section.setGroupId(jSection.optInt("group"));
						section.setDefaultSection(jSection.optInt("startup_load", 0) == 1);
						section.setUrlName(jSection.optString("url_name"));

                        section.setPixelChannel(jSection.optString("channel"));
                        section.setPixelSection(jSection.optString("section"));
                        section.setPixelSubSection(jSection.optString("subsection"));
                        section.setPixelSubSubSection(jSection.optString("subsubsection"));
                        section.setPixelCategory(jSection.optString("log_category"));
                        section.setPixelNewsType(jSection.optString("news_type"));
                        section.setPixelContentType(jSection.optString("content_type"));

						// The section is attached before its sub-sections are read; because the
						// menu holds the same object, the sub-sections added below still show up
						// under it.
						menuRow.addSectionList(section);

						// insert to access category table
						DbSection.addQueue(menuRow.getId(), section.getId(), section.getName());

						JSONArray jSubSectionList = jSection.optJSONArray("sub_section");
						if (jSubSectionList != null) {
							for (int k = 0; k < jSubSectionList.length(); k++) {
								JSONObject jSubSection = jSubSectionList.getJSONObject(k);

								// insert to access category table
								DbSection.addQueue(section.getId(), jSubSection.optInt("subsec_id"),
										jSubSection.optString("subsec_name"));

								SubSection subSection = new SubSection();
								subSection.setId(jSubSection.optInt("subsec_id"));
								subSection.setName(jSubSection.optString("subsec_name"));
								subSection.setBackgroundImage(jSubSection.optString("bg_img"));
								subSection.setRelatedTags(jSubSection.optString("related_tags"));
								subSection.setTheme(jSubSection.optInt("theme"));
								subSection.setCaption(jSubSection.optString("caption"));

								// Uses the parent's cat_id, which is the same value as
								// section.getId().
								subSection.setSectionId(jSection.optInt("cat_id"));

                                subSection.setPixelChannel(jSubSection.optString("channel"));
                                subSection.setPixelSection(jSubSection.optString("section"));
                                subSection.setPixelSubSection(jSubSection.optString("subsection"));
                                subSection.setPixelSubSubSection(jSubSection.optString("subsubsection"));
                                subSection.setPixelCategory(jSubSection.optString("log_category"));
                                subSection.setPixelNewsType(jSubSection.optString("news_type"));
                                subSection.setPixelContentType(jSubSection.optString("content_type"));

								section.addSubSection(subSection);
							}
						}
					}
				}
				break;

			case Channel:
				// getString throws JSONException when "slug" is missing. That ends the whole
				// parse, so processQueue is skipped, while rows added earlier stay in menuList.
				menuRow.setSlug(jMenu.getString("slug"));
				menuRow.setRelatedTags(jMenu.optString("related_tags"));
				break;

			case WebPage:
			case External:
				// Like "slug", a missing "ext_url" throws here and aborts the parse.
				menuRow.setExt_url(jMenu.getString("ext_url"));
				break;

			case ExternalApp:
				// Missing keys become empty strings instead of throwing.
				menuRow.setTargetPackage(jMenu.optString("android_target_package"));
				menuRow.setUrlScheme(jMenu.optString("android_url_scheme"));
				menuRow.setInstallPath(jMenu.optString("android_install_path"));
				break;
			default:
				break;
			}

			// Rows that fail isValid are dropped from the list, but their queue entries remain.
			if (menuRow.isValid())
				menuList.add(menuRow);
		}

		// insert to access category table
		DbSection.processQueue(mContext);
	}

	/**
	 * Hardcode Theme News Section
	 */
	public void hardcode_addThemeNews() {
		// Builds a fixed Defined menu with seven sections. Its texts come from string resources
		// and its colours are set here.
		menuRow = new MenuRow();
		menuRow.setId(Enumeration.MenuId.Theme.toInt());
		menuRow.setName(mContext.getString(R.string.theme_name));
		menuRow.setShortName(mContext.getString(R.string.theme_shortname));
		menuRow.setMenuName(mContext.getString(R.string.theme_menuname));
		menuRow.setType(Enumeration.MenuType.Defined);
		menuRow.setLockedPosition(false);
		menuRow.setDefaultRow(false);
		menuRow.setBgImg("http://static.news.example/images/photos/mobile_tag/1371112105_d8ff.jpg");
		menuRow.setThemeColor("#A1C646");
		menuRow.setThemeColorHighlight("#76AB32");
		menuRow.setLeftMenu(false);
		menuRow.setBottomMenu(true);

		// insert to access category table
		DbSection.addQueue(0, menuRow.getId(), menuRow.getName());
		// The row goes into the list before its sections exist; the list holds this same object,
		// so the sections added below appear on it. Its queue entry is handled only when a later
		// parse call reaches processQueue.
		if (menuRow.isValid())
			menuList.add(menuRow);

		section = new Section();
		// This id comes from the Theme constant's enum position plus one, not from toInt() as the
		// menu id does.
		section.setId(Enumeration.MenuId.Theme.ordinal() + 1);
		section.setName(mContext.getString(R.string.theme_cate1));
		section.setTheme(0);
		// Only this first section is marked as the default. None of the seven sections is queued
		// in DbSection.
		section.setDefaultSection(true);
		menuRow.addSectionList(section);

		section = new Section();
		section.setId(4104);
		section.setName(mContext.getString(R.string.theme_cate2));
		section.setTheme(1);
		section.setDefaultSection(false);
		menuRow.addSectionList(section);

		section = new Section();
		section.setId(15335);
		section.setName(mContext.getString(R.string.theme_cate3));
		section.setTheme(1);
		section.setDefaultSection(false);
		menuRow.addSectionList(section);

		section = new Section();
		section.setId(462);
		section.setName(mContext.getString(R.string.theme_cate4));
		section.setTheme(1);
		section.setDefaultSection(false);
		menuRow.addSectionList(section);

		section = new Section();
		section.setId(15307);
		section.setName(mContext.getString(R.string.theme_cate5));
		section.setTheme(1);
		section.setDefaultSection(false);
		menuRow.addSectionList(section);

		section = new Section();
		section.setId(25391);
		section.setName(mContext.getString(R.string.theme_cate6));
		section.setTheme(1);
		section.setDefaultSection(false);
		menuRow.addSectionList(section);

		section = new Section();
		section.setId(Constants.SECTION_SUPPLEMENT);
		section.setName(mContext.getString(R.string.theme_cate7));
		section.setTheme(1);
		section.setDefaultSection(false);
		menuRow.addSectionList(section);
	}

	/**
	 * Changes only the first menu whose id matches Tomo, then stops, so parse must already have
	 * filled menuList.
	 */
	public void hardcode_changeTomoNews() {
		for (MenuRow menu : menuList) {
			if (menu.getId() == Enumeration.MenuId.Tomo.toInt()) {
				Section section = new Section();
				section.setId(56789);
				section.setName(mContext.getString(R.string.tomo_daily));
				section.setTheme(4);
				// Inserting at index 2 needs at least two existing sections, or add throws
				// IndexOutOfBoundsException.
				menu.getSectionList().add(2, section);

				// Sets the group to the new section's id. For example, with 10 sections after the
				// insert, indices 3 to 6 are grouped and the last three are left for renaming.
				for (int i = 3; i < menu.getSectionList().size() - 3; i++)
					menu.getSectionList().get(i).setGroupId(56789);

				// The last three sections, whatever their ids, are renamed with the theme_cate4 to
				// theme_cate6 strings.
				menu.getSectionList().get(menu.getSectionList().size() - 3).setName(
						mContext.getString(R.string.theme_cate4));
				menu.getSectionList().get(menu.getSectionList().size() - 2).setName(
						mContext.getString(R.string.theme_cate5));
				menu.getSectionList().get(menu.getSectionList().size() - 1).setName(
						mContext.getString(R.string.theme_cate6));

				break;
			}
		}
	}

	/**
	 * Convert from InputStream to String
	 * 
	 * @param is
	 * @return
	 * @throws IOException
	 */
	public String getStringFromIS(InputStream is) throws IOException {
		// Decodes with the platform's default charset.
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine;
		String inputResult = "";

		try {
			// readLine strips line breaks, so the lines are joined with nothing between them; JSON
			// still parses because a line break is only whitespace between tokens.
			while ((inputLine = in.readLine()) != null)
				inputResult += inputLine;
		} finally {
			// Runs even if reading fails; closing the reader also closes the caller's stream.
			in.close();
		}

		return inputResult;
	}
}
