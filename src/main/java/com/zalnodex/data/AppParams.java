/*
 * Holds app-wide settings in one shared instance. Server URLs, feature flags, contacts, version
 * numbers and news lifetimes come from a start-up JSON object. setStartUpParams saves that object
 * to SharedPreferences under "startUp" and caches it in memory, and getStartUpParams loads it
 * lazily when nothing is cached. The start-up getters read one field, mostly from a nested
 * section, and when the object can't be loaded or the section is absent they log the error and
 * return a built-in default. Current issue, last update time, font size and row height are
 * separate preference keys, read on every call.
 */
package com.zalnodex.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppParams {
	
    private static final String classTag = "AppParams";
	/**
	 * Name of the SharedPreferences file shared by every instance. Because it is static and the
	 * start-up JSON is cached after the first read, setPreference_app should run before that first
	 * read.
	 */
	private static String preference_app = "";
	/**
	 * Parsed start-up settings. It is null until getStartUpParams loads it or setStartUpParams
	 * sets it, and is then reused for the life of this instance.
	 */
	JSONObject startUpParams;
	
	public SharedPreferences getPreference(Context context){
		return context.getSharedPreferences(preference_app, 0);
	}


	/**
	 * Shared instance returned by getInstance. reset replaces it, which drops the cached start-up
	 * JSON so the next read reloads it from preferences.
	 */
	static AppParams instance;
	
	public AppParams()
	{
	}
		
	public static String getPreference_app() {
		return preference_app;
	}

	public static void setPreference_app(String preference_app) {
		AppParams.preference_app = preference_app;
	}
	
	/**
	 * If the start-up JSON can't be loaded or has no "serverpath" section, optJSONObject yields
	 * null and the chained call throws, so the hard-coded URL is returned. A section that exists
	 * but lacks the key instead yields an empty string from optString, not the fallback.
	 */
	public String getApiBaseUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("serverpath").optString("apiBaseURL");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getApiBaseUrl @ " + e.toString());
			result = "http://api.magazine.example/mobile/apiv7/vdomag/";
		}
		return result;
	}
	
	public String getImgBaseUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("serverpath").optString("imgBaseURL");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getImgBaseUrl @ " + e.toString());
			result = "http://static.magazine.example/";
		}
		return result;
	}
	
	public String getReportUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("serverpath").optString("reportURL");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getReportUrl @ " + e.toString());
			result = "http://report.magazine.example/i-reporter/";
		}
		return result;
	}

	public String getGcmServerUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("serverpath").optString("NotificationServerPath");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getGcmServerUrl @ " + e.toString());
			result = "http://push.magazine.example/api.php";
		}
		return result;
	}
	
	public String getNgsServerUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("serverpath").optString("NgsServerPath");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getNgsServerUrl @ " + e.toString());
			result = "http://ngs.magazine.example/v1/";
		}
		return result;
	}
	

	/**
	 * Falls back to the same URL as getNgsServerUrl when the lookup throws.
	 */
	public String getNgsLogServerUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("serverpath").optString("NgsLogServerPath");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getNgsLogServerUrl @ " + e.toString());
			result = "http://ngs.magazine.example/v1/";
		}
		return result;
	}
	
	public String getInternalLoggingServerUrl(Context context){
        String result;
        try{
            result = getStartUpParams(context).optJSONObject("serverpath").optString("InternalLogServerPath");
        }catch(Exception e){
            Log.e("SuddenPlus", "AppParams: getInternalLoggingServerUrl @ " + e.toString());
            result = "http://analytics.magazine.example/android/m.php";
        }
        return result;
	}
	
	/**
	 * Read from the top level of the start-up JSON. The result is false when the key is missing or
	 * the JSON can't be loaded.
	 */
	public boolean getIsNgsLoginEnabled(Context context){
		boolean result = false;
		try{
			result = getStartUpParams(context).optBoolean("ngs_login", false);
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getIsNgsLoginEnabled @ " + e.toString());
		}
		return result;
	}
	
	/**
	 * Reads the lifetime in seconds for the type from "newsTTL" and converts it to milliseconds,
	 * so 300 becomes 300000. A missing type gives 0, and a missing section or unloadable JSON also
	 * leaves 0.
	 */
	public long getNewsListTTL(Context context, String typeId){
		long result = 0;
		try{
			result = getStartUpParams(context).optJSONObject("newsTTL").optLong(typeId) * 1000;
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getNewsListTTL @ " + e.toString());
		}
		return result;
	}
	
	/**
	 * Unlike the server URL getters, the Facebook, contact and terms getters fall back to an empty
	 * string.
	 */
	public String getFbLikeBaseUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("facebookpath").optString("fbLikeBaseURL");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getFbLikeBaseUrl @ " + e.toString());
			result = "";
		}
		return result;
	}
	
	public String getFbCommentBaseUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("facebookpath").optString("fbCommentBaseURL");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getFbCommentBaseUrl @ " + e.toString());
			result = "";
		}
		return result;
	}
	
	/**
	 * Linear scan of the "fbCommentBlacklist" array for the columnist id. It returns false when
	 * the section or array is absent. A non-integer entry makes getInt throw, which ends the scan
	 * with false even if a later entry would match.
	 */
	public boolean isInFbCommentBlacklist(Context context, int columnistId){
		try{
			JSONArray jBL = getStartUpParams(context).optJSONObject("facebookpath").optJSONArray("fbCommentBlacklist");
			if(jBL != null){
				for(int i=0; i<jBL.length(); i++){
					if(columnistId == jBL.getInt(i)){
						return true;
					}
				}
			}
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: isInFbCommentBlacklist @ " + e.toString());
		}
		return false;
	}
	
	public String getReportContact(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("reportnews").optString("reportNews");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getReportContact @ " + e.toString());
			result = "";
		}
		return result;
	}
	
	public String getAdQueryContact(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("adquery").optString("contact");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getAdQueryContact @ " + e.toString());
			result = "";
		}
		return result;
	}
	
	public String getAdQueryEmail(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("adquery").optString("email");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getAdQueryEmail @ " + e.toString());
			result = "";
		}
		return result;
	}
	
	public String getTnCUrl(Context context){
		String result;
		try{
			result = getStartUpParams(context).optJSONObject("others").optString("tncUrl");
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getTnCUrl @ " + e.toString());
			result = "";
		}
		return result;
	}
	
	/**
	 * Both version getters read the "ver" section and give 0 when the key, the section or the
	 * whole JSON is missing.
	 */
	public int getMinVer(Context context){
		int result = 0;
		try{
			result = getStartUpParams(context).optJSONObject("ver").optInt("minVer", 0);
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getMinVer @ " + e.toString());
			result = 0;
		}
		return result;
	}
	
	public int getCurrentVer(Context context){
		int result = 0;
		try{
			result = getStartUpParams(context).optJSONObject("ver").optInt("curVer", 0);
		}catch(Exception e){
			Log.e("SuddenPlus", "AppParams: getCurrentVer @ " + e.toString());
			result = 0;
		}
		return result;
	}
	
	/**
	 * Parses the saved "startUp" string only when nothing is cached. A JSONException from missing
	 * or malformed text goes to the calling getter, which falls back. The field then stays null,
	 * so the parse is retried on the next call.
	 */
	private JSONObject getStartUpParams(Context context) throws JSONException{
		if(startUpParams == null){
			SharedPreferences pref = getPreference(context);
			startUpParams = new JSONObject(pref.getString("startUp", ""));
		}
		return startUpParams;
	}
	
	/**
	 * Replaces the cache and persists the JSON text with commit, which writes synchronously, so a
	 * fresh instance created by reset reloads the same values.
	 */
	public void setStartUpParams(Context context, JSONObject jStartUp) {
		startUpParams = jStartUp;
		SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putString("startUp", jStartUp.toString());
		ed.commit();
	}
	
	/**
	 * Kept as its own preference key, not in the start-up JSON, and 0 when never set.
	 */
	public int getCurrentIssue(Context context){
		SharedPreferences pref = getPreference(context);
		return pref.getInt("currentIssue", 0); 
	}
	
	public void setCurrentIssue(Context context, int issue_id){
		SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("currentIssue", issue_id);
		ed.commit();
	}
	
	public long getLastUpdated(Context context) {
		SharedPreferences pref = getPreference(context);
		return pref.getLong("lastUpdate", 0);
	}

	public void setLastUpdated(Context context, long lastUpdate) {
		SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putLong("lastUpdate", lastUpdate);
		ed.commit();
	}
	
	/**
	 * Defaults to 18 when unset, and setFontSize overwrites it synchronously through commit.
	 */
	public int getFontSize(Context context) {
		SharedPreferences pref = getPreference(context);
		return pref.getInt("fontSize", 18);
	}

	public void setFontSize(Context context, int fontSize) {
		SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("fontSize", fontSize);
		ed.commit();
	}
	
	/**
	 * Defaults to 10 when unset.
	 */
	public int getRowHeight(Context context) {
		SharedPreferences pref = getPreference(context);
		return pref.getInt("rowHeight", 10);
	}

	public void setRowHeight(Context context, int rowHeight) {
		SharedPreferences pref = getPreference(context);
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt("rowHeight", rowHeight);
		ed.commit();
	}


	
	public static AppParams getInstance() {
		if(instance == null) {
			instance = new AppParams();
		}
		return instance;
	}
	
	public static void reset(){
		instance = new AppParams();
	}
	
}
