/*
 * Launches the web screen for two menu entries. For each it checks the title, the URL its web view
 * loaded, and a log line that contains that URL under the analytics tag.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class WebActivityTest {

    @Test
    public void bothWebTypesLoadTheirUrlAndTrackThePage() {
        assertLoads("Mobile Site", "http://localhost:8089/web/about.html");
        assertLoads("Contact Us", "http://localhost:8089/web/contact.html");
    }

    private void assertLoads(String section, String url) {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        WebActivity activity = Robolectric.buildActivity(WebActivity.class,
                app.getTnConfigData().getContentSourceByTitle(section).createLaunchIntent(app)).setup().get();
        assertEquals(section, activity.getTitle().toString());
        assertEquals(url, shadowOf((WebView) activity.findViewById(R.id.linkWebView)).getLastLoadedUrl());
        // The log entry may be written after setup returns, so the test polls ShadowLog until a
        // message under that tag mentions the URL.
        TestSupport.waitFor(() -> ShadowLog.getLogsForTag("GAv4-standin").stream()
                .anyMatch(log -> log.msg.contains(url)));
    }
}
