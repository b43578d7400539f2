// Stand-in for the Urban Airship SDK (com.urbanairship.analytics): no analytics service,
// activity starts and stops are neither kept nor sent.
package com.urbanairship.analytics;

import android.app.Activity;

public class Analytics {

    public static void activityStarted(Activity activity) {
    }

    public static void activityStopped(Activity activity) {
    }
}
