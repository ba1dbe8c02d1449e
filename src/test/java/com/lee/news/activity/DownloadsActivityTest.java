/*
 * Robolectric test of the saved-articles list. An article is starred from the article pager, then
 * found in the downloads list, opened on its own in a one-page pager, and deleted through the
 * long-press dialog. Helpers from ContentUriPagerActivityTest drive the article page, and the
 * TestSupport test server is started once for the class.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.io.ArticleFileMarshaller;
import com.lee.news.model.Article;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Returns the adapter position of the first row whose item is an Article, skipping rows of any
     * other type, or -1 when no such row exists.
     */
    private static int articleRow(ListAdapter rows) {
        for (int i = 0; i < rows.getCount(); i++) {
            if (rows.getItem(i) instanceof Article) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void savedArticleIsListedOpensAloneAndIsRemovedWithALongPress() throws Exception {
        // Opens the article and fetches its page file through the helpers, then calls the page
        // script's star handler, which is what puts it in the downloads list.
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("art-budget-vote");
        ContentUriPagerActivityTest.articleFile(pager, "art-budget-vote");
        ContentUriPagerActivityTest.callPageScript(pager, "onStarClick");

        // The downloads screen is built only after the star, so its list is filled with the saved
        // article.
        DownloadsActivity downloads = Robolectric.buildActivity(DownloadsActivity.class).setup().get();
        ListView list = ((ListFragment) downloads.getSupportFragmentManager().findFragmentById(R.id.fragment_container))
                .getListView();
        ListAdapter rows = list.getAdapter();
        // The row stays -1 if nothing was saved, so the title check below also checks the save.
        int row = articleRow(rows);
        assertEquals("Legislature passes state budget", ((Article) rows.getItem(row)).getTitle());

        // The tap's started intent is captured by the shadow instead of being launched, so the
        // next activity is built by hand from it.
        list.performItemClick(rows.getView(row, null, list), row, rows.getItemId(row));
        Intent opened = shadowOf(downloads).getNextStartedActivity();
        ContentPagerActivity single = Robolectric.buildActivity(ContentPagerActivity.class, opened).setup().get();
        // One page only: a saved article opens alone, not among other articles.
        assertEquals(1, ((ViewPager) single.findViewById(R.id.pager)).getAdapter().getCount());
        WebView page = (WebView) ContentUriPagerActivityTest.shownPage(single).getView().findViewById(R.id.item_webview_body);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/art-budget-vote.html"));

        // getChildAt takes a child index, not an adapter position, so the row is shifted by the
        // first visible position.
        list.getChildAt(row - list.getFirstVisiblePosition()).performLongClick();
        // Item 0 of the long-press dialog is the one that deletes the saved article.
        shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(0);
        // The stored files are reloaded from disk to confirm the delete reached storage.
        assertEquals(0, new ArticleFileMarshaller(downloads).load().size());
        // The same adapter is searched again, so the list itself must have dropped the row.
        assertEquals(-1, articleRow(rows));
    }
}
