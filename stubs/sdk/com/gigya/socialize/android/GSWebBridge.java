// Stand-in for the Gigya SDK (com.gigya.socialize.android): links a WebView's plugins to the SDK.
// No plugin service here, so nothing is attached and no event comes.
package com.gigya.socialize.android;

import android.webkit.WebView;

import com.gigya.socialize.android.event.GSWebBridgeListener;

public class GSWebBridge {

    public static void attach(WebView webView, GSWebBridgeListener listener) {
    }

    public static void detach(WebView webView) {
    }
}
