/*
 * Robolectric tests of the launcher screen: its title and bottom ad banner, the headline list
 * filled by a section sync, the tap that opens the article pager, and the sliding side menu. Lists
 * fill asynchronously, so steps poll with TestSupport.waitFor instead of asserting at once.
 * Started activities are captured by the shadow and built by hand from their intents. The pager
 * part also reads tracking lines from Robolectric's log shadow.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.ui.BloxContentViewPager;
import com.lee.news.ui.BloxPagerAdapter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class EditorialActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void launcherShowsTheDefaultSectionsSyncedHeadlinesAndOpensOneInThePager() {
        final EditorialActivity activity = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        assertEquals("Iowa Politics Now", activity.getTitle().toString());
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.bottom_banner);
        assertTrue(banner.isShown() && banner.getChildAt(0) instanceof PublisherAdView);

        // The first app load asked for a section sync; the list fills once it has landed.
        assertTrue(TestSupport.runStartedSyncs() > 0);
        final ListFragment list = (ListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        // More than three rows is taken as the sign that the synced headlines have arrived, not
        // just a partial list.
        TestSupport.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 3);
        ListAdapter rows = list.getListAdapter();
        // Rows here are cursor rows, so the title is read by column name.
        Cursor first = (Cursor) rows.getItem(0);
        assertEquals("Legislature passes state budget", first.getString(first.getColumnIndex("title")));

        // A tap on the headline opens the article pager on it.
        final ListView listView = list.getListView();
        // Child views exist only after layout, so the click waits for at least one.
        TestSupport.waitFor(() -> listView.getChildCount() > 0);
        listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentUriPagerActivity.class.getName(), opened.getComponent().getClassName());

        // Clears the log so that only tracking lines written by the pager below are matched.
        ShadowLog.clear();
        ContentUriPagerActivity pager = Robolectric.buildActivity(ContentUriPagerActivity.class, opened).setup().get();
        final BloxContentViewPager vp = (BloxContentViewPager) pager.findViewById(R.id.pager);
        // The pager's adapter fills asynchronously, and its current item must carry the tapped
        // headline's content id.
        TestSupport.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > 0);
        assertEquals("art-budget-vote", ((BloxPagerAdapter) vp.getAdapter()).getItemBloxContentId(vp.getCurrentItem()));
        ViewGroup pagerBanner = (ViewGroup) pager.findViewById(R.id.bottom_banner);
        assertTrue(pagerBanner.isShown() && pagerBanner.getChildAt(0) instanceof PublisherAdView);
        // Screen tracking is checked against logs already written during setup, while the
        // page-name tracking below may arrive later and is polled.
        boolean tracked = false;
        for (ShadowLog.LogItem hit : ShadowLog.getLogsForTag("GAv4-standin")) {
            // The flag accumulates over every hit, so any one matching screen line passes.
            tracked |= hit.msg.contains("screen=http://www.newssite.example/news/art-budget-vote.html");
        }
        assertTrue(tracked);
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("ADMS-standin").stream()
                .anyMatch(hit -> hit.msg.contains("pageName=/article/art-budget-vote")));
    }

    @Test
    public void homeOpensTheSideMenuWhoseEntriesOpenTheirScreens() {
        EditorialActivity activity = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        shadowOf(activity).clickMenuItem(android.R.id.home);
        assertTrue(activity.getSlidingMenu().isMenuShowing());

        // The menu lists the config's groups, each expanded on its sections.
        final ExpandableListView menu = (ExpandableListView) activity.getSupportFragmentManager().findFragmentById(R.id.menu_frame).getView();
        // The test config is expected to give five menu groups.
        assertEquals(5, menu.getExpandableListAdapter().getGroupCount());
        // The packed position for group 0, child 1 is turned into a flat position, which counts
        // the group header rows too.
        int local = menu.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 1));
        // Waits until that flat position has a laid-out child view.
        TestSupport.waitFor(() -> menu.getChildCount() > local);
        // Shifts the flat position by the first visible position to get the child index.
        View row = menu.getChildAt(local - menu.getFirstVisiblePosition());
        assertEquals("Local", ((TextView) row.findViewById(R.id.text1)).getText().toString());

        menu.performItemClick(row, local, menu.getItemIdAtPosition(local));
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditorialActivity.class.getName(), opened.getComponent().getClassName());
        // The section is passed by name as an extra, so the same activity class reopens on another
        // section.
        assertEquals("Local", opened.getStringExtra("contentSourceName"));

        // Back closes the open menu before it would leave the screen.
        activity.onBackPressed();
        assertFalse(activity.getSlidingMenu().isMenuShowing());
        // With the menu open, back must not finish the activity.
        assertFalse(activity.isFinishing());
    }
}
