package com.urbanairship;

import android.content.Context;

import com.urbanairship.push.PushManager;

/**
 * Stand-in for Urban Airship's UAirship: the shared instance set up by Autopilot.automaticTakeOff,
 * holding the push manager and the application context.
 */
public final class UAirship {

    private static volatile UAirship sharedAirship;
    private static volatile Context applicationContext;

    private final PushManager pushManager = new PushManager();

    private UAirship() {
    }

    /** Replaces the shared instance, so each application start gets a fresh one. */
    static UAirship takeOff(Context context) {
        applicationContext = context.getApplicationContext();
        sharedAirship = new UAirship();
        return sharedAirship;
    }

    /** Null until Autopilot.automaticTakeOff has run. */
    public static UAirship shared() {
        // The real UAirship throws here before takeoff instead of returning null.
        return sharedAirship;
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    public PushManager getPushManager() {
        return pushManager;
    }
}
