/*
 * Holds the query parameter names that EventBuilder.build uses, one constant per builder field and
 * getter.
 */
package com.zalnodex.pixel.tracker;

public class EventField {
    /**
     * The values are the exact parameter names sent in the request, so changing one changes what
     * the receiving side gets; the Java name need not match, e.g. KEY_PRODUCT sends PROD and
     * KEY_CH sends CH.
     */
    public static final String KEY_REGION = "REGION";
    public static final String KEY_PRODUCT = "PROD";
    public static final String KEY_CAT = "CAT";
    public static final String KEY_SITE = "SITE";
    public static final String KEY_CH = "CH";
    public static final String KEY_SECTION = "SECTION";
    public static final String KEY_SUBSECT = "SUBSECT";
    public static final String KEY_SUBSUBSECT = "SUBSUBSECT";
    public static final String KEY_ISSUEID = "ISSUEID";
    public static final String KEY_MENU = "MENU";
    public static final String KEY_MEDIA = "MEDIA";
    public static final String KEY_CONTENT = "CONTENT";
    public static final String KEY_CID = "CID";
    public static final String KEY_TITLE = "TITLE";
    public static final String KEY_NEWS = "NEWS";
    public static final String KEY_EDM = "EDM";
    public static final String KEY_ACTION = "ACTION";
    public static final String KEY_PLATFORM = "PLATFORM";
    public static final String KEY_VERSION = "VERSION";
    public static final String KEY_DEVICE = "DEVICE";
    public static final String KEY_DID = "DID";
    public static final String KEY_DEPTH = "DEPTH";
    public static final String KEY_UID = "UID";
    public static final String KEY_SESS = "SESS";
    public static final String KEY_LAT = "LAT";
    public static final String KEY_LON = "LON";
    public static final String KEY_TS = "TS";
    public static final String KEY_RS = "RS";
    public static final String KEY_OS = "OS";
    public static final String KEY_SZ = "SZ";
}
