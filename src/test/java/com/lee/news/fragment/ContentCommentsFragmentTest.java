package com.lee.news.fragment;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListAdapter;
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
        ContentUriPagerActivity pager = ContentUriPagerActivityTest.openFromNewsList("art-budget-vote");
        final BloxDisplayItemFragment page = ContentUriPagerActivityTest.shownPage(pager);
        TestSupport.waitFor(() -> page.getChildFragmentManager().findFragmentById(R.id.comment_list_fragment) != null);
        final ContentCommentsFragment comments = (ContentCommentsFragment) page.getChildFragmentManager()
                .findFragmentById(R.id.comment_list_fragment);

        // The drawer asked for the item's comments; once synced they are listed, newest first.
        TestSupport.runStartedSyncs();
        TestSupport.waitFor(() -> comments.getListAdapter().getCount() == 2);
        ListAdapter rows = comments.getListAdapter();
        View newest = rows.getView(0, null, comments.getListView());
        assertEquals("skeptic_in_ames", ((TextView) newest.findViewById(R.id.comment_user)).getText().toString());
        assertEquals("I'd like to see the line items before I cheer.",
                ((TextView) newest.findViewById(R.id.comment_body)).getText().toString());
        assertEquals("2 COMMENTS", ((TextView) page.getView().findViewById(R.id.comments_header_text_view)).getText().toString());
    }
}
