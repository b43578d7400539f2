/*
 * Applies the start-up settings JSON to the caller's AppParams, AdUtils and LoggingUtils, and
 * passes any "service.pixel" block to PixelTrackerHelper. Each part is applied independently, and
 * a null collaborator skips its part.
 */
package com.zalnodex.api;

import android.content.Context;

import com.zalnodex.data.AdUtils;
import com.zalnodex.data.AppParams;
import com.zalnodex.utilities.LoggingUtils;
import com.zalnodex.utilities.PixelTrackerHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.json.JSONException;
import org.json.JSONObject;

public class StartUpParamsParser {
	@SuppressWarnings("unused")
	private static final String classTag = "StartUpParamsParser";

	Context mContext;
	AppParams appParams;
	AdUtils adUtils;
	LoggingUtils logUtils;

	public StartUpParamsParser(Context c, AppParams appParams, AdUtils adUtils, LoggingUtils logUtils) {
		mContext = c;
		this.appParams = appParams;
		this.adUtils = adUtils;
		this.logUtils = logUtils;
	}

	/**
	 * Parse the JSON result from the API
	 * 
	 * <pre>
	 *{
	 *  "issue": 1446,
	 *  "last_update_ts": 1350972964,
	 * 	"nielsen_tag": {
	 * 		"clid": "",
	 * 		"cl": "",
	 * 		"enable": "0",
	 * 		"sendid": "XXXXXXXX-YYYY-ZZZZ-AAAA-123456ABCDEF",
	 * 		"app_name": "demappname",
	 * 		"sfcode": "sfcode",
	 * 		"app_version": "demoversion"
	 * 	},
	 *  "adtag": {
	 *    "default_ad": "...",
	 *    "news\/article": "...",
	 *    "news\/index": "..."
	 *  },
     *  "data": {
     *    "issue": 0,
     *    "updated": "1404547200"
     *  }
	 * }
	 * </pre>
	 * 
	 * @param is
	 * @throws JSONException
	 * @throws IOException
	 */
	public void parse(InputStream is) throws JSONException, IOException {
		JSONObject jsonObj = new JSONObject(getStringFromIS(is));

		// Each collaborator may be null, in which case its settings are skipped.
		if (appParams != null){
			appParams.setCurrentIssue(mContext, jsonObj.optInt("issue"));
			appParams.setLastUpdated(mContext, jsonObj.optLong("last_update_ts"));
			// If "data" is missing, optJSONObject gives null, and that null is passed on; the same
			// happens for "adtag" and "nielsen_tag" below.
			appParams.setStartUpParams(mContext, jsonObj.optJSONObject("data"));
        }

		if (adUtils != null)
			adUtils.setAdTag(mContext, jsonObj.optJSONObject("adtag"));

		if (logUtils != null)
			logUtils.setNielsenTag(mContext, jsonObj.optJSONObject("nielsen_tag"));

		JSONObject serviceJsonObject = jsonObj.optJSONObject("service");
		if(serviceJsonObject != null) {
			// Any exception from the pixel settings is only printed, so parse still returns
			// normally, and the settings applied above stay in place.
			try {
				PixelTrackerHelper.setPixelSetting(mContext, serviceJsonObject.optJSONObject("pixel"));
			} catch (Exception ex) {
				ex.printStackTrace();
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
		BufferedReader in = new BufferedReader(new InputStreamReader(is));
		String inputLine;
		String inputResult = "";

		try {
			while ((inputLine = in.readLine()) != null)
				inputResult += inputLine;
		} finally {
			in.close();
		}

		return inputResult;
	}
}
