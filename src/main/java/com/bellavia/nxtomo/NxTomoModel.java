/*
 * Sends requests tagged with device data to an API through the shared async HTTP client. The base
 * URL, version and both user IDs are static and shared by every instance. Each call appends an
 * endpoint name to getFullURLPrefix. The constructor fills the client's header table and resets
 * the version to "/", so it must run before the first request and before any setAPI_VER call meant
 * to last.
 */
package com.bellavia.nxtomo;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.bellavia.nxtomo.Location.LocationHelper;
import com.bellavia.nxtomo.library.AsyncHttpClientHelper;
import com.bellavia.nxtomo.loopj.android.http.AsyncHttpResponseHandler;
import com.bellavia.nxtomo.loopj.android.http.RequestParams;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class NxTomoModel {
	private static final String LOG_TAG = NxTomoModel.class.getSimpleName();
	
	/** API url domain */
	private static String m_API_URL = "";
	
	/** API version */
	private static String m_API_VER = "";
	
	private static String m_GIGYA_USER_ID = "";
	private static String m_USER_ID = "";
	
	protected Context context;
	
	public static String getAPI_URL() {
		return m_API_URL;
	}
	
	/**
	 * To override the API URL domain
	 * @param strURL
	 */
	public static void setAPI_URL(String strURL) {
		m_API_URL = strURL;
	}
	
	
	public static String getUSER_ID() {
		return m_USER_ID;
	}

	public static String getGIGYA_USER_ID() {
		return m_GIGYA_USER_ID;
	}

	/**
	 * @param	userId	Site's user ID
	 */
	public static void setUSER_ID(final String userId) {
		m_USER_ID = userId;
	}

	/**
	 * @param	gigyaId	Gigya ID
	 */
	public static void setGIGYA_ID(final String gigyaId) {
		m_GIGYA_USER_ID = gigyaId;
	}
	public static String getAPI_VER() {
		return m_API_VER;
	}
	
	/**
	 * To override the API version
	 * @param strVer
	 */
	public static void setAPI_VER(String strVer) {
		m_API_VER = strVer;
	}
	
	public static String getFullURLPrefix() {
		// This is plain concatenation with no separator: a base with no trailing slash plus the
		// version "/" gives base + "/", and "call.json" is appended right after it.
		return m_API_URL + m_API_VER;
	}

	public NxTomoModel(Context ctx) {
		this.context = ctx;
		
		String strReq_Osver = Build.VERSION.RELEASE;
		String strDeviceName = ""; 
		strDeviceName += "(" + Build.MANUFACTURER + ")";
		strDeviceName += " " + Build.MODEL;
		
		// If the package lookup fails, the value stays empty and Req_Appver is sent as an empty
		// string.
		String verName = "";
		try {
			verName = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}
		
		// request headers sent by every call of the shared HTTP client
		AsyncHttpClientHelper.headers = new String[][]{
				{"Accept-Language", Locale.getDefault().getLanguage()},
				{"Req_Platform", "android"},
				{"Req_UDID", getUDID()},
				{"Req_ANDROID_ID", getAndroidId()},
				{"Req_Appver", verName},
				{"Req_App", context.getPackageName()},
				{"Req_Osver", strReq_Osver},
				{"Req_Model", strDeviceName},
				};
		
		setAPI_VER("/");
	}
	
	/**
	 * Adds the device ID under "udid" and posts the params to call.json; the response goes to the
	 * caller's handler.
	 */
	public void callEvent(RequestParams params, AsyncHttpResponseHandler handler) {
		params.put("udid", getUDID());
		
		
		AsyncHttpClientHelper.post(getFullURLPrefix() + "call.json", params, handler);
	}
	/**
	 * Issues a GET to event_create.json with a new default handler, so the caller never sees the
	 * response.
	 */
	public void fireEvent(RequestParams params, JSONObject jObj) {
		if (jObj != null) {
			
			// gigya_uid is added only when that ID is non-empty. A null jObj skips it and also
			// leaves out the json parameter.
			if (!TextUtils.isEmpty(getGIGYA_USER_ID())) {
				try {
					jObj.put("gigya_uid", getGIGYA_USER_ID());
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			params.put("json", jObj.toString());
		}
		
		params.put("udid", getUDID());
		if (!TextUtils.isEmpty(getUSER_ID())) {
			params.put("user_id", getUSER_ID());
		}
		
		// The coordinates are sent as decimal strings only when a source has a value, and that
		// value may be a stale last-known fix.
		Location location = LocationHelper.getInstance().getLocationValues();
		if (location != null) {			
			params.put("lat", String.valueOf(location.getLatitude()));
			params.put("long", String.valueOf(location.getLongitude()));
		}
		
		AsyncHttpClientHelper.get(getFullURLPrefix() + "event_create.json", params, new AsyncHttpResponseHandler());
		
	}
	/**
	 * Falls back to the Android ID only when the telephony lookup throws, for example without the
	 * phone-state permission. A null device ID is returned unchanged.
	 */
	private String getUDID() {
		String udid;
			try {
	            TelephonyManager telephonyManager = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
	            udid = telephonyManager.getDeviceId();
	        } catch ( Exception e ) {
	            udid = getAndroidId();
	        }
		
		return udid;
	}
	private String getAndroidId() {
		return Settings.Secure.getString(this.context.getContentResolver(), Settings.Secure.ANDROID_ID);		
	}
}
