/*
 * Robolectric tests of the search screen. They cover an article search whose single result opens
 * in a one-page pager, a places search on the second action-bar tab, and the rule that a result
 * row shows its elapsed time only for items from the last week. Each test gets a fresh activity
 * launched through the config's "Search" content source. The search helper types a term, taps the
 * button and polls until results show.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.model.Article;
import com.lee.news.model.BloxContent;
import com.lee.news.ui.BloxContentListAdapter;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private SearchActivity activity;
    private ListView list;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Before
    public void openSearch() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(SearchActivity.class,
                app.getTnConfigData().getContentSourceByTitle("Search").createLaunchIntent(app)).setup().get();
        list = (ListView) activity.findViewById(R.id.content_list);
    }

    @Test
    public void findsArticlesAndPlacesAndOpensAResult() {
        search("bicycle");
        assertEquals("City council funds new trail downtown", ((BloxContent) list.getAdapter().getItem(0)).getTitle());
        assertEquals(1, list.getAdapter().getCount());

        // A null view and id 0 are enough here, because the position alone decides which result
        // opens.
        list.performItemClick(null, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(ContentPagerActivity.class.getName(), opened.getComponent().getClassName());
        ContentPagerActivity pager = Robolectric.buildActivity(ContentPagerActivity.class, opened).setup().get();
        // The result opens alone, as one page in the pager.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());

        // The places tab searches the same text again, among the businesses of the zip code.
        ((EditText) activity.findViewById(R.id.search)).setText("pizza");
        // Selecting the places tab searches with the text already in the box, so the text is set
        // before the tab is chosen.
        activity.getSupportActionBar().selectTab(activity.getSupportActionBar().getTabAt(1));
        // Polls on the first title, because the list keeps the article results until the places
        // results replace them.
        TestSupport.waitFor(() -> "Gino's Pizzeria".equals(firstTitle()));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Issue 10 item 8: only items from the last week show how long ago they started. */
    @Test
    public void resultRowShowsTheTimeOnlyForAWeeksItems() {
        search("budget");
        BloxContentListAdapter rows = (BloxContentListAdapter) list.getAdapter();
        TextView recent = (TextView) rows.getView(0, null, list).findViewById(R.id.prologue);
        assertEquals(View.VISIBLE, recent.getVisibility());
        assertTrue(recent.getText().toString(), recent.getText().toString().endsWith("ago"));

        Article old = new Article();
        old.setTitle("Last year's budget");
        // Eight days back is one day past the week, so this row must hide its time.
        old.setStartTime(System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
        List<BloxContent> withOld = new ArrayList<>();
        withOld.add(old);
        // Replaces the adapter's content in place; the same adapter then builds the row for the
        // old item.
        rows.setContentList(withOld);
        assertEquals(View.GONE, rows.getView(0, null, list).findViewById(R.id.prologue).getVisibility());
    }

    private void search(String term) {
        ((EditText) activity.findViewById(R.id.search)).setText(term);
        activity.findViewById(R.id.search_button).performClick();
        // Waits for the list to be visible and to hold at least one row, so a term with no results
        // never satisfies this wait.
        TestSupport.waitFor(() -> list.getVisibility() == View.VISIBLE && list.getAdapter().getCount() > 0);
    }

    private String firstTitle() {
        // Returns null while the list is empty, so the poll can call it before results arrive
        // without reading a missing row.
        return list.getAdapter().getCount() > 0 ? ((BloxContent) list.getAdapter().getItem(0)).getTitle() : null;
    }
}
