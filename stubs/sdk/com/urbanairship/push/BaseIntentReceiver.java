// Stand-in for the Urban Airship SDK (com.urbanairship.push): turns the push broadcasts below
// into the callbacks a subclass overrides. With no push service, these broadcasts are how a push arrives.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.UAirship;

public abstract class BaseIntentReceiver extends BroadcastReceiver {
    /** Channel registration result: EXTRA_CHANNEL_ID, or EXTRA_ERROR true when it failed. */
    public static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    /** A push; its extras are the PushMessage (EXTRA_ALERT, EXTRA_TITLE, EXTRA_SUMMARY) and EXTRA_NOTIFICATION_ID. */
    public static final String ACTION_PUSH_RECEIVED = "com.urbanairship.push.RECEIVED";
    /** Its notification opened; EXTRA_NOTIFICATION_BUTTON_ID when an action button was tapped. */
    public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.OPENED";
    public static final String ACTION_NOTIFICATION_DISMISSED = "com.urbanairship.push.DISMISSED";

    public static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.EXTRA_CHANNEL_ID";
    public static final String EXTRA_ERROR = "com.urbanairship.push.EXTRA_ERROR";
    public static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_ID = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_ID";
    public static final String EXTRA_NOTIFICATION_BUTTON_FOREGROUND = "com.urbanairship.push.EXTRA_NOTIFICATION_BUTTON_FOREGROUND";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action == null) {
            return;
        }
        Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
        PushMessage message = new PushMessage(extras);
        int notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, -1);

        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = intent.getStringExtra(EXTRA_CHANNEL_ID);
            if (channelId == null || intent.getBooleanExtra(EXTRA_ERROR, false)) {
                onChannelRegistrationFailed(context);
            } else {
                onChannelRegistrationSucceeded(context, channelId);
            }
        } else if (ACTION_PUSH_RECEIVED.equals(action)) {
            // Push off: the push is dropped. Notifications off: it arrives in the background only.
            PushManager pushManager = UAirship.shared().getPushManager();
            if (!pushManager.isPushEnabled()) {
                return;
            }
            if (pushManager.getUserNotificationsEnabled()) {
                onPushReceived(context, message, notificationId);
            } else {
                onBackgroundPushReceived(context, message);
            }
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            String buttonId = intent.getStringExtra(EXTRA_NOTIFICATION_BUTTON_ID);
            boolean consumed;
            boolean foreground = true;
            if (buttonId != null) {
                foreground = intent.getBooleanExtra(EXTRA_NOTIFICATION_BUTTON_FOREGROUND, true);
                consumed = onNotificationActionOpened(context, message, notificationId, buttonId, foreground);
            } else {
                consumed = onNotificationOpened(context, message, notificationId);
            }
            // Not consumed: the app is brought up, as tapping a notification does.
            if (!consumed && foreground) {
                Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                if (launch != null) {
                    launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(launch);
                }
            }
        } else if (ACTION_NOTIFICATION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, message, notificationId);
        }
    }

    protected abstract void onChannelRegistrationSucceeded(Context context, String channelId);

    protected abstract void onChannelRegistrationFailed(Context context);

    protected abstract void onPushReceived(Context context, PushMessage message, int notificationId);

    protected abstract void onBackgroundPushReceived(Context context, PushMessage message);

    protected abstract boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId,
            String buttonId, boolean isForeground);

    protected abstract boolean onNotificationOpened(Context context, PushMessage message, int notificationId);

    protected abstract void onNotificationDismissed(Context context, PushMessage message, int notificationId);
}
