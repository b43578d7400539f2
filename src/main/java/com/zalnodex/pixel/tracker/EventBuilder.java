/*
 * Collects the fields of one tracking hit as strings through chainable setters and turns them into
 * HTTP query parameters with build. Getters turn null or empty fields into an empty string, so
 * build always emits all thirty EventField keys, unset ones as empty values. PixelTracker fills
 * the app and device fields once when it creates its builder, and its send fills the user,
 * location, time and random fields just before calling build, so callers normally set only the
 * page and content fields.
 */
package com.zalnodex.pixel.tracker;

import android.text.TextUtils;

import com.loopj.android.http.RequestParams;

public class EventBuilder {

    /**
     * Value every getter returns in place of a null or zero-length field.
     */
    public static final String EMPTY_STRING = "";
    /**
     * Page and content fields, set by callers per event; they stay on the object after a send
     * until overwritten, so a reused builder carries them into the next event.
     */
    private String mRegion;
    private String mProduct;
    private String mCat;
    private String mSite;
    private String mCh;
    private String mSection;
    private String mSubSect;
    private String mSubSubSect;
    private String mIssueId;
    private String mMenu;
    private String mMedia;
    private String mContent;
    private String mCid;
    private String mTitle;
    private String mNews;
    private String mEdm;
    private String mAction;
    /**
     * Platform, version, device name and device ID, filled once by the PixelTracker constructor.
     */
    private String mPlatform;
    private String mVersion;
    private String mDevice;
    private String mDid;
    private String mDepth;
    /**
     * Set on every PixelTracker.send from Account.getUID, which may be null and then goes out
     * empty.
     */
    private String mUid;
    /**
     * Session value set once by the PixelTracker constructor, so every event from that builder
     * carries it unless setSession is called again.
     */
    private String mSess;
    /**
     * Latitude and longitude as decimal strings from String.valueOf(double), set on each send, or
     * null when no location was available.
     */
    private String mLat;
    private String mLon;
    /**
     * Timestamp and random value from Utils, refreshed on each send.
     */
    private String mTS;
    private String mRS;
    /**
     * Screen size and OS version, set once in the PixelTracker constructor.
     */
    private String mSZ;
    private String mOS;

    /**
     * Setters store the value unchanged and return this for chaining; no trimming or validation
     * happens here, the empty check is left to the getters.
     */
    public EventBuilder setRegion(String region) {
        this.mRegion = region;
        return this;
    }

    public EventBuilder setProduct(String product) {
        this.mProduct = product;
        return this;
    }

    public EventBuilder setCategory(String category) {
        this.mCat = category;
        return this;
    }

    public EventBuilder setSite(String site) {
        this.mSite = site;
        return this;
    }

    public EventBuilder setChannel(String channel) {
        this.mCh = channel;
        return this;
    }

    public EventBuilder setSection(String section) {
        this.mSection = section;
        return this;
    }

    public EventBuilder setSubSection(String subSection) {
        this.mSubSect = subSection;
        return this;
    }

    public EventBuilder setSubSubSection(String subSubSection) {
        this.mSubSubSect = subSubSection;
        return this;
    }

    public EventBuilder setIssueId(String issueId) {
        this.mIssueId = issueId;
        return this;
    }

    public EventBuilder setMenu(String menu) {
        this.mMenu = menu;
        return this;
    }

    public EventBuilder setMedia(String media) {
        this.mMedia = media;
        return this;
    }

    public EventBuilder setContent(String content) {
        this.mContent = content;
        return this;
    }

    public EventBuilder setContentId(String contentId) {
        this.mCid = contentId;
        return this;
    }

    public EventBuilder setTitle(String title) {
        this.mTitle = title;
        return this;
    }

    public EventBuilder setNews(String news) {
        this.mNews = news;
        return this;
    }

    public EventBuilder setEdm(String edm) {
        this.mEdm = edm;
        return this;
    }

    public EventBuilder setAction(String action) {
        this.mAction = action;
        return this;
    }

    public EventBuilder setPlatform(String platform) {
        this.mPlatform = platform;
        return this;
    }

    public EventBuilder setVersion(String version) {
        this.mVersion = version;
        return this;
    }

    public EventBuilder setDevice(String device) {
        this.mDevice = device;
        return this;
    }

    public EventBuilder setDid(String did) {
        this.mDid = did;
        return this;
    }

    public EventBuilder setDepth(String depth) {
        mDepth = depth;
        return this;
    }

    /**
     * PixelTracker.send overwrites this value, so a UID set here by a caller does not reach the
     * request when sending through send.
     */
    public EventBuilder setUid(String uid) {
        this.mUid = uid;
        return this;
    }

    public EventBuilder setSession(String session) {
        this.mSess = session;
        return this;
    }

    /**
     * Like setLon, setTS and setRS, overwritten by PixelTracker.send before build runs, so caller
     * values here are replaced.
     */
    public EventBuilder setLat(String lat) {
        this.mLat = lat;
        return this;
    }

    public EventBuilder setLon(String lon) {
        this.mLon = lon;
        return this;
    }

    public EventBuilder setTS(String ts) {
        this.mTS = ts;
        return this;
    }

    public EventBuilder setSZ(String sz) {
        this.mSZ = sz;
        return this;
    }

    public EventBuilder setOS(String os) {
        this.mOS = os;
        return this;
    }

    /**
     * Returns void unlike the other setters, so it cannot sit inside a chain; PixelTracker.send
     * calls it as a separate statement.
     */
    public void setRS(String rs) {
        this.mRS = rs;
    }

    /**
     * Creates a fresh RequestParams on each call from the current fields, so two builds give two
     * independent parameter sets. Each value passes through its getter first; e.g. with region set
     * to sg and product never set, REGION is sg and PROD is an empty string, so the key is still
     * sent.
     */
    public RequestParams build() {
        RequestParams data = new RequestParams();
        // Adding a field needs a member, setter, getter, an EventField key and a put line here;
        // toString lists the fields separately and needs its own entry.
        data.put(EventField.KEY_REGION, getRegion());
        data.put(EventField.KEY_PRODUCT, getProduct());
        data.put(EventField.KEY_CAT, getCat());
        data.put(EventField.KEY_SITE, getSite());
        data.put(EventField.KEY_CH, getCh());
        data.put(EventField.KEY_SECTION, getSection());
        data.put(EventField.KEY_SUBSECT, getSubSect());
        data.put(EventField.KEY_SUBSUBSECT, getSubSubSect());
        data.put(EventField.KEY_ISSUEID, getIssueId());
        data.put(EventField.KEY_MENU, getMenu());
        data.put(EventField.KEY_MEDIA, getMedia());
        data.put(EventField.KEY_CONTENT, getContent());
        data.put(EventField.KEY_CID, getCid());
        data.put(EventField.KEY_TITLE, getTitle());
        data.put(EventField.KEY_NEWS, getNews());
        data.put(EventField.KEY_EDM, getEdm());
        data.put(EventField.KEY_ACTION, getAction());
        data.put(EventField.KEY_PLATFORM, getPlatform());
        data.put(EventField.KEY_VERSION, getVersion());
        data.put(EventField.KEY_DEVICE, getDevice());
        data.put(EventField.KEY_DID, getDid());
        data.put(EventField.KEY_DEPTH, getDepth());
        data.put(EventField.KEY_UID, getUid());
        data.put(EventField.KEY_SESS, getSess());
        data.put(EventField.KEY_LAT, getLat());
        data.put(EventField.KEY_LON, getLon());
        // build does not stamp time or randomness itself, so a builder built without going through
        // send carries empty TS and RS.
        data.put(EventField.KEY_TS, getTS());
        data.put(EventField.KEY_RS, getRS());
        data.put(EventField.KEY_OS, getOS());
        data.put(EventField.KEY_SZ, getSZ());
        return data;
    }

    /**
     * Each getter returns its field, or the empty string when TextUtils.isEmpty is true, that is
     * for null or zero length; a value of only spaces is kept as it is.
     */
    public String getRegion() {
        return TextUtils.isEmpty(mRegion) ? EventBuilder.EMPTY_STRING : mRegion;
    }

    public String getProduct() {
        return TextUtils.isEmpty(mProduct) ? EventBuilder.EMPTY_STRING : mProduct;
    }

    public String getCat() {
        return TextUtils.isEmpty(mCat) ? EventBuilder.EMPTY_STRING : mCat;
    }

    public String getSite() {
        return TextUtils.isEmpty(mSite) ? EventBuilder.EMPTY_STRING : mSite;
    }

    public String getCh() {
        return TextUtils.isEmpty(mCh) ? EventBuilder.EMPTY_STRING : mCh;
    }

    public String getSection() {
        return TextUtils.isEmpty(mSection) ? EventBuilder.EMPTY_STRING : mSection;
    }

    public String getSubSect() {
        return TextUtils.isEmpty(mSubSect) ? EventBuilder.EMPTY_STRING : mSubSect;
    }

    public String getSubSubSect() {
        return TextUtils.isEmpty(mSubSubSect) ? EventBuilder.EMPTY_STRING : mSubSubSect;
    }

    public String getIssueId() {
        return TextUtils.isEmpty(mIssueId) ? EventBuilder.EMPTY_STRING : mIssueId;
    }

    public String getMenu() {
        return TextUtils.isEmpty(mMenu) ? EventBuilder.EMPTY_STRING : mMenu;
    }

    public String getMedia() {
        return TextUtils.isEmpty(mMedia) ? EventBuilder.EMPTY_STRING : mMedia;
    }

    public String getContent() {
        return TextUtils.isEmpty(mContent) ? EventBuilder.EMPTY_STRING : mContent;
    }

    public String getCid() {
        return TextUtils.isEmpty(mCid) ? EventBuilder.EMPTY_STRING : mCid;
    }

    public String getTitle() {
        return TextUtils.isEmpty(mTitle) ? EventBuilder.EMPTY_STRING : mTitle;
    }

    public String getNews() {
        return TextUtils.isEmpty(mNews) ? EventBuilder.EMPTY_STRING : mNews;
    }

    public String getEdm() {
        return TextUtils.isEmpty(mEdm) ? EventBuilder.EMPTY_STRING : mEdm;
    }

    public String getAction() {
        return TextUtils.isEmpty(mAction) ? EventBuilder.EMPTY_STRING : mAction;
    }

    public String getPlatform() {
        return TextUtils.isEmpty(mPlatform) ? EventBuilder.EMPTY_STRING : mPlatform;
    }

    public String getVersion() {
        return TextUtils.isEmpty(mVersion) ? EventBuilder.EMPTY_STRING : mVersion;
    }

    public String getDevice() {
        return TextUtils.isEmpty(mDevice) ? EventBuilder.EMPTY_STRING : mDevice;
    }

    public String getDid() {
        return TextUtils.isEmpty(mDid) ? EventBuilder.EMPTY_STRING : mDid;
    }

    public String getDepth() {
        return TextUtils.isEmpty(mDepth) ? EventBuilder.EMPTY_STRING : mDepth;
    }

    public String getUid() {
        return TextUtils.isEmpty(mUid) ? EventBuilder.EMPTY_STRING : mUid;
    }

    public String getSess() {
        return TextUtils.isEmpty(mSess) ? EventBuilder.EMPTY_STRING : mSess;
    }

    public String getLat() {
        return TextUtils.isEmpty(mLat) ? EventBuilder.EMPTY_STRING : mLat;
    }

    public String getLon() {
        return TextUtils.isEmpty(mLon) ? EventBuilder.EMPTY_STRING : mLon;
    }

    public String getTS() {
        return TextUtils.isEmpty(mTS) ? EventBuilder.EMPTY_STRING : mTS;
    }

    public String getRS() {
        return TextUtils.isEmpty(mRS) ? EventBuilder.EMPTY_STRING : mRS;
    }

    public String getSZ() {
        return TextUtils.isEmpty(mSZ) ? EventBuilder.EMPTY_STRING : mSZ;
    }

    public String getOS() {
        return TextUtils.isEmpty(mOS) ? EventBuilder.EMPTY_STRING : mOS;
    }

    @Override
    public String toString() {
        // Prints the raw fields rather than the getters, so unset fields show as null here while
        // build sends them as empty strings.
        return "EventBuilder{" +
            "mRegion='" + mRegion + '\'' +
            ", mProduct='" + mProduct + '\'' +
            ", mCat='" + mCat + '\'' +
            ", mSite='" + mSite + '\'' +
            ", mCh='" + mCh + '\'' +
            ", mSection='" + mSection + '\'' +
            ", mSubSect='" + mSubSect + '\'' +
            ", mSubSubSect='" + mSubSubSect + '\'' +
            ", mIssueId='" + mIssueId + '\'' +
            ", mMenu='" + mMenu + '\'' +
            ", mMedia='" + mMedia + '\'' +
            ", mContent='" + mContent + '\'' +
            ", mCid='" + mCid + '\'' +
            ", mTitle='" + mTitle + '\'' +
            ", mNews='" + mNews + '\'' +
            ", mEdm='" + mEdm + '\'' +
            ", mAction='" + mAction + '\'' +
            ", mPlatform='" + mPlatform + '\'' +
            ", mVersion='" + mVersion + '\'' +
            ", mDevice='" + mDevice + '\'' +
            ", mDid='" + mDid + '\'' +
            ", mDepth='" + mDepth + '\'' +
            ", mUid='" + mUid + '\'' +
            ", mSess='" + mSess + '\'' +
            ", mLat='" + mLat + '\'' +
            ", mLon='" + mLon + '\'' +
            ", mTS='" + mTS + '\'' +
            ", mRS='" + mRS + '\'' +
            ", mSZ='" + mSZ + '\'' +
            ", mOS='" + mOS + '\'' +
            '}';
    }
}
