/*
 * Checks that articles written by ArticleFileMarshaller survive a round trip: the Article items of
 * the default section are saved, then read back by a new marshaller with their order, title and
 * image URL intact. One is then found and removed through an Article that carries only its id, and
 * the shorter list is saved and reloaded.
 */
package com.lee.news.io;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lee.news.NewsApplication;
import com.lee.news.TestSupport;
import com.lee.news.config.ContentSourceService;
import com.lee.news.model.Article;
import com.lee.news.model.BaseContent;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ArticleFileMarshallerTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void savedArticlesLoadBackAndAreFoundAndRemovedById() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        List<Article> saved = new ArrayList<Article>();
        for (BaseContent item : ContentSourceService.getInstance()
                .getDataForContentSource(app.getTnConfigData().getDefaultContentSource()).getContent()) {
            if (item instanceof Article) {
                saved.add((Article) item);
            }
        }
        // Each save and load uses a new marshaller, so what is read back comes from what was
        // written, not from state held in one instance.
        new ArticleFileMarshaller(app).save(saved);

        ArticleFileMarshaller marshaller = new ArticleFileMarshaller(app);
        List<Article> loaded = marshaller.load();
        assertEquals(3, loaded.size());
        assertEquals("Legislature passes state budget", loaded.get(0).getTitle());
        assertEquals("http://localhost:8089/images/capitol-300.png", loaded.get(0).getFirstArticleImageUrlWithVersion("300"));

        // The article page builds its item from the provider row; only the id is shared.
        Article onScreen = new Article();
        onScreen.setId("art-budget-vote");
        // These lines pass only while Article equality matches on the id alone. From three loaded,
        // one removed leaves the two counted at the end.
        assertTrue(loaded.contains(onScreen));
        loaded.remove(onScreen);
        marshaller.save(loaded);
        // The reloads use fresh marshallers, so they show the saved file after the removal.
        assertFalse(new ArticleFileMarshaller(app).load().contains(onScreen));
        assertEquals(2, new ArticleFileMarshaller(app).load().size());
    }
}
