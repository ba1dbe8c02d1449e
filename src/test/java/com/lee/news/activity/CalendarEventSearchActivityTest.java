/*
 * Exercises the event search form. A search fills in the term, picks a category, sets the end date
 * through the date picker and submits, and the event list is then built from the intent the form
 * starts, reusing the list test's helpers. The second test checks the list's ad row, which sits
 * after the five events: it must hold one banner after its view is reused, and clicking it must
 * return without an exception.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.lee.news.R;
import com.lee.news.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventSearchActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void searchFormListsTheMatchingEvents() {
        CalendarEventSearchActivity form = CalendarEventListActivityTest.startFromMenu(
                CalendarEventSearchActivity.class, "Event Search");
        ((EditText) form.findViewById(R.id.event_search_term)).setText("Marathon");
        ListView categories = (ListView) form.findViewById(R.id.event_search_categories);
        // The category at position 1 is checked before the click, so a change in the list's order
        // fails here and does not quietly search another category.
        assertEquals("Sports", categories.getAdapter().getItem(1));
        shadowOf(categories).performItemClick(1);

        List<String> rows = CalendarEventListActivityTest.shownRows(searchTheNextWeek(form), 1);
        assertTrue(rows.get(0).startsWith("City Marathon | Capitol Grounds, Des Moines - "));
    }

    @Test
    public void theWeeksEventsShowOneBannerInTheirAdRowAndATapThereDoesNotCrash() {
        CalendarEventListActivity list = searchTheNextWeek(CalendarEventListActivityTest.startFromMenu(
                CalendarEventSearchActivity.class, "Event Search"));
        // Five events, then the ad row.
        ListView rows = (ListView) list.findViewById(R.id.editorial_content_listview);
        // Six rows: five events plus one ad row at index 5.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 6);

        // Drawn again into its own recycled view, the ad row still holds one banner.
        View adRow = rows.getAdapter().getView(5, null, rows);
        // Binding the returned view a second time acts as a recycled row; the assertion below
        // requires one child in the banner container after both calls.
        rows.getAdapter().getView(5, adRow, rows);
        assertEquals(1, ((ViewGroup) adRow.findViewById(R.id.ad_view)).getChildCount());
        // Its placeholder is no event; the event list's click listener threw on it.
        shadowOf(rows).performItemClick(5);
    }

    /** Searches from today to a week on and opens the list the form starts. */
    private static CalendarEventListActivity searchTheNextWeek(CalendarEventSearchActivity form) {
        form.findViewById(R.id.event_search_end).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar weekOn = Calendar.getInstance();
        weekOn.add(Calendar.DATE, 7);
        // DatePickerDialog takes a zero-based month, as Calendar.MONTH returns, so the values pass
        // straight through. Calendar.add rolls over month and year, so 28 December gives 4 January
        // of the next year.
        picker.updateDate(weekOn.get(Calendar.YEAR), weekOn.get(Calendar.MONTH), weekOn.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the tasks the positive button queued on the main looper, so the form holds
        // the chosen end date before search is pressed.
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.event_search_button).performClick();
        // The form only records its started activity, so the intent is checked for its target and
        // then used to build the list screen.
        Intent listIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(CalendarEventListActivity.class.getName(), listIntent.getComponent().getClassName());
        return Robolectric.buildActivity(CalendarEventListActivity.class, listIntent).setup().get();
    }
}
