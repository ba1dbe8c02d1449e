package com.urbanairship.push;

import android.os.Bundle;

/**
 * Stand-in for Urban Airship's PushMessage: a received push, read from its bundle (see
 * AirshipReceiver for the keys).
 */
public final class PushMessage {

    private static final String EXTRA_ALERT = "com.urbanairship.push.ALERT";

    private final Bundle pushBundle;

    public PushMessage(Bundle pushBundle) {
        this.pushBundle = pushBundle;
    }

    public String getAlert() {
        return pushBundle.getString(EXTRA_ALERT);
    }

    public Bundle getPushBundle() {
        return pushBundle;
    }
}
