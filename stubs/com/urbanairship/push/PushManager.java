package com.urbanairship.push;

/**
 * Stand-in for Urban Airship's PushManager: keeps whether the user wants push notifications.
 */
public final class PushManager {

    private volatile boolean userNotificationsEnabled;

    public void setUserNotificationsEnabled(boolean enabled) {
        userNotificationsEnabled = enabled;
    }

    public boolean getUserNotificationsEnabled() {
        return userNotificationsEnabled;
    }
}
