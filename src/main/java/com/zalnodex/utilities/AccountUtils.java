/*
 * Appends the signed-in user's identifiers and the device location to a URL as query parameters.
 * When the helper reports an account, it reads the UID and signature from the account object and
 * the user id and token from the stored user. It also asks the location helper for updates using
 * the top activity from ActivityStackManager, then reads the latest location. Parameters are
 * URL-encoded as UTF-8 and joined after a "?" or "&" separator. With no account the URL comes back
 * unchanged, and exceptions are printed rather than thrown.
 */
package com.zalnodex.utilities;

import android.content.Context;
import android.location.Location;
import android.text.TextUtils;
import android.util.Log;

import com.gigya.socialize.GSObject;
import com.calsario.gigya.gigyalogin.GigyaHelper;
import com.calsario.gigya.gigyalogin.model.NotifyGigyaLoginOrSignUpResponse;
import com.bellavia.nxtomo.Location.LocationHelper;

import java.util.LinkedList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/***
 * Account Utility
 *
 */
public class AccountUtils {
	
	/***
	 * Append user login info (u = id, k = token),
	 * Gigya login info (gu, gk)
	 * and device location (lat, lon) to url
	 * @param context
	 * @param url
	 * @return
	 */
	
	public static String appendNGSTokenAndIDToURL(Context context, String url){
		try{
			GigyaHelper accHelper = GigyaHelper.getInstance(context);
			if (accHelper.hasAccount()){
				
				GSObject gsObject = accHelper.getAccount();
				String gigyaUid = gsObject.getString("UID", "");
				String gigyaSignature = gsObject.getString("UIDSignature", "");
				
				NotifyGigyaLoginOrSignUpResponse ngsUser = accHelper.getNGSUser();
				LocationHelper.getInstance().requestLocationUpdates(ActivityStackManager.getInstance().getTopActivity());
				Location location = LocationHelper.getInstance().getLocationValues();			
				if (!url.endsWith("?")) {
					if (url.contains("?")) {
						url += "&";
					} else {
						url += "?";
					}
				}
				List<NameValuePair> params = new LinkedList<NameValuePair>();
				
				
				// A latitude or longitude of exactly 0 counts as no fix, so neither coordinate is
				// sent.
				if (location != null && location.getLatitude() != 0 && location.getLongitude() != 0 ) {
					params.add(new BasicNameValuePair("lat", String.valueOf(location.getLatitude())));
					params.add(new BasicNameValuePair("lon", String.valueOf(location.getLongitude())));
				}
				// u = user id, k = token
				try {
					// This inner catch absorbs a failure walking the user chain, so the gu/gk pair
					// is still appended. Both id and token must be non-empty, or neither is sent.
					if (! (TextUtils.isEmpty(ngsUser.response.user.id) || TextUtils.isEmpty(ngsUser.response.auth_session.token))) {				
						params.add(new BasicNameValuePair("u", ngsUser.response.user.id));
						params.add(new BasicNameValuePair("k", ngsUser.response.auth_session.token));
					}
				} catch (Exception e) {
					Log.e("TAG", "no user");
				}

				// The UID and signature are sent only as a pair.
				if(!TextUtils.isEmpty(gigyaUid) && !TextUtils.isEmpty(gigyaSignature)){
					params.add(new BasicNameValuePair("gu", gigyaUid));
					params.add(new BasicNameValuePair("gk", gigyaSignature));
				}				
				// Produces name=value pairs joined by "&" in the order lat, lon, u, k, gu, gk.
				String paramString = URLEncodedUtils.format(params, "utf-8");			
				url += paramString;
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return url;
	}
}
