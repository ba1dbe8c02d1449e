package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.support.v4.app.ListFragment;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.ui.BloxContentViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class ContentUriPagerActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /**
     * Opens an item of the launcher's synced news section the way a tap on its row does, and
     * waits for the pager to hold the section's items.
     */
    public static ContentUriPagerActivity openFromNewsList(String id) {
        EditorialActivity launcher = Robolectric.buildActivity(EditorialActivity.class).setup().get();
        TestSupport.runStartedSyncs();
        final ListFragment list = (ListFragment) launcher.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        TestSupport.waitFor(() -> list.getListAdapter() != null && list.getListAdapter().getCount() > 3);
        ListView listView = list.getListView();
        ListAdapter rows = listView.getAdapter();
        for (int i = 0; i < rows.getCount(); i++) {
            Object row = rows.getItem(i);
            if (row instanceof Cursor && id.equals(((Cursor) row).getString(((Cursor) row).getColumnIndex("id")))) {
                listView.performItemClick(rows.getView(i, null, listView), i, rows.getItemId(i));
            }
        }
        Intent intent;
        do {
            intent = shadowOf(launcher).getNextStartedActivity();
        } while (!ContentUriPagerActivity.class.getName().equals(intent.getComponent().getClassName()));
        ContentUriPagerActivity pager = Robolectric.buildActivity(ContentUriPagerActivity.class, intent).setup().get();
        final BloxContentViewPager vp = (BloxContentViewPager) pager.findViewById(R.id.pager);
        TestSupport.waitFor(() -> vp.getAdapter() != null && vp.getAdapter().getCount() > 0);
        return pager;
    }

    static String articleFile(ContentUriPagerActivity pager, String id) throws Exception {
        final File file = new File(((NewsApplication) pager.getApplication()).getArticleCacheDir(), id + ".html");
        TestSupport.waitFor(file::exists);
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    static boolean tracked(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GAv4-standin")) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void articlePageIsWrittenFromTheTemplateAndSwipesToTheNextItem() throws Exception {
        ContentUriPagerActivity pager = openFromNewsList("art-budget-vote");
        assertEquals("Latest", pager.getTitle().toString());

        String html = articleFile(pager, "art-budget-vote");
        assertTrue(html, html.contains("<h1>Legislature passes state budget</h1>"));
        assertTrue(html, html.contains("By Anna Reyes, Staff Writer"));
        assertTrue(html, html.contains("<p>Lawmakers approved the state budget late Thursday"));
        assertTrue(html, html.contains("src=\"http://localhost:8089/images/capitol-100.png\""));

        BloxContentViewPager vp = (BloxContentViewPager) pager.findViewById(R.id.pager);
        vp.setCurrentItem(vp.getCurrentItem() + 1);
        assertTrue(articleFile(pager, "art-school-board").contains("School board approves new start date"));
        // The swiped-to page is the one now shown: its page view reaches analytics.
        TestSupport.waitFor(() -> tracked("art-school-board.html"));
    }
}
