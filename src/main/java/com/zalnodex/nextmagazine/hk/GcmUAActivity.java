/*
 * Passes a push-notification intent on to UrlSchemeActivity and then finishes itself. A
 * landing-page action becomes a webview URL. A VIEW action has its URI rebuilt with the authority
 * as the scheme. UrlSchemeActivity is always started, flagged with isPushGoTo.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import hk.com.zalnodex.magazine.suddenplus.R;

public class GcmUAActivity extends BaseActivity{
	private static final String ACTION_LANDING_PAGE = "com.urbanairship.actions.SHOW_LANDING_PAGE_INTENT_ACTION";
	private static final String ACTION_VIEW = "android.intent.action.VIEW";
	private static final String classTag = "GcmUAActivity";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		String urlScheme = null;
		if(intent != null){
			if(intent.getAction().compareTo(ACTION_LANDING_PAGE) == 0){
				// UA landing page
				urlScheme = getString(R.string.url_scheme_prefix) + "://webview?link=" + Uri.encode(intent.getDataString()); 
				
			}else if(intent.getAction().compareTo(ACTION_VIEW) == 0){
				try{
					Uri uri = intent.getData();
					String authority = uri.getAuthority();
					String path = uri.getPath();
					String query = uri.getQuery();
					urlScheme = authority+":/"+path;
					if(query!=null) urlScheme+="?"+query;
				}
				catch(Exception ex){
					// On failure urlScheme stays null, and UrlSchemeActivity starts with no data.
					Log.e("SuddenPlus", "GcmUAActivityError in uri");
				}
			}
		}
		
		Intent intentNew = new Intent(this, UrlSchemeActivity.class);
		intentNew.putExtra("isPushGoTo", true);
		
		if (!TextUtils.isEmpty(urlScheme)){
			Uri uri = Uri.parse(urlScheme);
			intentNew.setData(uri);
		}
		
		startActivity(intentNew);
		finish();
	}
}
