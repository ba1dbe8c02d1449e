package com.lee.news.push;

import android.content.Context;
import android.content.res.Resources;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.lee.news.R;
import com.lee.util.LogUtils;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.Autopilot;
import com.urbanairship.UAirship;

/**
 * This class defines Urban Airship specific configuration properties for our
 * news app.
 * 
 */
public class UrbanAirshipAutopilot extends Autopilot {

    private static final String TAG =
            LogUtils.makeLogTag("UrbanAirshipAutopilot");


    /**
     * Create an AirshipConfigOptions object with your custom configuration.
     * 
     * @param context used to read the push configuration resources
     * @return the production configuration options
     */
    @Nullable
    @Override
    public AirshipConfigOptions createAirshipConfigOptions(
            @NonNull Context context) {
        Resources res = context.getResources();
        // Production mode is forced on, so only the production key, secret and log level apply;
        // DEBUG logging stays enabled even in this mode.
        return new AirshipConfigOptions.Builder().setInProduction(true).setProductionLogLevel(Log.DEBUG)
                .setProductionAppKey(res.getString(R.string.conf_push_key))
                .setProductionAppSecret(res.getString(R.string.conf_push_secret))
                .setGcmSender(res.getString(R.string.conf_push_sender))
                .setNotificationIcon(R.drawable.icon_notification)
                .setNotificationAccentColor(context.getResources().getColor(R.color.push_notification))
                .build();
    }

    /**
     * Implement autopilot.onAirshipReady(UAirship) to apply any settings to UAirship
     * that you would like to change from the defaults.
     * 
     * @param airship The shared UAirship instance.
     */
    @Override
    public void onAirshipReady(UAirship airship) {
        // The superclass runs first so the default setup is in place before user notifications are
        // switched on below.
        super.onAirshipReady(airship);
        
        // Always enable user notifications
        UAirship.shared().getPushManager().setUserNotificationsEnabled(true);
    }
}
