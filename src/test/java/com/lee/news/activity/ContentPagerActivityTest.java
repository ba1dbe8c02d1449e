/*
 * Opens ContentPagerActivity in its editorial mode, given only a content source name and the
 * current item. It checks that the title is the source name, that the pager holds the source's six
 * items and that it opens on the item whose id matches.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.model.Article;
import com.lee.news.ui.BloxContentViewPager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContentPagerActivityTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Issue 10 item 5: the editorial mode reads its section through ContentSourceService. */
    @Test
    public void editorialModePagesThroughTheNamedSectionAtTheItem() {
        // Only the id is set; the pager has to find the item by that id among the section's items.
        Article current = new Article();
        current.setId("art-farm-economy");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContentPagerActivity.class)
                .putExtra("contentSourceName", "Latest")
                .putExtra("currentContentItem", current);
        ContentPagerActivity pager = Robolectric.buildActivity(ContentPagerActivity.class, intent).setup().get();

        assertEquals("Latest", pager.getTitle().toString());
        BloxContentViewPager vp = (BloxContentViewPager) pager.findViewById(R.id.pager);
        assertEquals(6, vp.getAdapter().getCount());
        // Index 5 of 6 is the last page, which is where the item with this id sits in the Latest
        // section as served.
        assertEquals(5, vp.getCurrentItem());
    }
}
