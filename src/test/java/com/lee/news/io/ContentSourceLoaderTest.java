/*
 * Checks that feed entries become the right model classes with the right fields. The default
 * section, fetched through ContentSourceService, must give six items, and the test checks its
 * article, link, video and gallery entries. The first quick search, fetched through
 * ContentSourceLoader.loadFeederUrl, must give business rows whose fields are mapped onto Article.
 */
package com.lee.news.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lee.news.NewsApplication;
import com.lee.news.TestSupport;
import com.lee.news.config.ContentSourceService;
import com.lee.news.config.TNConfig;
import com.lee.news.model.Article;
import com.lee.news.model.BaseContent;
import com.lee.news.model.BloxContent;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContentSourceLoaderTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void feedItemsBecomeTheirModelClassesWithTheirFields() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        TNConfig config = app.getTnConfigData();

        // The default section, loaded as ContentPagerActivity's editorial mode loads it.
        List<? extends BaseContent> news = ContentSourceService.getInstance()
                .getDataForContentSource(config.getDefaultContentSource()).getContent();
        assertEquals(6, news.size());

        // The check is on the exact class, not instanceof, so a subclass in the wrong place fails.
        assertEquals(Article.class, news.get(0).getClass());
        Article article = (Article) news.get(0);
        assertEquals("art-budget-vote", article.getId());
        assertEquals("Legislature passes state budget", article.getTitle());
        assertEquals("By Anna Reyes, Staff Writer", article.getByline());
        assertTrue(article.getBody().startsWith("<p>Lawmakers approved the state budget"));
        // getFirstArticleImageUrlWithVersion takes a version key, and "300" must resolve to the
        // first image's 300 URL.
        assertEquals("http://localhost:8089/images/capitol-300.png", article.getFirstArticleImageUrlWithVersion("300"));
        // Published 45 minutes before the server started; the suite may have run a while since.
        long age = System.currentTimeMillis() - article.getStartTime().getTime();
        // The bounds are 2,400,000 and 3,600,000 ms. With 45 minutes of age at server start, that
        // leaves 15 minutes for the suite to run and 5 minutes of slack below.
        assertTrue(age > 40 * 60 * 1000 && age < 60 * 60 * 1000);

        assertEquals(Link.class, news.get(2).getClass());
        assertEquals("http://localhost:8089/web/stats.html", ((Link) news.get(2)).getUrl());

        assertEquals(YouTubeVideo.class, news.get(3).getClass());
        YouTubeVideo video = (YouTubeVideo) news.get(3);
        assertEquals("M7lc1UVf-VE", video.getVideoID());
        assertEquals("Video: Governor's Condition of the State address", video.getTitle());

        assertEquals(ImageGallery.class, news.get(4).getClass());
        ImageGallery gallery = (ImageGallery) news.get(4);
        assertEquals(3, gallery.getImages().size());
        // The versions map is keyed by version name, and this reads the third image's "full"
        // entry.
        assertEquals("http://localhost:8089/images/fair-3-full.png",
                gallery.getImages().get(2).getVersions().get("full").getUrl());

        // A business quick search, loaded as BusinessFragment loads it.
        List<? extends BloxContent> places = ContentSourceLoader.getInstance()
                .loadFeederUrl(config.getQuickSearches().get(0).getUrl(app));
        // Business entries come back as Article. The address sits in the byline, and the latitude
        // is kept as a string, so it is compared as text.
        assertEquals(Article.class, places.get(0).getClass());
        Article business = (Article) places.get(0);
        assertEquals("Gino's Pizzeria", business.getTitle());
        assertEquals("Wood-fired pizza and pasta.", business.getBody());
        assertEquals("310 Court Ave", business.getByline());
        assertEquals("41.5849", business.getLatitude());
    }
}
