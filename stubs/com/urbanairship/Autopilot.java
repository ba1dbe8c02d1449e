package com.urbanairship;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

/**
 * Stand-in for Urban Airship's Autopilot: automaticTakeOff creates the Autopilot subclass named by
 * the manifest's application meta-data "com.urbanairship.autopilot", asks it for its
 * AirshipConfigOptions, sets up UAirship and hands it to onAirshipReady. No push service is
 * contacted.
 */
public class Autopilot {

    private static final String TAG = "UAirship-standin";
    private static final String AUTOPILOT_META_DATA = "com.urbanairship.autopilot";

    public static void automaticTakeOff(Context context) {
        Autopilot autopilot;
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            String className = info.metaData == null ? null : info.metaData.getString(AUTOPILOT_META_DATA);
            if (className == null) {
                Log.e(TAG, "No " + AUTOPILOT_META_DATA + " meta-data in the manifest");
                return;
            }
            autopilot = (Autopilot) Class.forName(className).newInstance();
        } catch (Exception e) {
            Log.e(TAG, "Autopilot could not be created", e);
            return;
        }
        // The returned options are dropped here, unlike the real Autopilot, which takes off with
        // them.
        autopilot.createAirshipConfigOptions(context);
        autopilot.onAirshipReady(UAirship.takeOff(context));
    }

    public AirshipConfigOptions createAirshipConfigOptions(Context context) {
        return null;
    }

    public void onAirshipReady(UAirship airship) {
    }
}
