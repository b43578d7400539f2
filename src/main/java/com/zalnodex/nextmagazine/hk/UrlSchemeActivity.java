/*
 * Turns an incoming link using the app's own URL scheme into an Intent for the screen it names,
 * starts that screen and closes itself. The host picks the target. "start" opens the loading
 * screen. "menu", "list" and "detail" open a screen built by MenuParams, and the last two also
 * carry the issue, category and article IDs. "webview" opens an in-app web page or an outside
 * browser. Any other scheme or host, a missing URI, or an exception while parsing leaves the
 * intent null, which falls back to Loading. After the new screen is started, the
 * ActivityStackManager is cleared.
 */
package com.zalnodex.nextmagazine.hk;

import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnodex.config.Enumeration;
import com.zalnodex.data.MenuParams;
import com.zalnodex.db.DbSection;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.TrackerUtils;
import com.bellavia.nxtomo.Location.LocationHelper;

import hk.com.zalnodex.magazine.suddenplus.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class UrlSchemeActivity extends BaseActivity {

    private static final String classTag = UrlSchemeActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Shows the loading layout while the link is parsed; the activity finishes within this
        // same call.
        setContentView(R.layout.activity_loading);

        Uri uri = this.getIntent().getData();
        Intent intent = null;
        
        if (uri != null && uri.getScheme() != null) {
            // The scheme is compared exactly against the string resource, so any difference means
            // no match and the Loading fallback.
            String scheme = this.getString(R.string.url_scheme_prefix);
            if (uri.getScheme().equals(scheme)) {
                try {
                    // Used when the link has no "menu" parameter.
                    int menuId = Enumeration.MenuId.Tomo.id;

                    String menuIdStr = uri.getQueryParameter("menu");
                    String issueIdStr = uri.getQueryParameter("iss");
                    String categoryIdStr = uri.getQueryParameter("cat");
                    String articleIdStr = uri.getQueryParameter("art");
                    Bundle bundle = new Bundle();
                    // Both flags reach the target screen only through this bundle, which only the
                    // "list" and "detail" branches attach.
                    bundle.putBoolean("isPushGoTo", true);
                    bundle.putBoolean("isUrlScheme", true);

                    // A non-numeric value in any of these throws NumberFormatException, which is
                    // caught below, so for example iss=abc sends the user to Loading.
                    if (menuIdStr!=null) menuId = Integer.parseInt(menuIdStr);
                    if (issueIdStr!=null) bundle.putInt("issue_id",Integer.parseInt(issueIdStr.trim()));
                    if (categoryIdStr!=null) bundle.putInt("cate_id",Integer.parseInt(categoryIdStr.trim()));
                    if (articleIdStr!=null) bundle.putInt("article_id",Integer.parseInt(articleIdStr.trim()));

                    // A URI with no host makes getHost() return null and this call throw, which
                    // the catch turns into the Loading fallback.
                    if (uri.getHost().equals("start")){
                        intent = new Intent(this, Loading.class);
                    } else if (uri.getHost().equals("menu")){
                        Log.d(classTag, "menu");
                        // The same MenuParams chain serves three hosts, but "menu" attaches no
                        // bundle, so the IDs parsed above are not passed on.
                        intent = MenuParams.getInstance().setLastSelectedId(menuId).toIntent(this,false);

                    } else if (uri.getHost().equals("list")){
                        Log.d(classTag, "list");

                        intent = MenuParams.getInstance().setLastSelectedId(menuId).toIntent(this,false);
                        intent.putExtras(bundle);

                    } else if (uri.getHost().equals("detail")){
                        Log.d(classTag, "Load loadNewsDetails");
                        Tracker mTracker = trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);

                        // The label is the category name followed by "/", or "-/" without a cat
                        // parameter; for example, cat=5 gives DbSection.getName(this, 5) + "/".
                        mTracker.send(new HitBuilders.EventBuilder()
                                .setCategory("GCM/Shared").setAction("Default").setLabel((categoryIdStr == null ? "-" : DbSection.getName(this,Integer.parseInt(categoryIdStr.trim()))) + "/").setValue(0).build());

                        intent = MenuParams.getInstance().setLastSelectedId(menuId).toIntent(this,false);
                        intent.putExtras(bundle);


                    } else if (uri.getHost().equals("webview")) {
                        // Requests updates against whatever activity is on top, then reads the
                        // values straight away; a null location leads to latitude=0 and
                        // longitude=0 below.
                        LocationHelper.getInstance().requestLocationUpdates(ActivityStackManager.getInstance().getTopActivity());
                        Location location = LocationHelper.getInstance().getLocationValues();
                        String url = "";
                        Map<String, String> postData = new HashMap<>();
                        // A link to another host than the app's server opens in the browser, without
                        // the location and the sign-in details that the app's web page adds.
                        Uri external = null;

                        // getQueryParameterNames needs an API level above GINGERBREAD_MR1; on
                        // older devices this branch sets no intent, so Loading opens instead.
                        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1) {
                            Set<String> keys = uri.getQueryParameterNames();
                            Iterator<String> iter = keys.iterator();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // The "link" value becomes the front of url. Its own query is
                                // kept, latitude and longitude are appended, and whatever url
                                // already held from earlier parameters goes after them.
                                if (key.equals("link")) {
                                    Uri link = Uri.parse(uri.getQueryParameter("link"));
                                    // Counts as external when the link has no host, or when its
                                    // host differs, ignoring case, from the host of the API base
                                    // URL.
                                    if (link.getHost() == null || !link.getHost().equalsIgnoreCase(Uri.parse(appParams.getApiBaseUrl(this)).getHost()))
                                        external = link;
                                    String query = link.getQuery();
                                    if (query != null && query.length() > 0) {
                                        query = query + "&";
                                    } else {
                                        query = "";
                                    }
                                    if (location != null) {
                                        // Suppose x=2 came before link=/p?a=1, with location 22.3,
                                        // 114.1. Then url was "x=2&" and becomes
                                        // "/p?a=1&latitude=22.3&longitude=114.1&x=2&".
                                        url = link.toString().split("\\?")[0] + "?" + query + "latitude=" + location.getLatitude() + "&longitude=" + location.getLongitude() + "&" + url;
                                    } else {
                                        url = link.toString().split("\\?")[0] + "?" + query + "latitude=0&longitude=0&" + url;
                                    }
                                }
                                else {
                                    // Each other parameter is appended as key=value&, using the
                                    // first value for a repeated key, since the names come from a
                                    // Set.
                                    url += key;
                                    if (uri.getQueryParameter(key) != null) {
                                        url +="=";
                                        url +=uri.getQueryParameter(key);
                                        url += "&";
                                    }
                                }
                            }

                            intent = new Intent(this, WebPage.class);
                            intent.putExtra("path", url);
                            intent.putExtra("scheme_url", uri.toString());
                            // The incoming extras are added after "path" and "scheme_url", so keys
                            // of the same name in them take precedence.
                            if(getIntent().getExtras() != null)
                                intent.putExtras(getIntent().getExtras());
                            // The browser intent is built from the link as given, not from url,
                            // and carries none of the extras put above.
                            if (external != null)
                                intent = new Intent(Intent.ACTION_VIEW, external);
                        }
                    }


                } catch (Exception e) {
                    // Exceptions are logged and not rethrown, so the fallback and launch below
                    // still run.
                    Log.e(classTag, "UrlSchemeActivity: News parsing error", e);
                }
            }
        }

        // Covers every path that produced no intent, including unknown hosts and parsing failures.
        if (intent==null) intent = new Intent(this, Loading.class);
        startActivity(intent);
        finish();
        // Runs after the new activity is started and this one is finishing.
        ActivityStackManager.getInstance().clear();
    }

}
