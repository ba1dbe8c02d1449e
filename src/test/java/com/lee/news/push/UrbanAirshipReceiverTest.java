package com.lee.news.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.support.v4.app.ListFragment;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.activity.ContentUriPagerActivity;
import com.lee.news.activity.EditorialActivity;
import com.lee.news.activity.InboxActivity;
import com.lee.news.provider.NewsReaderContract;
import com.lee.news.sync.BloxSyncService;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class UrbanAirshipReceiverTest {

    private NewsApplication app;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        app = (NewsApplication) RuntimeEnvironment.getApplication();
        // Only the syncs a push leads to are run here, not the first start's.
        shadowOf(app).clearStartedServices();
    }

    /** Sends a push broadcast as Urban Airship sends it to the manifest's receiver. */
    private void push(String action, String alert, String link) {
        // Alert and link are each optional, and null leaves that extra off the intent entirely.
        Intent intent = new Intent(action).addCategory("com.iowapoliticsnow.news")
                .putExtra("com.urbanairship.push.NOTIFICATION_ID", 7);
        if (alert != null) {
            intent.putExtra("com.urbanairship.push.ALERT", alert);
        }
        if (link != null) {
            intent.putExtra("link", link);
        }
        app.sendBroadcast(intent);
        // The receiver runs on the main looper. Idling it lets the push finish before the test
        // looks at what it started.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void receivedPushSyncsTheDefaultSection() {
        push("com.urbanairship.push.RECEIVED", "Legislature passes state budget", null);

        // Refresh timers of earlier tests' screens may start syncs too; those name a section or item.
        Intent sync = null;
        // Any started sync with neither a section hash nor an item id belongs to the push, and the
        // last such intent wins.
        for (Intent started : shadowOf(app).getAllStartedServices()) {
            if (!started.hasExtra(BloxSyncService.EXTRA_SECTION_HASH) && !started.hasExtra(BloxSyncService.EXTRA_ITEM_ID)) {
                sync = started;
            }
        }
        // No hash: the first configured section, the default one, is synced.
        assertEquals(BloxSyncService.ACTION_SYNC_SECTION, sync.getAction());
        TestSupport.runStartedSyncs();
        final String latest = app.getTnConfigData().getDefaultContentSource().getHashCode();
        TestSupport.waitFor(() -> {
            Cursor rows = app.getContentResolver().query(NewsReaderContract.Sections.buildContentDirUri(latest),
                    new String[]{"_id"}, null, null, null);
            int count = rows.getCount();
            rows.close();
            // Six rows is the default section's item count, the same count the loader test finds.
            return count == 6;
        });
    }

    @Test
    public void receivedPushWithoutAnAlertStillReachesAdobe() {
        // With no alert, the hit must still name PushReceived. It is logged from the tracking
        // thread, hence the polling.
        push("com.urbanairship.push.RECEIVED", null, null);
        // The hit goes out without a prop3 instead of ending the tracking thread.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("ADMS-standin").stream()
                .anyMatch(hit -> hit.msg.contains("prop2=PushReceived") && !hit.msg.contains("prop3=")));
    }

    @Test
    public void openedPushLinkingAnItemOpensItInTheInbox() {
        push("com.urbanairship.push.OPENED", "Readers weigh in", "http://www.newssite.example/article/op-letters");
        // getNextStartedActivity takes the intent off the queue, so each push's activity is read
        // once.
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(InboxActivity.class.getName(), opened.getComponent().getClassName());
        // The item id is the link's last path segment: .../article/op-letters gives op-letters.
        assertEquals("op-letters", opened.getStringExtra("deepPushId"));

        final InboxActivity inbox = Robolectric.buildActivity(InboxActivity.class, opened).setup().get();
        ListFragment list = (ListFragment) inbox.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        final View listContainer = (View) list.getListView().getParent();
        // The list stays hidden until the pushed item's sync ends.
        assertFalse(listContainer.isShown());
        // The inbox syncs the pushed item under its own token and shows its list when it hears
        // that sync end.
        TestSupport.runStartedSyncs();
        TestSupport.waitFor(() -> listContainer.isShown());

        // Android passes the item handler's change of sections/<hash> on to the list's
        // sections/<hash>/content below it; Robolectric's resolver does not, so the test does.
        String inboxHash = app.getTnConfigData().getContentSourceByTitle("Inbox").getHashCode();
        app.getContentResolver().notifyChange(NewsReaderContract.Sections.buildContentDirUri(inboxHash), null);
        assertOpens(inbox, "op-letters");
    }

    @Test
    public void openedPushWithOnlyATitleOpensThatHeadlineFromTheDefaultSection() {
        push("com.urbanairship.push.OPENED", "School board approves new start date", null);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(EditorialActivity.class.getName(), opened.getComponent().getClassName());

        EditorialActivity editorial = Robolectric.buildActivity(EditorialActivity.class, opened).setup().get();
        // The section list asks for its own sync a second after it is shown.
        TestSupport.waitFor(() -> {
            // Syncs are run on every poll, since the list's own sync starts only after its
            // one-second delay.
            TestSupport.runStartedSyncs();
            return shadowOf(editorial).peekNextStartedActivity() != null;
        });
        // art-school-board is the default section's item whose headline the alert carries.
        assertOpens(editorial, "art-school-board");
    }

    /** The list clicks the pushed item itself: its page opens and the list's screen closes. */
    private static void assertOpens(final Activity host, String itemId) {
        // The click comes only after the list has loaded, so the page start is waited for.
        TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent page = shadowOf(host).getNextStartedActivity();
        assertEquals(ContentUriPagerActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(itemId, page.getStringExtra("currentItemId"));
        assertTrue(host.isFinishing());
    }
}
