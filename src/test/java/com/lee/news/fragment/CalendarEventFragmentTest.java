/*
 * Checks the calendar event page: its HTML body, the add-to-calendar and contact menu actions, and
 * an event that the sync service has written into the content provider. Pages are reached in two
 * ways. openEventFromHappeningNow launches the events list from its menu entry, taps the row with
 * the given title and replays the pager intent the list started. The sync test instead opens the
 * pager directly on the synced section. shownPage, pageText and tapMenuItem then find the visible
 * resumed page, read the file its web view loaded and drive the options menu.
 */
package com.lee.news.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.CalendarContract;
import android.database.Cursor;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.view.menu.MenuBuilder;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ListView;

import com.lee.news.R;
import com.lee.news.TestSupport;
import com.lee.news.activity.CalendarEventListActivity;
import com.lee.news.activity.ContentPagerActivity;
import com.lee.news.activity.ContentUriPagerActivity;
import com.lee.news.config.TNConfig;
import com.lee.news.NewsApplication;
import com.lee.news.model.CalendarEvent;
import com.lee.news.provider.NewsReaderContract;
import com.lee.news.sync.BloxSyncService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class CalendarEventFragmentTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    /** The shown page of an event pager, opened by tapping the event's row in Happening Now. */
    private static CalendarEventFragment openEventFromHappeningNow(String title) {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        TNConfig.TNMenuItem entry = app.getTnConfigData().getContentSourceByTitle("Happening Now");
        CalendarEventListActivity list = Robolectric.buildActivity(CalendarEventListActivity.class,
                entry.createLaunchIntent(app)).setup().get();
        final ListView rows = (ListView) list.findViewById(R.id.editorial_content_listview);
        // The list loads asynchronously. The row choice below assumes exactly two events, so the
        // wait pins the count at 2.
        TestSupport.waitFor(() -> rows.getAdapter().getCount() == 2);
        // With two rows, any title other than row 0's is taken to be row 1; for example, a title
        // not in the list also opens row 1.
        int position = title.equals(((CalendarEvent) rows.getAdapter().getItem(0)).getTitle()) ? 0 : 1;
        shadowOf(rows).performItemClick(position);

        // Robolectric records started activities rather than launching them, so the pager is built
        // by hand from the captured intent.
        Intent pagerIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(ContentPagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        ContentPagerActivity pager = Robolectric.buildActivity(ContentPagerActivity.class, pagerIntent)
                .setup().get();
        TestSupport.waitFor(() -> shownPage(pager) != null);
        return shownPage(pager);
    }

    private static CalendarEventFragment shownPage(FragmentActivity pager) {
        for (Fragment f : pager.getSupportFragmentManager().getFragments()) {
            // The page must be resumed as well as user-visible, so a page still being set up, or
            // an offscreen neighbour, is not returned. Null means nothing is shown yet, and the
            // callers poll for that.
            if (f instanceof CalendarEventFragment && f.getUserVisibleHint() && f.isResumed()) {
                return (CalendarEventFragment) f;
            }
        }
        return null;
    }

    /** The HTML the page's web view loaded. */
    private static String pageText(CalendarEventFragment page) throws Exception {
        WebView body = (WebView) page.getView().findViewById(R.id.item_webview_body);
        String url = shadowOf(body).getLastLoadedUrl();
        return new String(Files.readAllBytes(Paths.get(url.substring("file://".length()))), StandardCharsets.UTF_8);
    }

    /** Builds the options menu as the activity does, then taps the item. */
    private static void tapMenuItem(CalendarEventFragment page, int id) {
        MenuBuilder menu = new MenuBuilder(page.getActivity());
        // onCreatePanelMenu fills the menu as the framework would, fragment items included, so the
        // page's own items exist for performIdentifierAction.
        page.getActivity().onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        menu.performIdentifierAction(id, 0);
        // The item's handler may post its work, so idling runs it before the started activity is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addToCalendarSendsTheEventsTitleTimesPlaceAndDescription() throws Exception {
        CalendarEventFragment page = openEventFromHappeningNow("Jazz in the Park");
        assertTrue(pageText(page).contains("<h1>Jazz in the Park</h1>"));
        assertTrue(pageText(page).contains("Local jazz combos play on the lawn."));
        tapMenuItem(page, R.id.menu_event);

        Intent insert = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        assertEquals("vnd.android.cursor.item/event", insert.getType());
        assertEquals("Jazz in the Park", insert.getStringExtra("title"));
        // The zip comes back from the events database.
        assertEquals("1200 Grand Ave, Des Moines, IA, 50309 (Western Gateway Park)",
                insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals("Local jazz combos play on the lawn. Bring a blanket.", insert.getStringExtra("description"));
        long begin = insert.getLongExtra("beginTime", 0);
        // The listed event has already begun, so only its ordering relative to now is checked.
        assertTrue(begin < System.currentTimeMillis());
        // There are three hours, 10,800,000 ms, between begin and end.
        assertEquals(3 * 3600 * 1000L, insert.getLongExtra("endTime", 0) - begin);
    }

    @Test
    public void contactDialogOffersCallAndEmail() {
        CalendarEventFragment page = openEventFromHappeningNow("Relays Qualifier Meet");
        tapMenuItem(page, R.id.menu_contact);

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Coach Lee\nPhone: 515-555-0104\nEmail: coach@relays.example",
                shadowOf(dialog).getMessage().toString());

        // The negative button is the call action, and the neutral button is the email action.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(page.getActivity()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:515-555-0104", call.getDataString());

        dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent chooser = shadowOf(page.getActivity()).getNextStartedActivity();
        // The email goes through a chooser, so the real intent is the chooser's EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // getSchemeSpecificPart drops the URI's scheme, leaving only the address.
        assertEquals("coach@relays.example", email.getData().getSchemeSpecificPart());
        assertEquals("Relays Qualifier Meet", email.getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void anEventSyncedIntoTheProviderKeepsItsDescriptionStateAndZip() throws Exception {
        NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        String music = app.getTnConfigData().getCalendarCategories().get(0).getHashCode();
        app.startService(new Intent(app, BloxSyncService.class).setAction(BloxSyncService.ACTION_SYNC_SECTION)
                .putExtra(BloxSyncService.EXTRA_SECTION_HASH, music));
        // Under Robolectric, startService only records the intent, so nothing syncs until the test
        // runs it.
        TestSupport.runStartedSyncs();
        final Uri section = NewsReaderContract.Sections.buildContentDirUri(music);
        TestSupport.waitFor(() -> {
            // The cursor is closed by hand on each poll. The section is expected to hold exactly
            // three events once the sync lands.
            Cursor rows = app.getContentResolver().query(section, null, null, null, null);
            boolean synced = rows.getCount() == 3;
            rows.close();
            return synced;
        });

        Intent open = new Intent(app, ContentUriPagerActivity.class)
                .putExtra("sectionUri", section.toString()).putExtra("currentItemId", "ev-jazz-park");
        ContentUriPagerActivity pager = Robolectric.buildActivity(ContentUriPagerActivity.class, open).setup().get();
        TestSupport.waitFor(() -> shownPage(pager) != null);
        CalendarEventFragment page = shownPage(pager);
        // The description, not the schedule, is the page's body.
        assertTrue(pageText(page).contains("Local jazz combos play on the lawn."));

        // Here the location comes from the synced provider row rather than the list's data, so the
        // zip must survive the sync into the provider.
        tapMenuItem(page, R.id.menu_event);
        Intent insert = shadowOf(pager).getNextStartedActivity();
        assertEquals("1200 Grand Ave, Des Moines, IA, 50309 (Western Gateway Park)",
                insert.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
    }
}
