/*
 * Exercises the section headline list inside the launcher activity. It covers the rows, thumbnails
 * and ad row, pull-to-refresh syncing, and a premium section that sends a signed-out reader to
 * sign in. openSection launches the launcher with an optional section title and returns the
 * fragment in its container. rows keeps running started syncs until the list has the expected
 * count and has laid out children. title reads a row's title column from the adapter's cursor.
 */
package com.lee.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.ads.doubleclick.PublisherAdView;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.activity.AccountLoginActivity;
import com.lee.news.activity.EditorialActivity;
import com.lee.news.sync.BloxSyncService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SectionListFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Opens the launcher on a section, as the side menu does. */
    private static SectionListFragment openSection(String title) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditorialActivity.class);
        // A null title leaves the extra off, so the launcher opens its default section.
        if (title != null) {
            intent.putExtra("contentSourceName", title);
        }
        EditorialActivity activity = Robolectric.buildActivity(EditorialActivity.class, intent).setup().get();
        return (SectionListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Runs the syncs the app starts (the first load's, the list's own refresh a second after it
     * resumes) until the list shows the given number of rows.
     */
    private static ListView rows(SectionListFragment list, final int count) {
        final ListView listView = list.getListView();
        TestSupport.waitFor(() -> {
            TestSupport.runStartedSyncs();
            // Children must exist as well, since the tests read getChildAt(0) right afterwards.
            return listView.getAdapter().getCount() == count && listView.getChildCount() > 0;
        });
        return listView;
    }

    private static String title(ListView listView, int position) {
        // Adapter items are cursors positioned at the row, so the title comes from the "title"
        // column.
        Cursor row = (Cursor) listView.getAdapter().getItem(position);
        return row.getString(row.getColumnIndex("title"));
    }

    @Test
    public void rowsShowThumbnailsTimesAndAnAdRow() {
        // Six headlines and the ad row after the fifth.
        ListView listView = rows(openSection(null), 7);

        View lead = listView.getChildAt(0);
        assertEquals("Legislature passes state budget", ((TextView) lead.findViewById(R.id.headline)).getText().toString());
        // Published 45 minutes before the server started; the suite may have run a while since.
        assertTrue(((TextView) lead.findViewById(R.id.prologue)).getText().toString().matches("\\d+ minutes ago"));
        // The server's 100x75 picture replaces the 100x100 placeholder.
        final ImageView thumb = (ImageView) lead.findViewById(R.id.thumb);
        // The image arrives after the row is bound, so the test polls until the bitmap height is
        // 75.
        TestSupport.waitFor(() -> ((BitmapDrawable) thumb.getDrawable()).getBitmap().getHeight() == 75);

        // Position 5 is the sixth row, the ad after five headlines. getView builds it even if it
        // is off screen.
        View adRow = listView.getAdapter().getView(5, null, listView);
        assertEquals(R.id.blox_ad_view, adRow.getId());
        assertTrue(((ViewGroup) adRow.findViewById(R.id.ad_view)).getChildAt(0) instanceof PublisherAdView);
        // Position 6, the row after the ad, holds the sixth headline, so the ad pushes the
        // headlines after it down by one.
        assertEquals("Farm incomes expected to dip this year", title(listView, 6));
    }

    @Test
    public void pullToRefreshSyncsTheSectionOnScreen() {
        SectionListFragment list = openSection("Local");
        String localHash = ((NewsApplication) RuntimeEnvironment.getApplication()).getTnConfigData()
                .getContentSourceByTitle("Local").getHashCode();

        list.onRefresh();
        int syncs = 0;
        Intent sync;
        // Draining the started services runs every queued sync, the first load's included, each
        // through a freshly created intent service, until none remain.
        while ((sync = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            // The first load's sync of the default section has no token of this list.
            if (("section" + localHash).equals(sync.getStringExtra(BloxSyncService.EXTRA_SYNC_TOKEN))) {
                assertEquals(localHash, sync.getStringExtra(BloxSyncService.EXTRA_SECTION_HASH));
                syncs++;
            }
            Robolectric.buildIntentService(BloxSyncService.class, sync).create().handleIntent();
        }
        // At least one matching sync is required, and more than one is allowed.
        assertTrue(syncs > 0);
        // After the sync, the Local section has three rows, and the third is the new story.
        assertEquals("City council funds new trail downtown", title(rows(list, 3), 2));
    }

    @Test
    public void premiumSectionAsksASignedOutUserToSignInAndDoesNotOpen() {
        SectionListFragment list = openSection("Insider");
        ListView listView = rows(list, 2);
        // With no signed-in user, tapping the first premium row must start the login for a result
        // and nothing else.
        listView.performItemClick(listView.getChildAt(0), 0, listView.getItemIdAtPosition(0));

        ShadowActivity editorial = shadowOf(list.getActivity());
        Intent login = editorial.getNextStartedActivityForResult().intent;
        assertEquals(AccountLoginActivity.class.getName(), login.getComponent().getClassName());
        // getNextStartedActivity returns the same login intent and then null, which shows that no
        // article was opened alongside it.
        assertEquals(login, editorial.getNextStartedActivity());
        assertNull(editorial.getNextStartedActivity());

        // The stand-in answers "no subscription" for these credentials: the login stays open with
        // its message, and cancelling it leaves the list where it was.
        AccountLoginActivity loginActivity = Robolectric.buildActivity(AccountLoginActivity.class, login).setup().get();
        ((TextView) loginActivity.findViewById(R.id.email)).setText("reader@example.com");
        ((TextView) loginActivity.findViewById(R.id.password)).setText("secret");
        loginActivity.findViewById(R.id.login).performClick();
        TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("premium subscription"));
        assertFalse(loginActivity.isFinishing());
        // Call says so when there is no phone app, instead of crashing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("There is no phone app installed.", ShadowToast.getTextOfLatestToast());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);

        loginActivity.findViewById(R.id.cancel).performClick();
        // The result is handed back by hand, because Robolectric does not deliver results between
        // separately built activities.
        editorial.receiveResult(login, shadowOf(loginActivity).getResultCode(), shadowOf(loginActivity).getResultIntent());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(loginActivity).getResultCode());
        // A cancelled login starts nothing from the list.
        assertNull(editorial.getNextStartedActivity());
    }
}
