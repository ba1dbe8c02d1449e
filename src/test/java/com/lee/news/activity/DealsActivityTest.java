/*
 * Checks that launching the activity through the config's "Deals" content source loads that
 * source's page into the link web view.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lee.news.NewsApplication;
import com.lee.news.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DealsActivityTest {

    @Test
    public void dealsEntryShowsItsPage() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        // The launch intent comes from the app's config data, not a hand-built intent, so the test
        // depends on a content source titled exactly "Deals" being in that config.
        DealsActivity activity = Robolectric.buildActivity(DealsActivity.class,
                app.getTnConfigData().getContentSourceByTitle("Deals").createLaunchIntent(app)).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.linkWebView);
        // Only the last URL the shadow web view was asked to load is compared; no page is
        // rendered.
        assertEquals("http://localhost:8089/web/deals.html", shadowOf(web).getLastLoadedUrl());
    }
}
