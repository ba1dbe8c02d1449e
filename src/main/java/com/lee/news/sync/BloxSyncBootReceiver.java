/*
 * Schedules the periodic full sync: once the device finishes booting, setAlarms registers a
 * repeating alarm that starts BloxSyncService with the sync-all action.
 */
package com.lee.news.sync;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lee.util.LogUtils;

import java.util.Calendar;
import java.util.Random;

public class BloxSyncBootReceiver extends BroadcastReceiver {
    private static final String TAG = LogUtils.makeLogTag("BloxSyncBootReceiver");

    public BloxSyncBootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.BOOT_COMPLETED")) {
            setAlarms(context);
        }
    }

    public static void setAlarms(Context context) {
        LogUtils.LOGD(TAG, "Setting Sync Alarm");
        AlarmManager alarmMgr = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        // Sync  Data Alarm
        Intent syncIntent = new Intent(context, BloxSyncService.class);
        syncIntent.setAction(BloxSyncService.ACTION_SYNC_ALL);
        PendingIntent alarmIntent = PendingIntent.getService(context, 0, syncIntent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        // The first trigger is today at a random early hour: nextInt(4) + 1 gives hours 1 to 4 and
        // nextInt(59) gives minutes 0 to 58, so draws of 2 and 30 give 03:30.
        calendar.set(Calendar.HOUR_OF_DAY, new Random().nextInt(4) + 1);
        calendar.set(Calendar.MINUTE, new Random().nextInt(59));
        // RTC does not wake a sleeping device, and the half-day interval repeats the sync about
        // every 12 hours.
        alarmMgr.setInexactRepeating(AlarmManager.RTC, calendar.getTimeInMillis(),
                AlarmManager.INTERVAL_HALF_DAY, alarmIntent);
    }

}
