/*
 * Builds GET URLs from a configurable base address, fetches them, and hands each response stream
 * to an endpoint-specific parser together with caller-supplied output objects. It also posts
 * multipart report forms, fires ad tracking pings and downloads files to disk. Each fetch method
 * fills a parameter map, and generateGetBody turns that map, plus platform, version and tablet
 * flags and optional display metrics, into /key/value path segments. getRequest then opens the
 * connection and unwraps gzip or deflate bodies, and a null stream from it is reported as
 * Connection_Error. The base URL, startup node and display metrics are static and shared by every
 * call, and getStartupParams needs setApiStartupNode to have run first.
 */
package com.zalnodex.api;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zalnodex.config.Constants;
import com.zalnodex.config.Enumeration.Status;
import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.News;
import com.zalnodex.unit.NotiMessage;
import com.zalnodex.unit.VastVideoBannerInfo;
import com.zalnodex.utilities.LoggingUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

import org.xml.sax.SAXException;

public class API {
    /**
     * Kinds of ad tracking ping a caller names when calling fireAdLogEvent.
     */
    public enum vastFireEventType {Impression, Companion_Tracking, Linear_Video_TrackingStart}
    private static final String classTag = "API";

    /**
     * Empty until setApiBaseURL is called, and getApiBaseUrl substitutes a built-in default while
     * it stays empty, so setting it back to an empty string restores that default. It must not be
     * null, since getApiBaseUrl calls isEmpty on it.
     */
    private static String apiBaseURL = "";
    /**
     * Used only by getStartupParams, placed directly after the base URL with no slash inserted, so
     * the base URL's trailing slash supplies the separator.
     */
    private static String apiStartupNode = "";

    /**
     * While null, generateGetBody leaves out the Display-Metrics segment; once set, it is appended
     * to every GET URL built afterwards.
     */
    private static DisplayMetrics displayMetrics = null;

    public static void setApiBaseURL(String newApiBaseURL) {
        apiBaseURL = newApiBaseURL;
    }
    private static String getApiBaseUrl() {
        // Endpoint names are appended straight after this value, so a custom base URL needs a
        // trailing slash, as the default has.
        return apiBaseURL.isEmpty() ? "https://news-api.example/mobile/apiv7/vdomag/" : apiBaseURL;
    }

    public static void setApiStartupNode(String newApiStartupNode) {
        apiStartupNode = newApiStartupNode;
    }
    private static String getApiStartupNode() {
        // An unset node is only logged, not rejected, and the startup URL then becomes the base
        // URL followed directly by the query segments.
        if (apiStartupNode.isEmpty()) {
            Log.e("SuddenPlus", classTag + ": apiStartupNode not set yet!");
        }
        return apiStartupNode;
    }

    /**
     * Returns 0 when the package lookup fails, and that 0 is then sent as the appver value in
     * every GET URL.
     */
    public static int getAppVersionCode(Context c) {
        int verCode = 0;

        try {
            PackageInfo pkgInfo = c.getPackageManager().getPackageInfo(c.getPackageName(), 0);
            verCode = pkgInfo.versionCode;
        } catch (Exception e) {
            Log.e("SuddenPlus", classTag + ": getAppVersionCode() @ " + e.toString());
        }

        return verCode;
    }

    public static void setDisplayMetrics(DisplayMetrics displayMetricsObj) {
        displayMetrics = displayMetricsObj;
    }
    /**
     * Requests the startup node with format=json and passes the reply stream to
     * StartUpParamsParser together with the app parameter, ad and logging objects. A null stream
     * from getRequest maps to Connection_Error, and anything thrown while building the URL,
     * connecting or parsing maps to General_Error.
     */
    public static Status getStartupParams( Context c, AppParams appParams, AdUtils adUtils, LoggingUtils logUtils) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("format", "json");

        try {
            URL url = new URL(getApiBaseUrl() + getApiStartupNode() + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            // Every fetch method follows this shape: a null stream means getRequest already logged
            // the failure, so only the connection is released before returning Connection_Error.
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            StartUpParamsParser parser = new StartUpParamsParser(c, appParams, adUtils, logUtils);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getStartupParams() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * @param list is the Output
     */
    public static Status getMenuList( Context c, List<MenuRow> list) {
        // The caller's list is handed to MenuParser as the output of the catlist reply. It is not
        // cleared here, so any entries already in it stay.
        Map<String, String> params = new HashMap<String, String>();
        params.put("format", "json");

        try {
            URL url = new URL(getApiBaseUrl() + "catlist" + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            MenuParser parser = new MenuParser(c, list);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getMenuList() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Shorthand for the full overload with showrtnfirst sent as 0.
     */
    public static Status getNewsLists( Context c, int issue, int sessionId, boolean isDaily, boolean isRtn, APIResult result, List<News> newsList) {
        return API.getNewsLists(c, issue, sessionId, isDaily, isRtn, false, result, newsList);
    }
    /**
     * Booleans are sent as the strings 1 and 0, and issue and sessionId become the issue and catid
     * segments. The articlecontent reply goes to NewsListParser along with result and newsList.
     */
    public static Status getNewsLists( Context c, int issue, int sessionId, boolean isDaily, boolean isRtn, boolean rtnFirst, APIResult result, List<News> newsList) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("issue", String.valueOf(issue));
        params.put("catid", String.valueOf(sessionId));
        params.put("showdaily", isDaily ? "1" : "0");
        params.put("showrtn", isRtn ? "1" : "0");
        params.put("showrtnfirst", rtnFirst ? "1" : "0");
        params.put("format", "json");

        try {
            URL url = new URL(getApiBaseUrl()+ "articlecontent" + generateGetBody(c, params));

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream is = getRequest(con);

            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            NewsListParser parser = new NewsListParser(result, newsList);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getNewsLists() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

     /**
      * Shorthand for the overload below with rtnFirst set to false.
      */
     public static Status getThemeNewsLists(Context c, int issue, int sessionId, boolean isDaily, boolean isRtn, APIResult result, List<News> newsList) {
        return API.getThemeNewsLists(c, issue, sessionId, isDaily, isRtn, false, result, newsList);
    }
    /**
     * Calls themearticlelist with issue, catid and format, and reads the reply with the same
     * NewsListParser used for regular article lists.
     */
    public static Status getThemeNewsLists(Context c, int issue, int sessionId, boolean isDaily, boolean isRtn, boolean rtnFirst, APIResult result, List<News> newsList) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("issue", String.valueOf(issue));
        params.put("catid", String.valueOf(sessionId));
        params.put("format", "json");

        try {
            URL url = new URL(getApiBaseUrl() + "themearticlelist" + generateGetBody(c, params));

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream is = getRequest(con);

            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            NewsListParser parser = new NewsListParser(result, newsList);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getThemeNewsLists() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * The slug is URL-encoded by generateGetBody, so a slug containing slashes or spaces still
     * stays a single path segment.
     */
    public static Status getTimeline( Context c, String slug, APIResult result, List<News> newsList) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("tag", slug);
        params.put("format", "json");

        try {
            URL url = new URL(getApiBaseUrl() + "timeline" + generateGetBody(c, params));

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream is = getRequest(con);

            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            NewsListParser parser = new NewsListParser(result, newsList);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getTimeline() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Identifies the article by the issue, section and article ids taken from news, and adds sub=1
     * when news reports itself as a supplement. The same news object is then handed to
     * NewsDetailsParser with the reply.
     */
    public static Status getNewsDetails( Context c, News news) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("issue", String.valueOf(news.getIssueId()));
        params.put("catid", String.valueOf(news.getSectionId()));
        params.put("artid", String.valueOf(news.getArticleId()));
        params.put("format", "json");

        if (news.isSupplement(c)) {
            params.put("sub", "1");
        }

        try {
            URL url = new URL(getApiBaseUrl() + "article" + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            NewsDetailsParser parser = new NewsDetailsParser(c, news);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getNewsDetails() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Here sub=1 depends only on sectionId matching the supplement section constant, whereas
     * getNewsDetails asks the news item itself.
     */
    public static Status getVideoList( Context c, int issueId, int sectionId, List<News> list) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("issue", String.valueOf(issueId));
        params.put("catid", String.valueOf(sectionId));
        params.put("format", "json");

        if (sectionId == Constants.SECTION_SUPPLEMENT) {
            params.put("sub", "1");
        }

        try {
            URL url = new URL(getApiBaseUrl() + "videolist" + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            VideoListParser parser = new VideoListParser(sectionId, list);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getVideoList() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Same request shape as getVideoList but against themevideolist, with the reply read by the
     * same VideoListParser.
     */
    public static Status getThemeVideoList( Context c, int issueId, int sectionId, List<News> list) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("issue", String.valueOf(issueId));
        params.put("catid", String.valueOf(sectionId));
        params.put("format", "json");

        if (sectionId == Constants.SECTION_SUPPLEMENT) {
            params.put("sub", "1");
        }

        try {
            URL url = new URL(getApiBaseUrl() + "themevideolist" + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            VideoListParser parser = new VideoListParser(sectionId, list);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getThemeVideoList() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Sends catid and format to the videodailyhighlight endpoint and passes the reply to
     * SubSectionListParser with sectionId and the output list.
     */
    public static Status getSubSectionList( Context c, int issueId, int sectionId, List<News> list) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("format", "json");
        params.put("catid", String.valueOf(sectionId));

        try {
            URL url = new URL(getApiBaseUrl() + "videodailyhighlight" + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            SubSectionListParser dailyListParser = new SubSectionListParser(sectionId, list);
            dailyListParser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getSubSectionList() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    public static Status getNotiMsgList(Context c, APIResult result, List<NotiMessage> notiMsgList) {
        Map<String, String> params = new HashMap<String, String>();
        // generateGetBody later puts the same platform value under the same key, which simply
        // replaces this entry.
        params.put("platform", "android");
        params.put("format", "json");

        try {
            URL url = new URL(getApiBaseUrl() + "notification" + generateGetBody(c, params));
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            NotiListParser parser = new NotiListParser(result, notiMsgList);
            parser.parse(is);

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getNotiMsgList(): " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * The request URL comes whole from AdUtils rather than from the API base URL, and the reply is
     * XML read by a SAX handler instead of a JSON parser. SAX and I/O failures get their own
     * Status values, so callers can tell malformed ad markup apart from a broken read.
     */
    public static Status getVast4VWAdBanner(Context c, APIResult result, int sectionId, String dfpSec, String slug, String pref, VastVideoBannerInfo vast) {
        try {
            URL url = new URL(AdUtils.getInstance().getVAST(c, sectionId, dfpSec, slug, pref));

            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            InputStream is = getRequest(con);

            if (is == null) {
                con.disconnect();
                return Status.Connection_Error;
            }

            VastParser vastParser = new VastParser(vast, result);
            // The encoding is fixed to UTF-8 here, whatever charset the server declares.
            android.util.Xml.parse(is, android.util.Xml.Encoding.UTF_8, vastParser);

            is.close();
            con.disconnect();
        } catch (SAXException se) {
            se.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getVast4VWAdBanner(): " + se.toString());
            return Status.XML_Error;
        } catch (IOException ie) {
            ie.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getVast4VWAdBanner(): " + ie.toString());
            return Status.IO_Error;
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": getVast4VWAdBanner(): " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Multipart separator shared by postMultiPartRequest and both part writers. Each part starts
     * with two dashes plus this value, and the body ends with the same marker followed by two more
     * dashes.
     */
    static String boundary = "fhdskahfldsafdasbfdbavilbwavbklsa";
    /**
     * Posts the report to reportURL as multipart form data. The reply body is never read, so
     * Success means only that a response stream was obtained. imgPath is sent as the attachment
     * field and uploaded as a file only when it is non-empty and does not start with http.
     */
    public static Status reportNews(String reportURL, String content, String email, String name, String contact, String imgPath) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("comments", content);
        params.put("name", name);
        params.put("phone", contact);
        params.put("email", email);
        // A null imgPath makes postMultiPartRequest throw at its length check, which it logs
        // before returning null, so the call ends as Connection_Error. Null text fields are sent
        // as the word null.
        params.put("attachment", imgPath);

        try {
            URL url = new URL(reportURL);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = postMultiPartRequest(con, params);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            is.close();
            con.disconnect();
        } catch (Throwable e) {
            Log.e("SuddenPlus", classTag + ": reportNews() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    /**
     * Sends a plain GET to the tracking URL and treats any response stream as Success. The body is
     * neither read nor parsed.
     */
    public static Status fireAdLogEvent(Context c, String tracking, vastFireEventType evtType) {
        try {
            URL url = new URL(tracking);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();

            InputStream is = getRequest(con);
            if (is == null) { con.disconnect(); return Status.Connection_Error; }

            con.disconnect();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e("SuddenPlus", classTag + ": fireAdLogEvent() @ " + e.toString());
            return Status.General_Error;
        }

        return Status.Success;
    }

    public static Status download(String path, String saveTo) {
        return API.download(path, new File(saveTo));
    }
    /**
     * Uses its own 3 s connect and 10 s read timeouts and none of getRequest's headers, copying
     * the body unchanged into saveTo. A missing Content-Length, which reads as -1, or a zero
     * length is treated as Connection_Error, because a positive length is required before anything
     * is written.
     */
    public static Status download(String path, File saveTo) {
        try {
            URL url = new URL(path);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setConnectTimeout(3000);
            con.setReadTimeout(10000);

            // getInputStream throws for unreachable hosts and HTTP error statuses, which ends in
            // the IO_Error branch below.
            InputStream is = con.getInputStream();
            int contentLength = con.getContentLength();
            if (is == null || contentLength <= 0) {
                if (is != null) is.close();
                con.disconnect();
                return Status.Connection_Error;
            }

            FileOutputStream fileOutput = new FileOutputStream(saveTo);
            byte[] buff = new byte[4096];
            int len = 0;

            try {
                // Copies up to 4096 bytes per read until read reports the end of the stream.
                while ((len = is.read(buff)) > 0) {
                    fileOutput.write(buff, 0, len);
                }
            } catch (IOException partial) {
                // A transfer that breaks off leaves no partial file behind.
                fileOutput.close();
                is.close();
                con.disconnect();
                saveTo.delete();
                // Rethrown so the outer catch logs the failure and returns IO_Error once the
                // partial file is gone.
                throw partial;
            }

            fileOutput.flush();
            fileOutput.close();

            is.close();
            con.disconnect();
        } catch (IOException ie) {
            Log.e("SuddenPlus", classTag + ": download @ " + ie.toString());
            return Status.IO_Error;
        }

        return Status.Success;
    }

    /**
     * Configures con as a body-less GET with 8 s connect and 12 s read timeouts, connects, and
     * returns the response stream, unwrapped according to its content encoding. The caller owns
     * both the returned stream and the connection.
     */
    protected static InputStream getRequest (HttpURLConnection con) {
        InputStream stream = null;

        try {
            con.setConnectTimeout(8000);
            con.setReadTimeout(12000);
            con.setRequestMethod("GET");

            con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            con.setRequestProperty("Content-Length", "0");
            con.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            con.setRequestProperty("Accept-Encoding","gzip, deflate, compress;q=0.9");
            con.setRequestProperty("Accept-Charset","ISO-8859-1, utf-8;q=0.66, *;q=0.66");
            con.setRequestProperty("Connection", "keep-alive");

            // With caching off, each fetch goes to the server rather than reusing a stored
            // response.
            con.setUseCaches (false);
            con.setInstanceFollowRedirects(true);
            con.setDoInput(true);
            con.setDoOutput(false);

            con.connect();

            // gzip and deflate are asked for explicitly in Accept-Encoding, so such a body has to be
            // unwrapped here before a parser reads it.
            stream = con.getContentEncoding() != null && con.getContentEncoding().equals("gzip") ?
                    new GZIPInputStream(new BufferedInputStream(con.getInputStream())) :
                    "deflate".equals(con.getContentEncoding()) ? new InflaterInputStream(new BufferedInputStream(con.getInputStream())) :
                    con.getInputStream();
        } catch (Throwable e) {
            // Returning null instead of rethrowing means callers cannot tell a timeout apart from
            // a refused connection or an HTTP error status, because all of them become
            // Connection_Error.
            Log.e("SuddenPlus", classTag + ": getRequest() @ " + e.toString(), e);
        }

        return stream;
    }

    /**
     * Turns params into slash-separated key/value path segments. For example, {format=json} plus
     * the three entries added here yields /format/json/platform/android/appver/42/tablet/0 in some
     * order. Those three entries are written into the caller's map, replacing any same-named keys.
     * HashMap iteration order is not specified, so the order of the segments can differ.
     */
    private static String generateGetBody(Context c, Map<String, String> params) throws UnsupportedEncodingException {
        params.put("platform", "android");
        params.put("appver", String.valueOf(getAppVersionCode(c)));
        params.put("tablet", API.isTablet(c) ? "1" : "0");

        StringBuilder body = new StringBuilder();

        for (Map.Entry<String, String> entry : params.entrySet()) {
            body.append("/");
            // Both key and value are form-encoded, so a space becomes + and a slash becomes %2F,
            // which keeps each value inside one segment.
            body.append(java.net.URLEncoder.encode(entry.getKey(), "UTF-8"));
            body.append("/");
            body.append(java.net.URLEncoder.encode(entry.getValue(), "UTF-8"));
        }

        // put Display Metric at the end - /Display-Metrics/[w],[h],[d]
        if (displayMetrics != null) {
            // The floats print with a decimal point, so a 1080x1920 screen at density 3 yields
            // 1080.0,1920.0,3.0. The commas in that segment are not encoded.
            float d = displayMetrics.density;
            float w = displayMetrics.widthPixels;
            float h = displayMetrics.heightPixels;

            body.append("/");
            body.append(java.net.URLEncoder.encode("Display-Metrics", "UTF-8"));
            body.append("/");
            body.append(w + "," + h + "," + d);
        }

        return body.toString();
    }

    /**
     * Sends params as multipart/form-data. The attachment and picture fields become JPEG file
     * parts read from the local path in their value, the other fields become text parts, and a
     * closing boundary ends the body. As in getRequest, it returns the response stream unwrapped
     * by content encoding, or null after logging any failure, including an unreadable attachment
     * file.
     */
    protected static InputStream postMultiPartRequest (HttpURLConnection con, Map<String, String> params) throws UnsupportedEncodingException {
        InputStream stream = null;

            try {
            con.setConnectTimeout(5000);
            con.setReadTimeout(10000);
            con.setRequestMethod("POST");

            con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
            con.setRequestProperty("Accept","text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
            con.setRequestProperty("Accept-Encoding","gzip, deflate, compress;q=0.9");
            con.setRequestProperty("Accept-Charset","ISO-8859-1, utf-8;q=0.66, *;q=0.66");
            con.setRequestProperty("Connection", "keep-alive");

            con.setUseCaches (false);
            con.setInstanceFollowRedirects(true);
            con.setDoInput(true);
            con.setDoOutput(true);

            con.connect();

            OutputStream os = con.getOutputStream();

            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (entry.getKey().equals("picture") || entry.getKey().equals("attachment")) {
                    // An empty value, or one starting with http, is skipped entirely, so no part
                    // at all is sent for that field.
                    if (entry.getValue().length() > 0 && !entry.getValue().startsWith("http")) {
                        writeMultiPartImageBody(os, entry.getKey(), entry.getValue(), "image.jpg");
                    }
                } else {
                    writeMultiPartTextBody(os, entry.getKey(), entry.getValue());
                }
            }

            // The two extra dashes after the boundary tell the server that no further parts
            // follow.
            String finalBoundary = "--" + boundary + "--\r\n";
            os.write(finalBoundary.getBytes("UTF8"));

            os.flush();
            // The body has to be fully written and closed before getInputStream, which completes
            // the request and reads the response.
            os.close();

            stream = con.getContentEncoding() != null && con.getContentEncoding().equals("gzip") ?
                    new GZIPInputStream(new BufferedInputStream(con.getInputStream())) :
                    "deflate".equals(con.getContentEncoding()) ? new InflaterInputStream(new BufferedInputStream(con.getInputStream())) :
                    con.getInputStream();

        } catch (Throwable e) {
            Log.e("SuddenPlus", classTag + ": postMultiPartRequest() " + e.toString());
        }

        return stream;
    }

    /**
     * Writes one file part in this order: the boundary line, headers naming the field and a fixed
     * file name, a blank line, the raw file bytes, and a CRLF separating the data from the next
     * boundary. The content type is always image/jpeg, whatever the file holds. A missing file
     * throws FileNotFoundException after the headers have already been written.
     */
    public static void writeMultiPartImageBody(OutputStream os, String key, String filePath, String fileName) throws IOException {
        String boundaryMessage = "--" + boundary + "\r\n";
        String contentDisposition = "Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n";
        String contentType = "Content-Type: image/jpeg\r\n";

        boundaryMessage += contentDisposition + contentType + "\r\n";
        os.write(boundaryMessage.getBytes("UTF8"));

        byte[] buffer = new byte[1024];
        int length = 0;
        // try-with-resources closes the file even when writing to os fails.
        try (FileInputStream iFile = new FileInputStream(filePath)) {
            while ((length = iFile.read(buffer)) > 0) {
                os.write(buffer, 0, length);
            }
        }

        boundaryMessage = "\r\n";
        os.write(boundaryMessage.getBytes("UTF8"));
    }

    /**
     * Writes one text part. Only the field name is URL-encoded, while the value is written as raw
     * UTF-8 followed by CRLF. A null text is sent as the word null, because string concatenation
     * turns null into that word.
     */
    public static void writeMultiPartTextBody(OutputStream os, String key, String text) throws IOException {
        String keyConvert = java.net.URLEncoder.encode(key, "UTF-8");
        String boundaryMessage = "--" + boundary + "\r\n";
        String contentDisposition = "Content-Disposition: form-data; name=\"" + keyConvert + "\"\r\n\r\n";

        text = text + "\r\n";

        boundaryMessage += contentDisposition + text;
        os.write(boundaryMessage.getBytes("UTF8"));
    }

    /**
     * Masks the size bits of screenLayout and counts LARGE or anything above it, such as XLARGE,
     * as a tablet. generateGetBody sends the result as tablet=1 or 0 in every GET URL.
     */
    public static boolean isTablet (Context c) {
        return (c.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
