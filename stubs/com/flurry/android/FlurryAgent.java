package com.flurry.android;

import android.content.Context;
import android.util.Log;

import java.util.Map;

/**
 * Stand-in for Flurry's FlurryAgent: logs each session, event, page view and error it is given
 * (tag "Flurry-standin") instead of sending them. Safe to call from any thread.
 */
public final class FlurryAgent {

    private static final String TAG = "Flurry-standin";

    private FlurryAgent() {
    }

    /** The stand-in installs no exception handler, so there is nothing to switch. */
    public static void setCaptureUncaughtExceptions(boolean capture) {
    }

    public static void onStartSession(Context context, String apiKey) {
        Log.i(TAG, "session start: " + context.getClass().getName());
    }

    public static void onEndSession(Context context) {
        Log.i(TAG, "session end: " + context.getClass().getName());
    }

    public static void logEvent(String eventId, Map<String, String> parameters) {
        Log.i(TAG, "event " + eventId + " " + parameters);
    }

    public static void onPageView() {
        Log.i(TAG, "page view");
    }

    public static void onError(String errorId, String message, String errorClass) {
        Log.i(TAG, "error " + errorId + " " + message + " " + errorClass);
    }
}
