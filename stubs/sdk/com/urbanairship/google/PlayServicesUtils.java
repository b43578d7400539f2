// Stand-in for the Urban Airship SDK (com.urbanairship.google): this machine stands for a
// device that has the Play Store and Play services, so there is no error to handle.
package com.urbanairship.google;

import android.app.Activity;

public class PlayServicesUtils {

    public static boolean isGooglePlayStoreAvailable() {
        return true;
    }

    public static void handleAnyPlayServicesError(Activity activity) {
    }
}
