// Stand-in for the Gigya SDK (com.gigya.socialize.android.event): sign-in events of the social session.
package com.gigya.socialize.android.event;

import com.gigya.socialize.GSObject;

public interface GSSocializeEventListener {
    void onConnectionAdded(String providerName, GSObject account, Object context);

    void onConnectionRemoved(String providerName, Object context);

    void onLogin(String providerName, GSObject account, Object context);

    void onLogout(Object context);
}
