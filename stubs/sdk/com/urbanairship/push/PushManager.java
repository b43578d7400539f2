// Stand-in for the Urban Airship SDK (com.urbanairship.push): keeps the push flags.
// BaseIntentReceiver reads them when a push comes in.
package com.urbanairship.push;

public class PushManager {
    private boolean pushEnabled;
    private boolean userNotificationsEnabled;

    public void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }
}
