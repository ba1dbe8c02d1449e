/*
 * Tests BloxSyncService and its feed handlers against the feeds served for the suite. A section
 * sync must store its items in feed order with their preview and image rows, and broadcast its
 * progress only under the token it was given. A comment sync must store an item's comments, and
 * two section syncs handled by one service before either answers must each report once under their
 * own token. A malformed entry must cost only itself, or leave a section's stored rows unchanged.
 * Helpers build section-sync intents, capture sync broadcasts, and read ids or row counts back
 * through the provider.
 */
package com.lee.news.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.lee.news.NewsApplication;
import com.lee.news.TestSupport;
import com.lee.news.provider.NewsReaderContract;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BloxSyncServiceTest {

    private NewsApplication app;
    private ContentResolver resolver;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void setUp() {
        app = (NewsApplication) RuntimeEnvironment.getApplication();
        resolver = app.getContentResolver();
    }

    /** The sync broadcasts heard from now on, each as "token event". */
    private List<String> heardSyncEvents() {
        // The list fills as broadcasts arrive, so callers wait on its contents rather than reading
        // it once.
        final List<String> heard = new ArrayList<String>();
        // The receiver stays registered, so later broadcasts in the same test keep adding to the
        // same list.
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // An intent without a token gives "null" followed by the event, which is the text
                // one test checks is absent.
                heard.add(intent.getStringExtra(BloxSyncService.EXTRA_SYNC_TOKEN) + " "
                        + intent.getStringExtra(BloxSyncService.EXTRA_SYNC_EVENT));
            }
        }, new IntentFilter(BloxSyncService.ACTION_SYNC_EVENT));
        return heard;
    }

    private Intent sectionSync(String sectionTitle, String token) {
        // Each intent carries the section's hash, looked up by title, and a token that the
        // service's broadcasts echo back.
        return new Intent(app, BloxSyncService.class)
                .setAction(BloxSyncService.ACTION_SYNC_SECTION)
                .putExtra(BloxSyncService.EXTRA_SECTION_HASH, app.getTnConfigData().getContentSourceByTitle(sectionTitle).getHashCode())
                .putExtra(BloxSyncService.EXTRA_SYNC_TOKEN, token);
    }

    @Test
    public void sectionSyncStoresItsItemsInFeedOrderAndReportsOnlyToItsToken() {
        String local = app.getTnConfigData().getContentSourceByTitle("Local").getHashCode();
        String latest = app.getTnConfigData().getDefaultContentSource().getHashCode();
        final List<String> heard = heardSyncEvents();

        app.startService(sectionSync("Local", "local"));
        // The first-run sync of the default section, started without a token, runs as well.
        TestSupport.runStartedSyncs();
        // The wait needs both the Local completion and rows in the default section, since both
        // syncs run.
        TestSupport.waitFor(() -> heard.contains("local sync_complete") && !ids(latest).isEmpty());

        // These are the three events of one sync, queued, response and complete; containsAll
        // checks that they are present, not their order.
        assertTrue(heard.containsAll(Arrays.asList("local sync_queued", "local sync_response",
                "local sync_complete")));
        // Nothing is broadcast for the sync that passed no token.
        assertFalse(heard.toString(), heard.toString().contains("null"));

        // ids returns rows in provider order, which must equal the order of the feed.
        assertEquals(Arrays.asList("art-budget-vote", "art-school-board", "art-bike-trail"), ids(local));
        Cursor rows = resolver.query(NewsReaderContract.Sections.buildContentDirUri(local),
                new String[]{"_id", "id", "preview_100", "preview_300"}, null, null, null);
        rows.moveToFirst();
        assertEquals("http://localhost:8089/images/capitol-100.png", rows.getString(2));
        assertEquals("http://localhost:8089/images/capitol-300.png", rows.getString(3));
        rows.moveToNext();
        // The second item has no 300 preview, so that column reads as null.
        assertNull(rows.getString(3));
        rows.close();

        Cursor images = resolver.query(NewsReaderContract.Content.buildImagesDirUri("art-budget-vote"),
                new String[]{"_id", "image_uuid"}, null, null, null);
        // The item's image rows link to it by image_uuid, and the full image row is then fetched
        // by that uuid.
        assertEquals(1, images.getCount());
        images.moveToFirst();
        assertEquals("img-capitol", images.getString(1));
        images.close();
        Cursor full = resolver.query(NewsReaderContract.Images.buildFullImageUri("img-capitol"),
                new String[]{"_id", "description", "url"}, null, null, null);
        full.moveToFirst();
        assertEquals("http://localhost:8089/images/capitol-full.png", full.getString(2));
        full.close();
    }

    @Test
    public void commentSyncStoresTheItemsComments() {
        // Clearing started services first makes runStartedSyncs run only the comment sync started
        // next.
        shadowOf(app).clearStartedServices();
        app.startService(new Intent(app, BloxSyncService.class)
                .setAction(BloxSyncService.ACTION_SYNC_CONTENT_ITEM_COMMENTS)
                .putExtra(BloxSyncService.EXTRA_ITEM_ID, "art-budget-vote"));
        TestSupport.runStartedSyncs();

        final Uri comments = NewsReaderContract.Content.buildCommentsDirUri("art-budget-vote");
        final String[] projection = {"_id", "username", "body"};
        // Two comments are expected, and the first row is checked for its user name and body.
        TestSupport.waitFor(() -> count(comments, projection) == 2);
        Cursor rows = resolver.query(comments, projection, null, null, null);
        rows.moveToFirst();
        assertEquals("skeptic_in_ames", rows.getString(1));
        assertEquals("I'd like to see the line items before I cheer.", rows.getString(2));
        rows.close();
    }

    @Test
    public void syncsHandledBeforeEitherAnswersReportToTheirOwnTokens() {
        final List<String> heard = heardSyncEvents();
        // One service takes its intents in turn; the second comes before the first request's answer.
        BloxSyncService service = Robolectric.buildIntentService(BloxSyncService.class, sectionSync("Local", "local"))
                .create().handleIntent().get();
        // This call goes straight to the same instance, so the second intent is handled while the
        // first request is still unanswered.
        service.onHandleIntent(sectionSync("Opinion", "opinion"));

        TestSupport.waitFor(() -> heard.contains("local sync_complete") && heard.contains("opinion sync_complete"));
        // Exactly one response per token means neither answer was credited to the other sync or
        // counted twice.
        assertEquals(1, Collections.frequency(heard, "local sync_response"));
        assertEquals(1, Collections.frequency(heard, "opinion sync_response"));
    }

    @Test
    public void aMalformedFeedEntryCostsNoOtherStoredRow() {
        // A comment without its avatar is skipped; the one after it is stored.
        new BloxCommentsHandler(app, "op-letters").parseAndApply("{\"comments\": ["
                + "{\"body\": \"No picture here.\", \"timestamp\": \"1700000100\", \"user\": {\"name\": \"anon\"}},"
                + "{\"body\": \"Agreed.\", \"timestamp\": \"1700000200\", \"user\": {\"name\": \"reader\", \"avatar\": \"\"}}]}");
        // The first comment's user has no avatar key and is skipped. The second user has one and
        // is stored, which gives one row.
        final Uri comments = NewsReaderContract.Content.buildCommentsDirUri("op-letters");
        final String[] projection = {"_id", "username", "body"};
        TestSupport.waitFor(() -> count(comments, projection) == 1);

        // A section answer with an item lacking its id leaves the section's stored rows as they were.
        final List<String> heard = heardSyncEvents();
        // A normal Local sync runs first, so the section holds its three rows to compare against.
        app.startService(sectionSync("Local", "local"));
        TestSupport.runStartedSyncs();
        TestSupport.waitFor(() -> heard.contains("local sync_complete"));
        String local = app.getTnConfigData().getContentSourceByTitle("Local").getHashCode();
        List<String> stored = ids(local);
        assertEquals(3, stored.size());
        // The extra argument is the token the handler broadcasts under, which lets the test wait
        // for "broken sync_complete".
        new BloxSectionHandler(app, local).parseAndApply("[{\"type\": \"article\", \"title\": \"No id\"}]", "broken");
        TestSupport.waitFor(() -> heard.contains("broken sync_complete"));
        // The list is the same as before: the failed parse neither cleared nor changed the stored
        // rows.
        assertEquals(stored, ids(local));
    }

    private List<String> ids(String sectionHash) {
        List<String> ids = new ArrayList<String>();
        Cursor rows = resolver.query(NewsReaderContract.Sections.buildContentDirUri(sectionHash),
                new String[]{"_id", "id"}, null, null, null);
        // Starting before the first row, moveToNext visits every row, and an empty section yields
        // an empty list.
        while (rows.moveToNext()) {
            ids.add(rows.getString(1));
        }
        rows.close();
        return ids;
    }

    private int count(Uri uri, String[] projection) {
        // This counts the rows the URI returns for the given projection and closes the cursor
        // before returning.
        Cursor rows = resolver.query(uri, projection, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }
}
