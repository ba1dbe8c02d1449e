/*
 * Checks that an article page's comment drawer lists the item's synced comments, newest first, and
 * that the page header counts them. The pager is opened on one article through
 * ContentUriPagerActivityTest. drawer finds the comments fragment in the shown page's child
 * fragment manager.
 */
package com.lee.news.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.activity.ContentUriPagerActivity;
import com.lee.news.activity.ContentUriPagerActivityTest;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentCommentsFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void articleDrawerListsTheItemsSyncedComments() {
        final ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("art-budget-vote");

        // The drawer asked for the item's comments; once synced they are listed, newest first. A
        // section sync landing meanwhile rebuilds the pages, so the shown page is looked up anew.
        TestSupport.waitFor(() -> {
            TestSupport.runStartedSyncs();
            ContentCommentsFragment comments = drawer(ContentUriPagerActivityTest.shownPage(pager));
            // All three checks are needed, because the drawer may not exist yet, its adapter may
            // be unset, and the count reaches 2 only after the comment sync runs.
            return comments != null && comments.getListAdapter() != null && comments.getListAdapter().getCount() == 2;
        });
        BloxDisplayItemFragment page = ContentUriPagerActivityTest.shownPage(pager);
        ContentCommentsFragment comments = drawer(page);
        // Row 0 is built directly from the adapter, so this check doesn't depend on the list
        // having laid out.
        View newest = comments.getListAdapter().getView(0, null, comments.getListView());
        assertEquals("skeptic_in_ames", ((TextView) newest.findViewById(R.id.comment_user)).getText().toString());
        assertEquals("I'd like to see the line items before I cheer.",
                ((TextView) newest.findViewById(R.id.comment_body)).getText().toString());
        assertEquals("2 COMMENTS", ((TextView) page.getView().findViewById(R.id.comments_header_text_view)).getText().toString());
    }

    private static ContentCommentsFragment drawer(BloxDisplayItemFragment page) {
        return (ContentCommentsFragment) page.getChildFragmentManager().findFragmentById(R.id.comment_list_fragment);
    }
}
