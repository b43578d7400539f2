/*
 * Receives Urban Airship push events and turns them into stored channel IDs and Google Analytics
 * events. Channel registration results go to GcmUtils, with null passed when registration fails. A
 * push arriving while some activity is in the foreground is logged as a "View" event, and opening
 * a notification is logged as a "Goto" event. Both notification handlers return false, reporting
 * the intent as not consumed. Background pushes, action buttons and dismissals are received but
 * produce nothing.
 */
package com.zalnodex.nextmagazine.hk;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.zalnodex.utilities.ActivityStackManager;
import com.zalnodex.utilities.GcmUtils;
import com.zalnodex.utilities.TrackerUtils;
import com.urbanairship.push.BaseIntentReceiver;
import com.urbanairship.push.PushMessage;

public class UAIntentReceiver extends BaseIntentReceiver {
    private static final String classTag = UAIntentReceiver.class.getSimpleName();

    /**
     * Called when a channel is successfully registered.
     *
     * @param context Application context.
     * @param channelId The channel ID.
     */
    @Override
    protected void onChannelRegistrationSucceeded(Context context, String channelId) {
        GcmUtils.setChannelID(context, channelId);
    }

    /**
     * Called when a channel registration fails.
     *
     * @param context Application context.
     */
    @Override
    protected void onChannelRegistrationFailed(Context context) {
        // Uses the same setter as the success path, passing null in place of a channel ID.
        GcmUtils.setChannelID(context, null);
    }

    @Override
    protected void onPushReceived(Context context, PushMessage message, int notificationId) {
        // Used actual activity instance
        Activity activity = ActivityStackManager.getInstance().getTopActivity();
        // Tracks only when a top activity exists and the stack manager reports foreground status,
        // so a push received while the app is in the background is not counted here.
        if(activity != null && ActivityStackManager.getInstance().getActivityStatus() == ActivityStackManager.ActivityStatus.STATUS_FOREGROUND) {
            TrackerUtils trackerUtils = TrackerUtils.getInstance(context);
            Tracker mTracker = trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);

            // Falls back to the summary when the title is null or empty (TextUtils.isEmpty covers
            // both); if both are missing, the label is whatever getSummary returns.
            String label = TextUtils.isEmpty(message.getTitle()) ? message.getSummary() : message.getTitle();
            mTracker.send(new HitBuilders.EventBuilder()
                    .setCategory("UANotification").setAction("View").setLabel(label).setValue(0).build());
        }
    }

    /**
     * Left empty, so pushes delivered in the background generate no event.
     */
    @Override
    protected void onBackgroundPushReceived(Context context, PushMessage message) {

    }

    /**
     * Overridden to implement custom notification action buttons.
     *
     * @param context Application context.
     * @param message Message that was used to create the notification.
     * @param buttonId The notification action button ID.
     * @return {@code true} if the method has consumed the intent, {@code false} otherwise.
     */
    @Override
    protected boolean onNotificationActionOpened(Context context, PushMessage message, int notificationId, String buttonId, boolean isForeground) {
        // Returning false reports the action-button intent as not consumed.
        return false;
    }

    /**
     * Called when a push notification is opened.
     *
     * @param context Application context.
     * @param message Message that was used to create the notification.
     * @return {@code true} if the method has consumed the intent, {@code false} otherwise.
     */
    @Override
    protected boolean onNotificationOpened(Context context, PushMessage message, int notificationId) {
        // For GCM Goto
        TrackerUtils trackerUtils = TrackerUtils.getInstance(context);
        Tracker mTracker = trackerUtils.getTracker(TrackerUtils.TrackerName.GLOBAL_TRACKER);

        // When the alert text is null or empty, the notification ID becomes the label; for
        // example, notification 42 with no alert is labelled "42".
        String label = TextUtils.isEmpty(message.getAlert()) ? ""+notificationId : message.getAlert();
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory("UANotification").setAction("Goto").setLabel(label).setValue(0).build());

        // Returning false reports the open intent as not consumed, so tracking it does not claim
        // it.
        return false;
    }

    /**
     * Called when a push notification is dismissed.
     *
     * @param context         Application context.
     * @param message         Message that was used to create the notification.
     * @param notificationId  The ID of the notification that was dismissed.
     */
    @Override
    protected void onNotificationDismissed(Context context, PushMessage message, int notificationId) {
    }


}
