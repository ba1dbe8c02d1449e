/*
 * Drives the statistics screen under Robolectric through a two-level drill-down to a web page and
 * back out again. The activity is launched from the intent that the configured "Statistics" menu
 * entry builds. Its list and web view are looked up once and reused. Each step is checked against
 * the list's rows, the web view's last loaded URL and the visibility of the two views. The helpers
 * back and rows turn a hardware back press and an adapter's contents into single calls.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lee.news.NewsApplication;
import com.lee.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatisticsActivityTest {

    @Test
    public void drillsDownToAPageAndBackUpAgain() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        StatisticsActivity activity = Robolectric.buildActivity(StatisticsActivity.class,
                app.getTnConfigData().getContentSourceByTitle("Statistics").createLaunchIntent(app)).setup().get();
        ListView list = (ListView) activity.findViewById(R.id.statList);
        WebView web = (WebView) activity.findViewById(R.id.statWebView);
        assertEquals(Arrays.asList("Elections", "State Budget"), rows(list.getAdapter()));

        // Position 1 taps the second row. The first tap picks "State Budget", which swaps in its
        // child rows. The second tap picks "Spending", which opens a page.
        list.performItemClick(null, 1, 0);
        assertEquals(Arrays.asList("Revenue", "Spending"), rows(list.getAdapter()));

        list.performItemClick(null, 1, 0);
        assertEquals("http://localhost:8089/web/stats-spending.html", shadowOf(web).getLastLoadedUrl());
        assertEquals(View.GONE, list.getVisibility());
        // Robolectric's WebView never finishes a load on its own, so the test calls the client's
        // onPageFinished with the last URL before checking that the web view is shown.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertEquals(View.VISIBLE, web.getVisibility());

        // Back leaves the page, then climbs to the root, then closes the screen.
        back(activity);
        assertEquals(View.VISIBLE, list.getVisibility());
        assertEquals(View.GONE, web.getVisibility());
        assertEquals(Arrays.asList("Revenue", "Spending"), rows(list.getAdapter()));
        back(activity);
        assertEquals(Arrays.asList("Elections", "State Budget"), rows(list.getAdapter()));
        back(activity);
        assertTrue(activity.isFinishing());
    }

    private static void back(StatisticsActivity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    /**
     * Collects every adapter item in order, cast to String. An item of any other type makes the
     * cast throw.
     */
    private static List<String> rows(ListAdapter adapter) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }
}
