package com.adobe.adms.measurement;

import android.content.Context;
import android.util.Log;

import java.util.Hashtable;

/**
 * Stand-in for Adobe's ADMS_Measurement: one shared instance that logs each hit it is given
 * (tag "ADMS-standin") with its report suites and channel instead of sending it. Safe to call
 * from any thread.
 */
public final class ADMS_Measurement {

    private static final String TAG = "ADMS-standin";

    private static ADMS_Measurement instance;

    private String reportSuiteIds;
    private String channel;

    private ADMS_Measurement() {
    }

    public static ADMS_Measurement sharedInstance(Context context) {
        return sharedInstance();
    }

    public static synchronized ADMS_Measurement sharedInstance() {
        if (instance == null) {
            instance = new ADMS_Measurement();
        }
        return instance;
    }

    /** The tracking server is not contacted, so only the report suites are kept for the log. */
    public synchronized void configureMeasurement(String reportSuiteIds, String trackingServer) {
        this.reportSuiteIds = reportSuiteIds;
    }

    public synchronized void setChannel(String channel) {
        this.channel = channel;
    }

    public synchronized void clearVars() {
        channel = null;
    }

    public synchronized void trackEvents(String events, Hashtable<String, Object> contextData) {
        Log.i(TAG, reportSuiteIds + " channel=" + channel + " events=" + events + " " + contextData);
    }

    public synchronized void track(String pageName, Hashtable<String, Object> contextData) {
        Log.i(TAG, reportSuiteIds + " channel=" + channel + " page=" + pageName + " " + contextData);
    }
}
