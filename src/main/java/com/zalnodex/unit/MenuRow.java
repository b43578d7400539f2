/*
 * Serializable menu entry that turns its type and id into an Intent for the matching screen,
 * external URL or app. It also holds section lists used to map a category id to a tab position or
 * section object. Setters for display names store HTML-parsed text, and the pixel fields carry
 * tracking labels with no defaults.
 */
package com.zalnodex.unit;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.zalnodex.config.Enumeration.MenuId;
import com.zalnodex.config.Enumeration.MenuType;
import com.zalnodex.nextmagazine.hk.NewsFavorite;
import com.zalnodex.nextmagazine.hk.NewsRealTime;
import com.zalnodex.nextmagazine.hk.NewsTheme;
import com.zalnodex.nextmagazine.hk.NewsTimeline;
import com.zalnodex.nextmagazine.hk.NewsTomo;
import com.zalnodex.nextmagazine.hk.Reporter;
import com.zalnodex.nextmagazine.hk.SettingPage;
import com.zalnodex.nextmagazine.hk.WebPage;
import com.zalnodex.nextmagazine.hk.WebPageCustom;
import com.zalnodex.utilities.AccountUtils;
import com.zalnodex.utilities.HtmlTextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MenuRow implements Serializable {
	private final static String classTag = "MenuRow";
	private static final long serialVersionUID = 4306358902807486188L;
	
	/**
	 * Zero until set. isValid needs a positive id.
	 */
	int id = 0;
	String name = "";
	String shortName = "";
	String menuName = "";
	String urlName = "";
	/**
	 * Chooses the branch in toIntent. Unknown makes the row invalid.
	 */
	MenuType type = MenuType.Unknown;
	boolean lockedPosition = false;
	boolean defaultRow = false;
	String bgImg = "";
	int themeColor = 0;
	int themeColorHighlight = 0;
	boolean leftMenu = false;
	boolean bottomMenu = false;
	/**
	 * -1 until a position is set.
	 */
	int bottomPos = -1;
	/**
	 * Filled only through addSectionList, which skips invalid sections. Indexes into this list are
	 * the positions that toIntent and the lookups return.
	 */
	List<Section> sectionList = new ArrayList<Section>();
	/**
	 * Can grow into a comma-separated list through setRelatedTags.
	 */
	String slug = "";
	/**
	 * Target for the WebPage and External types.
	 */
	String ext_url = "";
	/**
	 * Package name used by the ExternalApp type.
	 */
	String targetPackage = "";	
	String urlScheme = "";
	String installPath = "";
	
	// for Pixel tracking
	String pixelChannel;
	String pixelSection; // master category
	String pixelSubSection; // sub category
	String pixelSubSubSection; // sub-2 category
	
	String pixelCategory;
	String pixelNewsType;
	String pixelContentType;
	
	public boolean isValid() {
		return (id > 0 && type != MenuType.Unknown);
	}
	
	public Intent toIntent(Context packageContext) {
		return toIntent(packageContext, true);
	}	
	
	public Intent toIntent(Context packageContext, boolean animation) {
		return toIntent(packageContext, animation, null);
	}
	
	/**
	 * Returns null for an ExternalApp row with an empty package, a Defined row with an unhandled
	 * id, or any type not listed. Every other path ends with a non-null intent that gets the
	 * header and animation extras. news is only read by the RealTime and Tomo screens.
	 */
	public Intent toIntent(Context packageContext, boolean animation, News news) {
		Intent intent = null;
		
		switch (type) {
		case ExternalApp:
			if (!targetPackage.isEmpty()) {
				try {
					// Gives null when the package has no launch activity, which then leads to the
					// store fallback.
					intent = packageContext.getPackageManager().getLaunchIntentForPackage(targetPackage);
				}
				catch (Exception e) {
					Log.e("SuddenPlus", classTag + ": toIntent(): ExternalApp package name not found.");
				}
				
				if (intent == null) {
					// Not Installed, go to download page on Play Store
					try {
						// First tries the store app's own link. If nothing resolves it, the
						// exception path switches to the web page.
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + targetPackage));
						// Without a store app, the store's web page opens instead.
						if (intent.resolveActivity(packageContext.getPackageManager()) == null)
							throw new ActivityNotFoundException();
					} catch (ActivityNotFoundException anfe) {
						intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + targetPackage));
					}
				}				
			}
			else {
				return null;
			}
			
			break;
			
		case Channel:
			intent = new Intent(packageContext, NewsTimeline.class);
			intent.putExtra("slug", slug);
			intent.putExtra("menu", id);
			break;
		case WebPage:
			if (ext_url.startsWith("http:") || ext_url.startsWith("https:")) {
				intent = new Intent(packageContext, WebPage.class);
				intent.putExtra("path", ext_url);
			} 
			else {
				intent = new Intent(packageContext, WebPageCustom.class);
				intent.putExtra("path", ext_url);				
			}
			
			break;
		case External:
			// Opened by whichever app handles ACTION_VIEW for the URL, not by a screen in this
			// app.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(AccountUtils.appendNGSTokenAndIDToURL(packageContext, ext_url)));
			break;
		case Defined:

			// Defined rows pick their screen by id rather than by type.
			MenuId theMenuId = MenuId.get(id);
			
			switch (theMenuId) {
			case Settings:
				intent = new Intent(packageContext, SettingPage.class);
				break;
				
			case Report:
				intent = new Intent(packageContext, Reporter.class);
				break;
				
			case Favorite:
				intent = new Intent(packageContext, NewsFavorite.class);
				break;
				
			case Theme:
				intent = new Intent(packageContext, NewsTheme.class);
				break;
				
			case RealTime:
				intent = new Intent(packageContext, NewsRealTime.class);
								
				// Searches sections and their subsections for the article's section id. For
				// sections [A id 5, B id 7 with subsection 71] and news section 71, this sets
				// position 1, section_id 7, subsection_id 71. A direct top-level match sets
				// subsection_id to -1.
				if (news != null) {
					// find section position
					for (int i = 0; i < sectionList.size(); i++) {
						if (sectionList.get(i).getId() == news.getSectionId()) {
							intent.putExtra("position", i);
							intent.putExtra("section_id", news.getSectionId());
							intent.putExtra("subsection_id", -1);
							break;
						}
						
						List<SubSection> subSectionList = sectionList.get(i).getSubSectionList();
						if (subSectionList != null) {
							for (int j = 0; j < subSectionList.size(); j++) {
								if (subSectionList.get(j).getId() == news.getSectionId()) {
									intent.putExtra("position", i);
									intent.putExtra("section_id", sectionList.get(i).getId());
									intent.putExtra("subsection_id", news.getSectionId());
									break;
								}
							}
						}
					}
										
					// Article extras are added only for a valid article. The position extras above
					// do not depend on this check.
					if (news.isValid()) {
						intent.putExtra("cate_id", news.getSectionId());
						intent.putExtra("article_id", news.getArticleId());
						intent.putExtra("issue_id", news.getIssueId());	
					}
				}
				break;
				
			case Tomo:
				intent = new Intent(packageContext, NewsTomo.class);
				
				// Same section search as RealTime.
				if (news != null) {
					// find section position
					for (int i = 0; i < sectionList.size(); i++) {
						if (sectionList.get(i).getId() == news.getSectionId()) {
							intent.putExtra("position", i);
							intent.putExtra("section_id", news.getSectionId());
							intent.putExtra("subsection_id", -1);
							break;
						}
						
						List<SubSection> subSectionList = sectionList.get(i).getSubSectionList();
						if (subSectionList != null) {
							for (int j = 0; j < subSectionList.size(); j++) {
								if (subSectionList.get(j).getId() == news.getSectionId()) {
									intent.putExtra("position", i);
									intent.putExtra("section_id", sectionList.get(i).getId());
									intent.putExtra("subsection_id", news.getSectionId());
									break;
								}
							}
						}
					}
					
					// Unlike RealTime, cate_id is added whenever news is non-null, with no
					// validity check.
					intent.putExtra("cate_id", news.getSectionId());
				}
				
				break;
				
			default:
				Log.e("SuddenPlus", classTag + ": toIntent(): type Defined but unknown menuId " + id);
				return null;
			}
			
			break;
		default:
			Log.e("SuddenPlus", classTag + ": toIntent(): unknown type " + type);
			return null;
		}
		
		intent.putExtra("header", name);
		intent.putExtra("animation", animation);
		
		return intent;
	}
	
	/**
	 * Index of the first section flagged as default. Returns 0 when there is none or the row is
	 * not Defined.
	 */
	public int getDefaultPosition() {				
		if (type == MenuType.Defined) {
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).isDefaultSection()) {
					return i;
				}	
			}
		}
		
		return 0;
	}
	
	/**
	 * Returns the index of the section that has this id, either itself or through one of its
	 * subsections. Falls back to getDefaultPosition, so an unknown id still yields a usable tab.
	 */
	public int getPositionById(int id) {				
		if (type == MenuType.Defined) {
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).getId() == id) {
					return i;
				}
				
				for (SubSection subSection : sectionList.get(i).getSubSectionList()) {
					if (subSection.getId() == id) {
						return i;
					}
				}
			}
		}
		
		// If cannot find the id, return the default position.
		return getDefaultPosition();
	}
	
	public int getId() {
		return id;
	}

	/**
	 * Decimal text of the id, for example "12".
	 */
	public String getIdString() {
		return String.valueOf(id);
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		// Turns a null or empty name into "".
		return TextUtils.isEmpty(name) ? "" : name;
	}

	public void setName(String name) {
		// Stores the result of HtmlTextUtils.parseHtml, not the raw text. The same holds for
		// shortName and menuName.
		this.name = HtmlTextUtils.parseHtml(name);
	}
	
	public String getShortName() {
		// Falls back to the name field directly, not to getName.
		return shortName.isEmpty() ? name : shortName;
	}

	public void setShortName(String shortName) {
		this.shortName = HtmlTextUtils.parseHtml(shortName);
	}

	public String getMenuName() {
		return menuName;
	}

	public void setMenuName(String menuName) {
		this.menuName = HtmlTextUtils.parseHtml(menuName);
	}

	public String getUrlName() {
		return urlName;
	}

	public void setUrlName(String urlName) {
		this.urlName = urlName;
	}

	public void setType(MenuType type) {
		this.type = type;
	}
	
	public MenuType getType() {
		return type;
	}

	public boolean isLockedPosition() {
		return lockedPosition;
	}

	public void setLockedPosition(boolean lockedPosition) {
		this.lockedPosition = lockedPosition;
	}

	public boolean isDefaultRow() {
		return defaultRow;
	}

	public void setDefaultRow(boolean defaultRow) {
		this.defaultRow = defaultRow;
	}

	public String getBgImg() {
		return bgImg;
	}

	public void setBgImg(String bgImg) {
		this.bgImg = bgImg;
	}

	public int getThemeColor() {
		return themeColor;
	}

	/**
	 * Color.parseColor accepts forms such as "#FF0000", which gives 0xFFFF0000. On bad input the
	 * previous value stays, which is 0 by default.
	 */
	public void setThemeColor(String color) {
		try {
			themeColor = Color.parseColor(color);
		}
		catch (IllegalArgumentException e) {
			Log.e("SuddenPlus", classTag + ": setThemeColor FAIL @ " + color);
		}
	}

	public int getThemeColorHighlight() {
		return themeColorHighlight;
	}

	/**
	 * Same parsing and failure behaviour as setThemeColor.
	 */
	public void setThemeColorHighlight(String color) {		
		try {
			themeColorHighlight = Color.parseColor(color);
		}
		catch (IllegalArgumentException e) {
			Log.e("SuddenPlus", classTag + ": setThemeColorHighlight FAIL @ " + color);
		}
	}

	public boolean isLeftMenu() {
		return leftMenu;
	}

	public void setLeftMenu(boolean leftMenu) {
		this.leftMenu = leftMenu;
	}
	
	public boolean isBottomMenu() {
		return bottomMenu;
	}
	
	public void setBottomMenu(boolean b) {
		bottomMenu = b;
	}
	
	public int getBottomPos() {
		return bottomPos;
	}
	
	public void setBottomPos(int pos) {
		this.bottomPos = pos;
	}
	
	public List<Section> getSectionList() {
		return sectionList;
	}

	/**
	 * Invalid sections are skipped, so indexes count only the valid ones. section must not be
	 * null.
	 */
	public void addSectionList(Section section) {
		if (section.isValid()) {
			sectionList.add(section);
		}
	}

	public String getSlug() {
		return slug;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	/**
	 * Appends to the current slug, so call it after setSlug. With slug "news" and tags "a,b" the
	 * result is "news,a,b". Empty tags leave the slug unchanged.
	 */
	public void setRelatedTags(String relatedTags) {
		if (relatedTags.length() > 0) {
			slug += "," + relatedTags;
		}
	}
	
	public String getExt_url() {
		return ext_url;
	}

	public void setExt_url(String ext_url) {
		this.ext_url = ext_url;
	}
	
	public String getTargetPackage() {
		return targetPackage;
	}
	
	public void setTargetPackage(String packageName) {
		this.targetPackage = packageName;
	}
	
	public String getUrlScheme() {
		return urlScheme;
	}
	
	public void setUrlScheme(String value) {
		this.urlScheme = value;
	}
	
	public String getInstallPath() {
		return installPath;
	}

	public void setInstallPath(String installPath) {
		this.installPath = installPath;
	}
	

	/**
	 * Only top-level section ids match, and only on Defined rows. Otherwise returns null.
	 */
	public Section getSectionByCatId(int catId) {
		
		if (type == MenuType.Defined) {
			for (int i = 0; i < sectionList.size(); i++) {
				if (sectionList.get(i).getId() == catId) {
					return sectionList.get(i);
				}	
			}
		}
		
		return null;
	}
	
	/**
	 * Only subsection ids are searched. The loop stops and returns null as soon as a top-level
	 * section has catId, and non-Defined rows always return null.
	 */
	public SubSection getSubSectionByCatId(int catId) {
		
		if (type == MenuType.Defined) {
			for (int i = 0; i < sectionList.size(); i++) {
				// the id belongs to a top-level section, not a subsection
				if (sectionList.get(i).getId() == catId) {
					break;
				}
				
				for (SubSection subSection : sectionList.get(i).getSubSectionList()) {
					if (subSection.getId() == catId) {
						return subSection;
					}
				}
			}
		}
		
		return null;
	}

	/**
	 * The pixel fields have no default, so these getters return null until set.
	 */
	public String getPixelChannel() {
		return pixelChannel;
	}

	public void setPixelChannel(String pixelChannel) {
		this.pixelChannel = pixelChannel;
	}

	public String getPixelSection() {
		return pixelSection;
	}

	public void setPixelSection(String pixelSection) {
		this.pixelSection = pixelSection;
	}

	public String getPixelSubSection() {
		return pixelSubSection;
	}

	public void setPixelSubSection(String pixelSubSection) {
		this.pixelSubSection = pixelSubSection;
	}

	public String getPixelSubSubSection() {
		return pixelSubSubSection;
	}

	public void setPixelSubSubSection(String pixelSubSubSection) {
		this.pixelSubSubSection = pixelSubSubSection;
	}

	public String getPixelCategory() {
		return pixelCategory;
	}

	public void setPixelCategory(String pixelCategory) {
		this.pixelCategory = pixelCategory;
	}

	public String getPixelNewsType() {
		return pixelNewsType;
	}

	public void setPixelNewsType(String pixelNewsType) {
		this.pixelNewsType = pixelNewsType;
	}

	public String getPixelContentType() {
		return pixelContentType;
	}

	public void setPixelContentType(String contentType) {
		this.pixelContentType = contentType;
	}
	
}
