package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;

import com.lee.news.R;
import com.lee.news.TestSupport;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class EditorialActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void launcherShowsTheDefaultSectionsSyncedHeadlines() {
        final EditorialActivity activity = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        assertEquals("Iowa Politics Now", activity.getTitle().toString());

        // The first app load asked for a section sync; the list fills once it has landed.
        assertTrue(TestSupport.runStartedSyncs() > 0);
        final ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestSupport.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 3);
        ListAdapter rows = list.getListAdapter();
        Cursor first = (Cursor) rows.getItem(0);
        assertEquals("Legislature passes state budget", first.getString(first.getColumnIndex("title")));
    }
}
