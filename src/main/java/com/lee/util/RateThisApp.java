/*
 * Decides when to ask the user to rate the app and shows that prompt, keeping its counters in a
 * private SharedPreferences file. onStart stamps the first-launch time, counts launches on
 * distinct days and copies the stored values into static fields. showRateDialogIfNeeded reads only
 * those fields, so onStart must run first in each process; otherwise the defaults apply (install
 * date at class load, zero launches). The dialog's buttons either set the opt-out flag or clear
 * the counters so that counting restarts.
 */
package com.lee.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import com.lee.analytics.AggregateTracker;
import com.lee.news.R;

import java.util.Calendar;
import java.util.Date;

public class RateThisApp { 

    private static final String PREF_NAME = "RateThisApp"; 
	public static final boolean DEBUG = false;

    public static final int INSTALL_DAYS = 7; // min number of days needed before showing the rate dialog
    public static final int LAUNCH_TIMES = 3; // min number of launches needed before showing the rate dialog

    private static final String KEY_INSTALL_DATE = "rta_install_date";
    private static final String KEY_LAUNCH_TIMES = "rta_launch_times";
    private static final String KEY_LAUNCH_DAY = "rta_launch_day";
    private static final String KEY_OPT_OUT = "rta_opt_out";

    private static final String TAG = RateThisApp.class.getSimpleName();
    /**
     * These are static copies of stored values, refreshed only by onStart; the dialog actions
     * write the preferences but not these fields.
     */
    private static Date mInstallDate = new Date();
    private static int mLaunchTimes = 0;
    private static boolean mOptOut = false;

    /**
     * Call this API when the launcher activity is launched.<br>
     * It is better to call this API in onStart() of the launcher activity.
     */
    public static void onStart(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // If it is the first launch, save the date in shared preference.
        if (pref.getLong(KEY_INSTALL_DATE, 0) == 0L) {
            Date now = new Date();
            editor.putLong(KEY_INSTALL_DATE, now.getTime());
            log("First install: " + now.toString());
        }

        // Increment launch times
        int launchTimes = 0;
        Calendar today = Calendar.getInstance();
        // Counts at most one launch per day: three launches on the same day count once. A missing
        // day reads as -1, so the first launch always counts.
        if (today.get(Calendar.DAY_OF_YEAR) != pref.getInt(KEY_LAUNCH_DAY, -1)) {
        	launchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        	launchTimes++;
        	log("Launch times: " + launchTimes);
        	editor.putInt(KEY_LAUNCH_DAY, today.get(Calendar.DAY_OF_YEAR));
        	editor.putInt(KEY_LAUNCH_TIMES, launchTimes);
        }
        // One commit writes the install date and the launch entries together before they are read
        // back below.
        editor.commit();

        mInstallDate = new Date(pref.getLong(KEY_INSTALL_DATE, 0));
        mLaunchTimes = pref.getInt(KEY_LAUNCH_TIMES, 0);
        mOptOut = pref.getBoolean(KEY_OPT_OUT, false);

        // printStatus only calls log, whose body is empty, so it has no visible effect.
        printStatus(context);
    }

    /**
     * Show the rate dialog if the criteria is satisfied.
     * 
     * @return true if shown, false otherwise.
     */
    public static boolean showRateDialogIfNeeded(Context context) {
        if (shouldShowRateDialog()) {
            showRateDialog(context);
            return true;
        } else {
            return false;
        }
    }

    private static boolean shouldShowRateDialog() {
    	boolean show = false;
    	
        // Opt-out wins over both thresholds.
        if (mOptOut)
            show = false;
        else {
        	// Three or more counted launch days are enough on their own.
        	if (mLaunchTimes >= LAUNCH_TIMES)
        		show = true;
        	else {
	        	// 7 days is 604,800,000 ms, which fits in an int.
	        	int threshold = 1000 * 60 * 60 * 24 * INSTALL_DAYS;
	            if (new Date().getTime() - mInstallDate.getTime() >= threshold)
	            	show = true;
	            else
	            	show = false;
        	}
        }

        return show;
    }

    public static void showRateDialog(final Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rta_dialog_title);
        builder.setMessage(R.string.rta_dialog_message);
        builder.setPositiveButton(R.string.rta_dialog_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String appPackage = context.getPackageName();
                AggregateTracker.getInstance().
                	trackCustomEvent("Tips", "RateThisApp", "Rating App");
                // The store URL resource is joined directly with the package name to form the
                // link.
                Uri uri = Uri.parse(context.getString(R.string.storeurl) + appPackage);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                context.startActivity(intent);

                // Rating also opts out, so the dialog is not offered again.
                setOptOut(context, true);
            }

        });
        builder.setNeutralButton(R.string.rta_dialog_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // "Later" restarts both counters.
                clearSharedPreferences(context);
            }
        });
        builder.setNegativeButton(R.string.rta_dialog_no, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                setOptOut(context, true);
                AggregateTracker.getInstance().
            		trackCustomEvent("Tips", "RateThisApp", "Opt Out");
            }
        });

        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog without a button is treated the same as "Later".
                clearSharedPreferences(context);
            }
        });

        builder.create().show();
    }

    /**
     * Clear data in shared preferences.<br>
     * This API is called when the "Later" is pressed or canceled.
     */
    private static void clearSharedPreferences(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The launch-day key is kept, so another launch on the same day does not count; the count
        // stays 0 until the next day.
        editor.remove(KEY_INSTALL_DATE);
        editor.remove(KEY_LAUNCH_TIMES);
        editor.commit();
        
        // Reports "Later" for both the neutral button and a cancel.
        AggregateTracker.getInstance().
    		trackCustomEvent("Tips", "RateThisApp", "Later");
    }

    /**
     * Set opt out flag. If it is true, the rate dialog will never shown unless app data is cleared.
     */
    private static void setOptOut(final Context context, boolean optOut) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit();
        // The static mOptOut keeps its old value until onStart runs again.
        editor.putBoolean(KEY_OPT_OUT, optOut);
        editor.commit();
    }

    /**
     * Print values in SharedPreferences (used for debug)
     */
    private static void printStatus(Context context) {
        SharedPreferences pref = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
        log("*** RateThisApp Status ***");
        log("Install Date: " + new Date(pref.getLong(KEY_INSTALL_DATE, 0)));
        log("Launch Times: " + pref.getInt(KEY_LAUNCH_TIMES, 0));
        log("Opt out: " + pref.getBoolean(KEY_OPT_OUT, false));
    }

    private static void log(String message) {
    }}
