// Stand-in for the Gigya SDK (com.gigya.socialize.android.event): plugin events from a web page.
package com.gigya.socialize.android.event;

import android.webkit.WebView;

import com.gigya.socialize.GSObject;

public interface GSWebBridgeListener {
    void onPluginEvent(WebView view, GSObject event, String methodName);
}
