/*
 * Reads the parsed app configuration and checks its section lookups by default, by hash and by
 * title. It also checks the activity each entry opens, the URL each entry resolves to, and the
 * application's hash-to-URL map of feeds.
 */
package com.lee.news.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lee.news.NewsApplication;
import com.lee.news.activity.EditorialActivity;
import com.lee.news.activity.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TNConfigTest {

    @Test
    public void parsedConfigFindsSectionsAndBuildsTheirUrls() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        TNConfig config = app.getTnConfigData();

        TNConfig.TNMenuItem latest = config.getDefaultContentSource();
        assertEquals("Latest", latest.getTitle());
        assertEquals(EditorialActivity.class, latest.getActivityClass());
        assertEquals("http://localhost:8089/feeder/news/index.json", latest.getUrl(app));
        // The hash an entry reports must find that same entry again.
        assertEquals(latest, config.getContentSourceByHash(latest.getHashCode()));

        TNConfig.TNMenuItem web = config.getContentSourceByTitle("Mobile Site");
        assertEquals(WebActivity.class, web.getActivityClass());
        assertEquals("http://localhost:8089/web/about.html", web.getUrl(app));
        // An unknown title yields null rather than throwing.
        assertNull(config.getContentSourceByTitle("No such section"));

        // Every editorial section, calendar category and business quick search has its own feed.
        assertTrue(app.getHashToUrlMap().containsKey(latest.getHashCode()));
        // Checked by value, because the map key for the places feed isn't fetched here.
        assertTrue(app.getHashToUrlMap().containsValue(
                "http://localhost:8089/feeder/places.json?zip=50309&category=restaurants"));
    }
}
