/*
 * Checks the calendar event lists reached from the side menu. startFromMenu builds each screen
 * from the menu entry's own launch intent and asserts which activity that intent targets.
 * shownRows waits for the list to reach an exact size, then renders each row to read its headline
 * and prologue. Both helpers are package-visible so the event search tests can reuse them. One
 * test lists the running events directly; the other goes through the category screen, clicks a
 * category and builds the list from the intent that click started.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.config.TNConfig;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventListActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Starts the screen of a side-menu entry the way NavigationFragment does. */
    static <T extends android.app.Activity> T startFromMenu(Class<T> activityClass, String entryTitle) {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        TNConfig.TNMenuItem entry = app.getTnConfigData().getContentSourceByTitle(entryTitle);
        Intent intent = entry.createLaunchIntent(app);
        // Fails early when the menu entry would launch a different screen, so a config mismatch
        // shows up here and not later as a missing view.
        assertEquals(activityClass.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(activityClass, intent).setup().get();
    }

    /** Waits for the event list to fill, then reads each row's headline and prologue lines. */
    static List<String> shownRows(android.app.Activity activity, int count) {
        final ListView list = (ListView) activity.findViewById(R.id.editorial_content_listview);
        // The wait is for an exact count, so a list with too many or too few events times out
        // after ten seconds and does not pass.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == count);
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < count; i++) {
            // A null convertView makes the adapter inflate a fresh row, so rows that are off
            // screen are read as well.
            android.view.View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(R.id.headline)).getText() + " | "
                    + ((TextView) row.findViewById(R.id.prologue)).getText());
        }
        return rows;
    }

    @Test
    public void happeningNowListsTheRunningEvents() {
        CalendarEventListActivity activity = startFromMenu(CalendarEventListActivity.class, "Happening Now");

        List<String> rows = shownRows(activity, 2);
        // Each row: the headline, then the prologue line of venue, city and times.
        assertTrue(rows.get(0).startsWith("Relays Qualifier Meet | University Stadium, Des Moines - "));
        assertTrue(rows.get(1).startsWith("Jazz in the Park | Western Gateway Park, Des Moines - "));
        // The label joins the section name and the menu entry's title with " : ".
        assertEquals("Events : Happening Now",
                ((TextView) activity.findViewById(R.id.section_label)).getText().toString());
    }

    @Test
    public void aTappedCategoryListsItsEvents() {
        CalendarCategoriesActivity categories = startFromMenu(CalendarCategoriesActivity.class, "Event Categories");
        // The fragment's root view is the ListView itself, so getView is cast directly.
        ListView categoryList = (ListView) categories.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getView();
        assertEquals("Music", categoryList.getAdapter().getItem(0));
        assertEquals("Sports", categoryList.getAdapter().getItem(1));
        // Position 0 is "Music", as asserted just above.
        shadowOf(categoryList).performItemClick(0);

        // Robolectric records the started activity and does not launch it, so the list screen is
        // built from that intent by hand.
        Intent listIntent = shadowOf(categories).getNextStartedActivity();
        CalendarEventListActivity activity = Robolectric.buildActivity(CalendarEventListActivity.class, listIntent)
                .setup().get();
        List<String> rows = shownRows(activity, 3);
        // The three Music events are expected in exactly this order.
        assertTrue(rows.get(0).startsWith("Jazz in the Park | "));
        assertTrue(rows.get(1).startsWith("Symphony Under the Stars | "));
        assertTrue(rows.get(2).startsWith("Indie Rock Night | "));
    }
}
