/*
 * Reacts to Urban Airship push events for the app. Channel, posting, dismissal and action-button
 * callbacks only log. A received push is logged, tracked as an analytics event and starts a
 * section sync in BloxSyncService. When a notification is opened, its alert and the "link" value
 * from the push bundle are tracked and passed to LaunchNotificationActivity. That method parses
 * the link into a content type and an id, then opens either a deep-linked InboxActivity or, when
 * the link does not match, EditorialActivity showing the headline.
 */
package com.lee.news.push;

import static com.lee.util.LogUtils.LOGD;
import static com.lee.util.LogUtils.LOGI;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.lee.analytics.AggregateTracker;
import com.lee.analytics.Tracker;
import com.lee.news.R;
import com.lee.news.activity.EditorialActivity;
import com.lee.news.activity.InboxActivity;
import com.lee.news.sync.BloxSyncService;
import com.lee.util.LogUtils;
import com.urbanairship.AirshipReceiver;
import com.urbanairship.UAirship;
import com.urbanairship.push.PushMessage;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * An extension of the UrbanAirship receiver that changes the default behavior
 * of the push notifications: received pushes are tracked and trigger a section
 * sync, and opened notifications launch the linked content.
 */
public class UrbanAirshipReceiver extends AirshipReceiver {

    private static final String TAG =
            LogUtils.makeLogTag("UrbanAirshipReceiver");
    
    /**
     * Called when a channel has been created.
     * @param context
     * @param channelId
     */
    @Override
    protected void onChannelCreated(@NonNull Context context, @NonNull String channelId) {
        LOGI(TAG, "Channel created. Channel Id:" + channelId + ".");
    }
    /**
     * Called when a channel has been updated.
     * @param context
     * @param channelId
     */
    @Override
    protected void onChannelUpdated(@NonNull Context context, @NonNull String channelId) {
        LOGI(TAG, "Channel updated. Channel Id:" + channelId + ".");
    }
    /**
     * Called when the channel registration has failed.
     * @param context
     */
    @Override
    protected void onChannelRegistrationFailed(Context context) {
        LOGI(TAG, "Channel registration failed.");
    }

    /**
     * Called when a push message has been received.
     */
    @Override
    protected void onPushReceived(@NonNull Context context, @NonNull PushMessage message, boolean notificationPosted) {
        LOGI(TAG, "Received push message. Alert: " + message.getAlert() + ". posted notification: " + notificationPosted);
        
        // The alert text is the event label, so each received push is counted under PushReceived
        // whether or not a notification was posted.
        Tracker tracker = AggregateTracker.getInstance();
        tracker.trackCustomEvent("PushNotification", "PushReceived",
                message.getAlert());
        
        Pattern pattern =
                Pattern.compile("http://[^/]+/(article|link|youtube|collection)/(.+)");
        
            // Every received push starts a section sync, whatever its payload, and the intent is
            // built from the application context rather than the callback's context.
            Intent syncIntent =
                    new Intent(UAirship.getApplicationContext(),
                            BloxSyncService.class);
            syncIntent.setAction("com.iowapoliticsnow.news.action.SYNC_SECTION");
            UAirship.getApplicationContext().startService(syncIntent);

    }

    
    /**
     * Called when a notification has been posted.
     */
    @Override
    protected void onNotificationPosted(@NonNull Context context, @NonNull AirshipReceiver.NotificationInfo notificationInfo) {
        LOGI(TAG, "Notification posted. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
    }

    public static void LaunchNotificationActivity(@NonNull Context context, String headline, String pushUrl) {
        Pattern pattern =
                Pattern.compile("http://[^/]+/(article|link|youtube|collection)/(.+)");
        Matcher matcher = null;
        String pushType = null;
        String pushId = null;
        // A null or empty link leaves the matcher null and both parts null, which sends control to
        // the fallback branch.
        if (!TextUtils.isEmpty(pushUrl)) {
            matcher = pattern.matcher(pushUrl);

            if (matcher.find()) {
                pushType = matcher.group(1);
                pushId = matcher.group(2);
                LOGD(TAG, pushId);
            }
          }
        // Either part being empty means no deep link can be formed, so the headline is shown in
        // EditorialActivity and a LinkNotMatched event is tracked.
        if(TextUtils.isEmpty(pushId) || TextUtils.isEmpty(pushType)) {
            Tracker tracker = AggregateTracker.getInstance();
            tracker.trackCustomEvent("PushNotification", "LinkNotMatched",
                    headline);

            Intent deepIntent = new Intent(Intent.ACTION_MAIN);
            deepIntent.setClass(UAirship.getApplicationContext(),
                    EditorialActivity.class);
            deepIntent.putExtra("deepPushTitle", headline);
            // Starting an activity from the application context, which is not an activity,
            // requires FLAG_ACTIVITY_NEW_TASK.
            deepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UAirship.getApplicationContext().startActivity(deepIntent);
        }
        else {
            LOGD(TAG, "Opening link: " + pushUrl);
            // The matcher is non-null here, because this branch is reached only when find()
            // succeeded and set both parts.
            pushType = matcher.group(1);
            pushId = matcher.group(2);
            LogUtils.LOGD(TAG, pushId);
            // The scheme is the auth_site string with hyphens dropped and each dot spelled out,
            // e.g. a value of my-site.com gives mysitedotcom.
            String scheme =
                    context.getString(R.string.auth_site).replace("-", "")
                            .replace(".", "dot");
            // The path is the type followed by the id, e.g. type article and id abc-123 give the
            // path /article/abc-123, and the id is also passed on its own in the deepPushId extra.
            Uri deepUri = new Uri.Builder().scheme(scheme).authority("com.iowapoliticsnow.news").appendPath(pushType)
                    .appendPath(pushId).build();
            LogUtils.LOGD(TAG, deepUri.toString());
            Intent deepIntent = new Intent(Intent.ACTION_VIEW, deepUri);
            deepIntent.setClass(UAirship.getApplicationContext(),
                    InboxActivity.class);
            deepIntent.putExtra("deepPushId", pushId);
            deepIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            UAirship.getApplicationContext().startActivity(deepIntent);
        }
        
    }

    /**
     * Called when a notification is opened.
     * 
     * @return {@code true}, as the notification is handled here.
     */
    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull AirshipReceiver.NotificationInfo notificationInfo) {
        LOGI(TAG, "Notification opened. Alert: " + notificationInfo.getMessage().getAlert() + ". NotificationId: " + notificationInfo.getNotificationId());
        PushMessage message = notificationInfo.getMessage();
        String headline = message.getAlert();
        // The link comes from the raw push bundle and may be absent, and a null value is handled
        // as an unmatched link.
        String pushUrl = message.getPushBundle().getString("link");
        Tracker tracker = AggregateTracker.getInstance();
        tracker.trackCustomEvent("PushNotification", "PushRead", headline);

        LOGD(TAG,
                "Opening: " + headline + " ("
                        + pushUrl + ")");
        LaunchNotificationActivity(context, headline, pushUrl);
        return true;
    }

    /**
     * Called when a notification action button is opened.
     * 
     * @return {@code false}, leaving the action to the default handling.
     */
    @Override
    protected boolean onNotificationOpened(@NonNull Context context, @NonNull AirshipReceiver.NotificationInfo notificationInfo, @NonNull AirshipReceiver.ActionButtonInfo actionButtonInfo) {
        LOGI(TAG, "Notification action button opened. Button ID: " + actionButtonInfo.getButtonId() + ". NotificationId: " + notificationInfo.getNotificationId());
        return false;
    }

    /**
     * Called when a notification has been dismissed.
     */
    @Override
    protected void onNotificationDismissed(@NonNull Context context, @NonNull AirshipReceiver.NotificationInfo notificationInfo) {
        LOGI(TAG, "Notification dismissed. Alert: " + notificationInfo.getMessage().getAlert() + ". Notification ID: " + notificationInfo.getNotificationId());
    }
}
