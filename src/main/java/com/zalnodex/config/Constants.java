/*
 * Holds shared key and name strings in one interface: extra keys, table names, preference keys,
 * account types and token types. Any class can implement the interface or use these names
 * directly. Each member is a String except SECTION_SUPPLEMENT, which is an int.
 */
package com.zalnodex.config;

public interface Constants {
	/**
	 * Fields in an interface are implicitly public, static and final, so the bare final
	 * declarations here mean the same as the public static final ones further down.
	 */
	final String logTag = "SuddenPlus";
	
	/* ===== Intent params ===== */
	final String SCHEME_URL = "scheme_url";
	/**
	 * Table names are kept as plain strings, so a rename here changes every place that looks them
	 * up by these values.
	 */
	final String TABLE_NEWS = "table_news";
	final String TABLE_NEWS_READ = "table_news_read";
	final String TABLE_NOTI_READ = "table_noti_read";
	final String TABLE_NEWS_FAVORITE = "table_news_favorite";
	final String TABLE_SECTION = "table_section";
	final String TABLE_LAST_UPDATED = "table_last_updated";
	final String NEWS = "news";
	final String MENU = "menu";
	final String MENU_LIST = "menu_list";
	final String HEADER = "header";
	final String RELATED_NEWS = "related";
	
	/**
	 * These keys differ in case style from the snake_case keys around them, and the exact strings
	 * are what get matched.
	 */
	final String NEWS_LAST_UPDATE = "lastUpdate";
	final String NEWS_CURRENT_ISSUE = "currentIssue";
	
	/**
	 * Key names for values passed with path, section, sub-section, issue, article and category
	 * ids.
	 */
	final String PATH = "path";
	final String SECTION_ID = "section_id";
	final String SUBSECTION_ID = "subsection_id";
	final String ISS_ID = "issue_id";
	final String ART_ID = "article_id";
	final String CATE_ID = "cate_id";
	
	/**
	 * Declared with explicit modifiers, which mean the same here as the bare final fields above.
	 */
	public final static String ANIMATION = "animation";
	public final static String ANIMATION_DELAY = "animation_delay";

	// ========= APP config key ========= //
	public static final String NOTI_MSG_TITLE = "msg_title";
	public static final String NOTI_MSG_URL = "msg_url";
	public static final String SLUG = "slug";
    public static final String POSITION = "position";
	/**
	 * Three distinct preference names; a caller picking one of them does not see values stored
	 * under the others.
	 */
	public static final String PREFERENCE_APP = "NEXT_MAG";
	public static final String PREFERENCE_APP_DEV = "NEXT_MAG_DEV";
	public static final String PREFERENCE_APP_PREVIEW = "NEXT_MAG_PREV";
	/**
	 * Keys for values stored under the app preference names above; the strings must stay stable,
	 * because values saved under an old key string would not be found under a new one.
	 */
	public static final String APP_START_UP_PARAMS = "startUp";
	public static final String APP_FIRST_LAUNCH = "firstLaunch";
	public static final String APP_FIRST_LAUNCH2 = "firstLaunch2";
	public static final String APP_INDEX_AD = "index_ad";
    public static final String APP_PREV_INSTALLED_VERCODE = "prevInstallCode";
    public static final String SETTINGS_AUTO_NEXT_TOMO = "autoNextTomo";
	public static final String SETTINGS_GCM = "gcm";
	public static final String SETTINGS_AUTO_LANDSCAPE = "autoLandscape";
	public static final String SETTINGS_TUTORIAL = "tutorial";
	public static final String SETTINGS_FONT_SIZE = "fontSize";
	public static final String SETTINGS_ROW_HEIGHT = "rowHeight";
	public static final String KEY_DEVICE_TOKEN = "device_token";
	public static final String NOTIFICATION_ID_LAST = "notifId";
	
	public static final String AD_TAG = "adTag";
	
	// ========= Ad key ========= //
	public static final String NIELSEN_TAG = "nielsenTag";
	
	// ======== NGS ========= //
	public static final String AUTH_ACC_TYPE = "com.nxtomo.nextmediaplus";
	/**
	 * Account type strings, one per suffix; each has a matching AUTH_TOKEN_TYPE below with the
	 * same suffix.
	 */
	public static final String AUTH_ACC_TYPE_PREPROD = "com.nxtomo.nextmediapluspreprod";
	public static final String AUTH_ACC_TYPE_PREVIEW = "com.nxtomo.nextmediapluspreview";
	public static final String AUTH_ACC_TYPE_DEV = "com.nxtomo.nextmediaplusdev";
	public static final String AUTH_ACC_TYPE_MM = "com.nxtomo.nextmediaplusmm";
	
	/**
	 * Token type strings that pair by suffix with the account types above.
	 */
	public static final String AUTH_TOKEN_TYPE = "NEXTPLUS";
	public static final String AUTH_TOKEN_TYPE_PREPROD = "NEXTPLUS_PREPROD";
	public static final String AUTH_TOKEN_TYPE_PREVIEW = "NEXTPLUS_PREV";
	public static final String AUTH_TOKEN_TYPE_DEV = "NEXTPLUS_DEV";
	public static final String AUTH_TOKEN_TYPE_MM = "NEXTPLUS_MM";
	/**
	 * The only int constant in this interface.
	 */
	public static final int SECTION_SUPPLEMENT = 38065;

}
