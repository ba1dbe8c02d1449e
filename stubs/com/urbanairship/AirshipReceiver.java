package com.urbanairship;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.urbanairship.push.PushMessage;

/**
 * Stand-in for Urban Airship's AirshipReceiver: turns the push broadcasts it is sent into the
 * callbacks below, which do nothing until a subclass overrides them.
 * <p>
 * Broadcast format (the intent's extras are the push bundle, so payload keys such as "link" sit
 * beside these):
 * <ul>
 * <li>com.urbanairship.push.CHANNEL_UPDATED: String "com.urbanairship.push.CHANNEL_ID"; with
 * boolean "com.urbanairship.push.CHANNEL_CREATED" true it is onChannelCreated, else
 * onChannelUpdated; without a channel id it is onChannelRegistrationFailed.</li>
 * <li>com.urbanairship.push.RECEIVED: String "com.urbanairship.push.ALERT" (PushMessage.getAlert);
 * with int "com.urbanairship.push.NOTIFICATION_ID" a notification was posted: onPushReceived(..,
 * true) then onNotificationPosted; without it onPushReceived(.., false).</li>
 * <li>com.urbanairship.push.OPENED: alert and notification id as above (id -1 when missing); with
 * String "com.urbanairship.push.BUTTON_ID" the action-button onNotificationOpened, else the plain
 * one.</li>
 * <li>com.urbanairship.push.DISMISSED: alert and notification id; onNotificationDismissed.</li>
 * </ul>
 * The stand-in opens nothing itself, whatever onNotificationOpened returns.
 */
public class AirshipReceiver extends BroadcastReceiver {

    private static final String ACTION_CHANNEL_UPDATED = "com.urbanairship.push.CHANNEL_UPDATED";
    private static final String ACTION_RECEIVED = "com.urbanairship.push.RECEIVED";
    private static final String ACTION_OPENED = "com.urbanairship.push.OPENED";
    private static final String ACTION_DISMISSED = "com.urbanairship.push.DISMISSED";
    private static final String EXTRA_CHANNEL_ID = "com.urbanairship.push.CHANNEL_ID";
    private static final String EXTRA_CHANNEL_CREATED = "com.urbanairship.push.CHANNEL_CREATED";
    private static final String EXTRA_NOTIFICATION_ID = "com.urbanairship.push.NOTIFICATION_ID";
    private static final String EXTRA_BUTTON_ID = "com.urbanairship.push.BUTTON_ID";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        NotificationInfo info = new NotificationInfo(new PushMessage(extras),
                extras.getInt(EXTRA_NOTIFICATION_ID, -1));

        if (ACTION_CHANNEL_UPDATED.equals(action)) {
            String channelId = extras.getString(EXTRA_CHANNEL_ID);
            if (channelId == null) {
                onChannelRegistrationFailed(context);
            } else if (extras.getBoolean(EXTRA_CHANNEL_CREATED)) {
                onChannelCreated(context, channelId);
            } else {
                onChannelUpdated(context, channelId);
            }
        } else if (ACTION_RECEIVED.equals(action)) {
            boolean posted = extras.containsKey(EXTRA_NOTIFICATION_ID);
            onPushReceived(context, info.getMessage(), posted);
            if (posted) {
                onNotificationPosted(context, info);
            }
        } else if (ACTION_OPENED.equals(action)) {
            String buttonId = extras.getString(EXTRA_BUTTON_ID);
            if (buttonId == null) {
                onNotificationOpened(context, info);
            } else {
                onNotificationOpened(context, info, new ActionButtonInfo(buttonId));
            }
        } else if (ACTION_DISMISSED.equals(action)) {
            onNotificationDismissed(context, info);
        }
    }

    protected void onChannelCreated(Context context, String channelId) {
    }

    protected void onChannelUpdated(Context context, String channelId) {
    }

    protected void onChannelRegistrationFailed(Context context) {
    }

    protected void onPushReceived(Context context, PushMessage message, boolean notificationPosted) {
    }

    protected void onNotificationPosted(Context context, NotificationInfo notificationInfo) {
    }

    /** @return whether the open was handled */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo) {
        return false;
    }

    /** @return whether the button press was handled */
    protected boolean onNotificationOpened(Context context, NotificationInfo notificationInfo,
            ActionButtonInfo actionButtonInfo) {
        return false;
    }

    protected void onNotificationDismissed(Context context, NotificationInfo notificationInfo) {
    }

    public static class NotificationInfo {

        private final PushMessage message;
        private final int notificationId;

        NotificationInfo(PushMessage message, int notificationId) {
            this.message = message;
            this.notificationId = notificationId;
        }

        public PushMessage getMessage() {
            return message;
        }

        public int getNotificationId() {
            return notificationId;
        }
    }

    public static class ActionButtonInfo {

        private final String buttonId;

        ActionButtonInfo(String buttonId) {
            this.buttonId = buttonId;
        }

        public String getButtonId() {
            return buttonId;
        }
    }
}
