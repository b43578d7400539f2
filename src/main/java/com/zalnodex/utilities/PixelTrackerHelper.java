/*
 * Wraps one PixelTracker in static state and sends page-view events through it. onCreate must run
 * first, because the tracker field stays null until then and every log method uses it through
 * getDefaultEventBuilder and getTracker. setPixelSetting can later override the endpoint and
 * logging flag from a JSON config. The log methods fill the tracker's event builder from a
 * MenuRow, Section and SubSection. They prefer the pixel-specific values and fall back to plain
 * names when those are empty, then send the event.
 */
package com.zalnodex.utilities;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.gigya.socialize.GSObject;
import com.zalnodex.pixel.tracker.EventBuilder;
import com.zalnodex.pixel.tracker.PixelTracker;
import com.zalnodex.pixel.tracker.PixelTrackerAnalytics;
import com.zalnodex.unit.MenuRow;
import com.zalnodex.unit.News;
import com.zalnodex.unit.Section;
import com.zalnodex.unit.SubSection;

import org.json.JSONObject;

public class PixelTrackerHelper {

    public static final String TAG = "PixelTrackerHelper";

    public static final String REGION = "HK";
    public static final String PRODUCT = "SUDDEN";
    public static final String SITE = "magazine.example";

    private static PixelTrackerAnalytics mPixelTrackerAnalytics;

    private static PixelTracker mPixelTracker;

    /**
     * Does nothing after the first successful call, so the logging flag and default URL are
     * applied only once, before the tracker is created.
     */
    public static void onCreate(Context context) {

        if(mPixelTracker == null) {
            mPixelTrackerAnalytics = PixelTrackerAnalytics.getInstance(context);

            mPixelTrackerAnalytics.enableLogging(false);

            mPixelTrackerAnalytics.setURL("http://pixel.example/1x1.gif");
            mPixelTracker = mPixelTrackerAnalytics.newTracker(REGION, PRODUCT, SITE);
        }
    }

    /**
     * Reads "path" and "enable" in separate try blocks so that a missing key skips only its own
     * setting. It goes through the analytics singleton obtained from context.
     */
    public static void setPixelSetting(Context context, JSONObject pixelJsonObject) {

        try{
            PixelTrackerAnalytics pixelTrackerAnalytics = PixelTrackerAnalytics.getInstance(context);
            pixelTrackerAnalytics.setURL(pixelJsonObject.getString("path"));
        }catch (Exception e){
            Log.e(TAG, "No ///path/// in API");
        }

        try{
            PixelTrackerAnalytics.getInstance(context).enableLogging(pixelJsonObject.getBoolean("enable"));
        }catch (Exception e){
            Log.e(TAG, "No ///enable/// in API");
        }
    }

    public static PixelTracker getTracker(){
        return mPixelTracker;
    }

    public static EventBuilder getDefaultEventBuilder(){
        // Returns the tracker's builder. Each log method sets the same fifteen fields on it,
        // passing null for some, before sending.
        return mPixelTracker.getEventBuilder();
    }

    public static PixelTrackerAnalytics getPixelTrackerAnalytics(){
        return mPixelTrackerAnalytics;
    }

    /**
     * A null session clears the Gigya id; a missing UID or an uninitialised analytics object only
     * prints a stack trace.
     */
    public static void setGigyaUserAccount(GSObject gigyaSession){
        try {
            getPixelTrackerAnalytics().getAccount().setGigyaID(gigyaSession == null ? null : gigyaSession.getString("UID"));
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * A menu page: content id "0" with a null title and issue marks a non-article view, and depth
     * records the list position.
     */
    public static void logMenu(MenuRow menuRow, int position){
        EventBuilder eb = PixelTrackerHelper.getDefaultEventBuilder()
                .setCategory(menuRow.getPixelCategory())
                .setChannel(!TextUtils.isEmpty(menuRow.getPixelChannel()) ? menuRow.getPixelChannel() : menuRow.getName())
                .setSection(menuRow.getPixelSection())
                .setSubSection(menuRow.getPixelSubSection())
                .setSubSubSection(menuRow.getPixelSubSubSection())
                .setMenu(menuRow.getMenuName())
                .setIssueId(null)
                .setMedia("TEXT")
                .setContent(menuRow.getPixelContentType())
                .setContentId("0")
                .setTitle(null)
                .setNews(menuRow.getPixelNewsType())
                .setEdm(null)
                .setAction("PAGEVIEW")
                .setDepth(String.valueOf(position));

        PixelTrackerHelper.getTracker().send(eb);
    }

    /**
     * The channel falls back to the menu row name and the section to the section name when their
     * pixel values are empty.
     */
    public static void logListing(MenuRow menuRow, Section section, int position){

        EventBuilder eb = PixelTrackerHelper.getDefaultEventBuilder()
                .setCategory(section.getPixelCategory())
                .setChannel(!TextUtils.isEmpty(section.getPixelChannel()) ? section.getPixelChannel() : menuRow.getName())
                .setSection(!TextUtils.isEmpty(section.getPixelSection()) ? section.getPixelSection() : section.getName())
                .setSubSection(section.getPixelSubSection())
                .setSubSubSection(section.getPixelSubSubSection())
                .setMenu(menuRow.getMenuName())
                .setIssueId(null)
                .setMedia("TEXT")
                .setContent(menuRow.getPixelContentType())
                .setContentId("0")
                .setTitle(null)
                .setNews(section.getPixelNewsType())
                .setEdm(null)
                .setAction("PAGEVIEW")
                .setDepth(String.valueOf(position));
        PixelTrackerHelper.getTracker().send(eb);
    }

    /**
     * Same pattern as logListing, one level deeper: channel, section and subsection each fall back
     * to the name of the matching level.
     */
    public static void logSubListing(MenuRow menuRow, Section section, SubSection subSection, int position){

        EventBuilder eb = PixelTrackerHelper.getDefaultEventBuilder()
                .setCategory(subSection.getPixelCategory())
                .setChannel(!TextUtils.isEmpty(subSection.getPixelChannel()) ? subSection.getPixelChannel() : menuRow.getName())
                .setSection(!TextUtils.isEmpty(subSection.getPixelSection()) ? subSection.getPixelSection() : section.getName())
                .setSubSection(!TextUtils.isEmpty(subSection.getPixelSubSection()) ? subSection.getPixelSubSection() : subSection.getName())
                .setSubSubSection(subSection.getPixelSubSubSection())
                .setMenu(menuRow.getMenuName())
                .setIssueId(null)
                .setMedia("TEXT")
                .setContent(menuRow.getPixelContentType())
                .setContentId("0")
                .setTitle(null)
                .setNews(subSection.getPixelNewsType())
                .setEdm(null)
                .setAction("PAGEVIEW")
                .setDepth(String.valueOf(position));
        PixelTrackerHelper.getTracker().send(eb);
    }

    /**
     * section and subSection may be null, but menuRow and news must not be. The five pixel fields
     * come from the most specific non-null level, and empty values are then filled from names.
     */
    public static void logDetail(MenuRow menuRow, Section section, SubSection subSection, News news, String newsType, String contentType, String edm, int position){
        EventBuilder eb = PixelTrackerHelper.getDefaultEventBuilder();

        //Category, Channel, Section, SubSection and SubSubSection
        String category, channel, pixelSection, pixelSubSection, subSubSection;
        if (subSection != null){
            category = subSection.getPixelCategory();
            channel = subSection.getPixelChannel();
            pixelSection = subSection.getPixelSection();
            pixelSubSection = subSection.getPixelSubSection();
            subSubSection = subSection.getPixelSubSubSection();
        } else if(section != null){
            category = section.getPixelCategory();
            channel = section.getPixelChannel();
            pixelSection = section.getPixelSection();
            pixelSubSection = section.getPixelSubSection();
            subSubSection = section.getPixelSubSubSection();
        } else {
            category = menuRow.getPixelCategory();
            channel = menuRow.getPixelChannel();
            pixelSection = menuRow.getPixelSection();
            pixelSubSection = menuRow.getPixelSubSection();
            subSubSection = menuRow.getPixelSubSubSection();
        }

        // An empty category becomes the path of names that are present: menu "Food" with section
        // "Recipes" and no subsection gives "Food/Recipes".
        if (TextUtils.isEmpty(category)){
            category = menuRow.getName();
            if(section != null)
                category += "/" + section.getName();
            if (subSection != null)
                category += "/" + subSection.getName();
        }

        // Unlike the other fields, channel falls back straight to the menu row name.
        if (TextUtils.isEmpty(channel)) {
            channel = menuRow.getName();
        }

        // Section and subsection names are used only when that level exists; otherwise the field
        // stays empty.
        if (TextUtils.isEmpty(pixelSection) && section != null) {
            pixelSection = section.getName();
        }

        if (TextUtils.isEmpty(pixelSubSection) && subSection != null) {
            pixelSubSection = subSection.getName();
        }

        eb.setCategory(category)
                .setChannel(channel)
                .setSection(pixelSection)
                .setSubSection(pixelSubSection)
                .setSubSubSection(subSubSection)
                .setMenu(menuRow.getMenuName())
                .setIssueId(String.valueOf(news.getIssueId()))
                .setMedia("TEXT")
                .setContent(contentType)
                .setContentId(String.valueOf(news.getArticleId()))
                .setTitle(news.getTitle())
                .setNews(newsType)
                .setEdm(edm)
                .setAction("PAGEVIEW")
                .setDepth(String.valueOf(position));
        PixelTrackerHelper.getTracker().send(eb);
    }

}
