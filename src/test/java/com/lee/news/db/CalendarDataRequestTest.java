/*
 * Checks that calendar requests keep their fields through Parcel marshalling, both for a category
 * request and for a search query request. It also checks that a query copied with
 * fromExistingQuery takes a new date range but keeps its sections.
 */
package com.lee.news.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.lee.news.config.CalendarCategory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class CalendarDataRequestTest {

    /** Marshals the request in a bundle, as the list and pager screens save and pass it. */
    private static CalendarDataRequest roundTrip(CalendarDataRequest request) {
        Bundle out = new Bundle();
        out.putParcelable("dataRequest", request);
        // Writing the whole bundle and rewinding to position 0 mimics how saved state is flattened
        // and read back. A Parcelable whose read order differs from its write order fails here.
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        // The class loader lets the bundle find CalendarDataRequest's creator when it unparcels.
        Bundle in = parcel.readBundle(CalendarDataRequest.class.getClassLoader());
        parcel.recycle();
        return in.getParcelable("dataRequest");
    }

    @Test
    public void categoryAndSearchRequestsSurviveTheParcel() {
        CalendarDataRequest category = roundTrip(new CalendarDataRequest(new CalendarCategory("Music", "calendar/music")));
        assertFalse(category.isQuery());
        assertEquals("Music", category.getUIName());
        assertEquals("calendar/music", category.getTrackerName());

        CalendarDataRequest search = roundTrip(new CalendarDataRequest(new CalendarEventsQuery.Builder()
                .inSections(new String[] {"calendar/sports"}).term("Marathon").build()));
        assertTrue(search.isQuery());
        assertEquals("Marathon", search.getQueryTerm());
    }

    @Test
    public void aCopiedQueryTakesANewDateRange() {
        CalendarEventsQuery music = new CalendarEventsQuery.Builder().inSections(new String[] {"calendar/music"}).build();
        Date start = new Date(1700000000000L);
        // The two instants are 86,400,000 ms apart, which is one day.
        Date end = new Date(1700086400000L);
        CalendarEventsQuery nextDay = new CalendarEventsQuery.Builder().fromExistingQuery(music)
                .dateRange(start, end).build();
        assertEquals(start, nextDay.getStartDate());
        assertEquals(end, nextDay.getEndDate());
        // The sections come from the copied query, since the builder was given only a new date
        // range.
        assertEquals("calendar/music", nextDay.getSections()[0]);
    }
}
