package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Google Analytics v4's Tracker: logs each hit it is sent (tag "GAv4-standin") with
 * its tracking id and the current screen name. Safe to call from any thread.
 */
public final class Tracker {

    private static final String TAG = "GAv4-standin";

    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public synchronized void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public synchronized void send(Map<String, String> hit) {
        Log.i(TAG, trackingId + " screen=" + screenName + " " + hit);
    }
}
