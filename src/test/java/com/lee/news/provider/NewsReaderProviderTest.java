/*
 * Exercises the news content provider through a ContentResolver. One test checks that an unknown
 * URI is refused both by a plain query and inside applyBatch, and that the valid insert placed
 * before it in the batch leaves no row. The other applies the Local feed through
 * BloxSectionHandler and adds a comment to one item. It then resends the feed with one item's
 * revision raised and another item retitled at the same revision, and expects only the raised
 * revision to change while the comment survives. The title helper reads one stored column for an
 * item id.
 */
package com.lee.news.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.common.collect.Lists;
import com.lee.news.NewsApplication;
import com.lee.news.TestSupport;
import com.lee.news.io.HttpClientHelper;
import com.lee.news.sync.BloxSectionHandler;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NewsReaderProviderTest {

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

    @Test
    public void unknownUriIsRefusedAndItsBatchLeavesNothingBehind() throws Exception {
        // This path sits under the base URI but matches no provider route.
        Uri unknown = NewsReaderContract.BASE_CONTENT_URI.buildUpon().appendPath("nothing").build();
        try {
            resolver.query(unknown, null, null, null, null);
            fail("query of an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }

        try {
            // The first operation is a complete, valid insert and the second targets the unknown
            // URI, so the batch fails after the insert has been attempted.
            resolver.applyBatch(NewsReaderContract.CONTENT_AUTHORITY, Lists.newArrayList(
                    ContentProviderOperation.newInsert(NewsReaderContract.Content.CONTENT_URI)
                            .withValue("created_at", 1).withValue("id", "half-batch")
                            .withValue("type", "article").withValue("starttime", 1)
                            .withValue("title", "Half a batch").withValue("url", "http://x").build(),
                    ContentProviderOperation.newInsert(unknown).build()));
            fail("batch with an unknown uri");
        } catch (UnsupportedOperationException expected) {
        }
        // An empty title means no row exists for that id, so the insert did not outlast the failed
        // batch.
        assertEquals(0, title("half-batch").length());
    }

    @Test
    public void itemResentWithNewRevisionIsUpdatedAndKeepsItsChildren() throws Exception {
        // The Local hash both looks up the feed URL in the app's hash-to-URL map and names the
        // section the handler stores into.
        String local = app.getTnConfigData().getContentSourceByTitle("Local").getHashCode();
        String feed = new HttpClientHelper().get(app.getHashToUrlMap().get(local));
        new BloxSectionHandler(app, local).parseAndApply(feed);
        // art-bike-trail is the last item in the Local feed, so its row shows that the first apply
        // has run to the end.
        TestSupport.waitFor(() -> title("art-bike-trail").length() > 0);
        ContentValues comment = new ContentValues();
        comment.put("created_at", 1);
        comment.put("content_uuid", "art-budget-vote");
        comment.put("username", "reader");
        comment.put("timestamp", 1700000000);
        comment.put("body", "Kept across revisions.");
        // The comment is tied by content_uuid to the item whose revision is raised below, so it
        // shows whether an update drops the item's children.
        resolver.insert(NewsReaderContract.Comments.CONTENT_URI, comment);

        JSONArray resent = new JSONArray(feed);
        // Entry 0 gets revision 2 and a new title. Entry 1 keeps its revision but gets a new
        // title, which the later assertion expects to be ignored.
        resent.getJSONObject(0).put("revision", 2).put("title", "Governor signs state budget");
        resent.getJSONObject(1).put("title", "Same revision, not taken");
        new BloxSectionHandler(app, local).parseAndApply(resent.toString());
        // The batch yields to these reads before its last link, so wait for all three links.
        final Uri localRows = NewsReaderContract.Sections.buildContentDirUri(local);
        TestSupport.waitFor(() -> {
            Cursor links = resolver.query(localRows, new String[]{"_id"}, null, null, null);
            boolean landed = links.getCount() == 3 && title("art-budget-vote").equals("Governor signs state budget");
            links.close();
            return landed;
        });

        assertEquals("School board approves new start date", title("art-school-board"));
        // Rows come back in feed order, so the first row is the updated item, and its preview_300
        // column must still hold the image URL.
        Cursor rows = resolver.query(localRows, new String[]{"_id", "id", "preview_300"}, null, null, null);
        rows.moveToFirst();
        assertEquals("art-budget-vote", rows.getString(1));
        assertEquals("http://localhost:8089/images/capitol-300.png", rows.getString(2));
        rows.close();
        Cursor comments = resolver.query(NewsReaderContract.Content.buildCommentsDirUri("art-budget-vote"),
                new String[]{"_id", "body"}, null, null, null);
        // Exactly one comment means the update neither removed it nor duplicated it.
        assertEquals(1, comments.getCount());
        comments.close();
    }

    /** The stored title of an item, or "" when it is not stored. */
    private String title(String id) {
        // This queries the single-item URI; an empty cursor means the id is not stored.
        Cursor row = resolver.query(NewsReaderContract.Content.buildContentUri(id),
                new String[]{"_id", "title"}, null, null, null);
        String title = row.moveToFirst() ? row.getString(1) : "";
        row.close();
        return title;
    }
}
