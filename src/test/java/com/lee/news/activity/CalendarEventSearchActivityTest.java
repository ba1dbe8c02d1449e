package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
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
        assertEquals("Sports", categories.getAdapter().getItem(1));
        shadowOf(categories).performItemClick(1);

        // Over the next week.
        form.findViewById(R.id.event_search_end).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        Calendar weekOn = Calendar.getInstance();
        weekOn.add(Calendar.DATE, 7);
        picker.updateDate(weekOn.get(Calendar.YEAR), weekOn.get(Calendar.MONTH), weekOn.get(Calendar.DATE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        form.findViewById(R.id.event_search_button).performClick();
        Intent listIntent = shadowOf(form).getNextStartedActivity();
        assertEquals(CalendarEventListActivity.class.getName(), listIntent.getComponent().getClassName());
        CalendarEventListActivity list = Robolectric.buildActivity(CalendarEventListActivity.class, listIntent)
                .setup().get();
        List<String> rows = CalendarEventListActivityTest.shownRows(list, 1);
        assertTrue(rows.get(0).startsWith("City Marathon | Capitol Grounds, Des Moines - "));
    }
}
