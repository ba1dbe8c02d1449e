/*
 * Robolectric test of the rating prompt that EditorialActivity shows. Each case writes counters
 * into the "RateThisApp" preferences, launches the activity through launch, and checks the title
 * of the dialog that shows, or that none does. The cases run in order on the same preferences, so
 * each one builds on what earlier launches left stored.
 */
package com.lee.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.lee.news.activity.EditorialActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class RateThisAppTest {

    private static String launch(Intent intent) {
        // Clears the shadow's record of dialogs, so a dialog left from an earlier launch is not
        // read as this one's.
        ShadowAlertDialog.reset();
        Robolectric.buildActivity(EditorialActivity.class, intent).setup();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Null stands for no dialog showing once setup has finished.
        return dialog != null && dialog.isShowing() ? shadowOf(dialog).getTitle().toString() : null;
    }

    @Test
    public void launcherAsksForARatingAfterThreeLaunchesOrSevenDays() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(app, EditorialActivity.class);
        SharedPreferences prefs = app.getSharedPreferences("RateThisApp", 0);

        assertNull(launch(launcher));

        // Launched on two earlier days: a section opened from the menu does not count or ask, the
        // third launch asks.
        prefs.edit().putInt("rta_launch_times", 2).putInt("rta_launch_day", -1).commit();
        assertNull(launch(new Intent(launcher).putExtra("contentSourceName", "Local")));
        assertEquals("Rate this app", launch(launcher));

        // Installed eight days ago and launched once before.
        prefs.edit().clear()
                .putLong("rta_install_date", System.currentTimeMillis() - 8 * 24 * 3600 * 1000L)
                .putInt("rta_launch_times", 0).commit();
        assertEquals("Rate this app", launch(launcher));

        // "Later" postpones: a launch the same day does not ask, the next threshold reached does.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        // The dialog's button click is delivered through the main looper, so idling runs the Later
        // handler before the next launch.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(launch(launcher));
        // Writes the same two-earlier-launches state that asked before, so this launch reaches the
        // threshold again after Later.
        prefs.edit().putInt("rta_launch_times", 2).putInt("rta_launch_day", -1).commit();
        assertEquals("Rate this app", launch(launcher));
    }
}
