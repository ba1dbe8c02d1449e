/*
 * Drives the business directory screen in Robolectric against the local feed server. Each test
 * opens the screen from its side-menu entry, clicks a quick-search button or runs a typed search,
 * then idles the main looper until the list adapter holds the expected titles. Quick-search
 * buttons are found by position in the featured table, two to a row, and list rows are read back
 * as BloxContent titles. The server is started once for the class, before any screen is built, so
 * the screen's feed requests have something to answer them.
 */
package com.lee.news.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.model.BloxContent;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BusinessActivityTest {

    private BusinessActivity activity;
    private ListView list;

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** Opens the directory as the side menu does; it starts on the "Offers" feed. */
    @Before
    public void openDirectory() {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(BusinessActivity.class,
                app.getTnConfigData().getContentSourceByTitle("Business Directory").createLaunchIntent(app))
                .setup().get();
        list = (ListView) activity.findViewById(R.id.content_list);
    }

    @Test
    public void showsOffersAndAQuickSearchButtonPerConfiguredSearch() {
        // The offers arrive through an asynchronous request, so this waits and does not assert at
        // once; the second offer is checked only after the first is present.
        TestSupport.waitFor(() -> titles(list.getAdapter()).contains("Two-for-one pizza at Gino's this week"));
        assertTrue(titles(list.getAdapter()).contains("$19.99 oil change at Capital City Auto Repair"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.featured).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        List<String> buttons = new ArrayList<>();
        TableLayout featured = (TableLayout) activity.findViewById(R.id.featured);
        for (int r = 0; r < featured.getChildCount(); r++) {
            TableRow row = (TableRow) featured.getChildAt(r);
            // Each row alternates an icon button with its label, so the loop steps by two and
            // reads the label just after each button; trim drops any whitespace around the label
            // text.
            for (int c = 0; c < row.getChildCount(); c += 2) {
                assertTrue(row.getChildAt(c) instanceof ImageButton);
                buttons.add(((TextView) row.getChildAt(c + 1)).getText().toString().trim());
            }
        }
        // Six buttons in this order, three rows of two, which is what quickSearchButton's indexes
        // 0 to 5 rely on.
        assertEquals(Arrays.asList("Dining", "Auto", "Nightlife", "Home Services", "Health",
                "Deal of the Day"), buttons);
    }

    @Test
    public void quickSearchListsTheCategorysBusinessesInTheZipCode() {
        // Index 0 is the "Dining" button in the order asserted above.
        quickSearchButton(0).performClick();
        TestSupport.waitFor(() -> titles(list.getAdapter()).contains("Gino's Pizzeria"));
        List<String> found = titles(list.getAdapter());
        assertTrue(found.contains("Court Avenue Grill"));
        // The test's name ties this search to one zip code, and this diner must be left out of the
        // results.
        assertFalse(found.contains("Beaverdale Diner"));
        assertEquals("Dining", ((TextView) activity.findViewById(R.id.search_banner)).getText().toString());
        // Once search results are listed, the featured quick-search table is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.featured).getVisibility());
    }

    @Test
    public void typedSearchListsMatchingPlaces() {
        ((EditText) activity.findViewById(R.id.search)).setText("plumbing");
        activity.findViewById(R.id.search_button).performClick();
        TestSupport.waitFor(() -> titles(list.getAdapter()).contains("Hawkeye Plumbing"));
        // Exactly one row, so the typed term must not match any other place.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void webQuickSearchLoadsItsPageInTheOffersView() {
        // Index 5 is "Deal of the Day", the web quick search whose page loads from the local
        // server on port 8089.
        quickSearchButton(5).performClick();
        WebView offers = (WebView) activity.findViewById(R.id.offers_web);
        assertEquals("http://localhost:8089/web/deals.html", shadowOf(offers).getLastLoadedUrl());

        // Robolectric does not finish page loads by itself, so the test calls the client's
        // onPageFinished by hand; only after that is the web view expected to replace the list.
        shadowOf(offers).getWebViewClient().onPageFinished(offers, "http://localhost:8089/web/deals.html");
        assertEquals(View.VISIBLE, offers.getVisibility());
        assertEquals(View.GONE, list.getVisibility());
    }

    private View quickSearchButton(int index) {
        TableLayout featured = (TableLayout) activity.findViewById(R.id.featured);
        // Maps a button index to its cell: the row is index / 2, and the child is (index % 2) * 2
        // because each button is followed by its label. Index 5 gives row 2, child 2.
        return ((TableRow) featured.getChildAt(index / 2)).getChildAt((index % 2) * 2);
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Every adapter item is cast to BloxContent, so an adapter that holds any other item
            // type fails here with a ClassCastException.
            titles.add(((BloxContent) adapter.getItem(i)).getTitle());
        }
        return titles;
    }
}
