/*
 * Drives the boot path from end to end. It first seeds an item that belongs to no section, a
 * recently chosen section, and an analytics event eight days old. It then cancels the alarm set at
 * first start, sends ACTION_BOOT_COMPLETED, and checks that a repeating half-day alarm now targets
 * BloxSyncService with ACTION_SYNC_ALL. Firing that alarm must resync the recent section and the
 * default one, delete the orphan item and the old section's rows, log one pruned event, and
 * preload the calendar so that a cached request already holds events.
 */
package com.lee.news.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.text.format.DateUtils;

import com.lee.analytics.AggregateTracker;
import com.lee.news.NewsApplication;
import com.lee.news.TestSupport;
import com.lee.news.config.CalendarCategory;
import com.lee.news.db.BloxDataRequest;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.model.CalendarEvent;
import com.lee.news.provider.NewsReaderContract;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BloxSyncBootReceiverTest {

    @BeforeClass
    public static void startServer() {
        TestSupport.server();
    }

    @Test
    public void bootSetsTheSyncAllAlarmWhichPrunesResyncsRecentSectionsAndPreloadsTheCalendar() throws Exception {
        final NewsApplication app = (NewsApplication) RuntimeEnvironment.getApplication();
        final ContentResolver resolver = app.getContentResolver();
        final String local = app.getTnConfigData().getContentSourceByTitle("Local").getHashCode();
        String opinion = app.getTnConfigData().getContentSourceByTitle("Opinion").getHashCode();
        String latest = app.getTnConfigData().getDefaultContentSource().getHashCode();

        // An item no section holds, a section picked in the side menu, and one picked long ago.
        shadowOf(app).clearStartedServices();
        // Syncing a single item stores a row outside any section, which is the orphan the sync-all
        // run must remove.
        app.startService(new Intent(app, BloxSyncService.class)
                .setAction(BloxSyncService.ACTION_SYNC_CONTENT_ITEM)
                .putExtra(BloxSyncService.EXTRA_ITEM_ID, "op-letters"));
        TestSupport.runStartedSyncs();
        TestSupport.waitFor(() -> count(resolver, NewsReaderContract.Content.buildContentUri("op-letters")) == 1);
        // Tracking a HashSelected event for Local records it as a recent section. The wait
        // confirms one row in the recent-sections view before going on.
        AggregateTracker.getInstance().trackInternalEvent("Navigation", "HashSelected", local);
        TestSupport.waitFor(() -> count(resolver, NewsReaderContract.Analytics.RECENT_SECTIONS_URI) == 1);
        ContentValues expired = new ContentValues();
        // This event is eight days older than now. The run is expected to prune it, and Opinion is
        // then not among the recent sections it keeps.
        expired.put("created_at", System.currentTimeMillis() - 8 * DateUtils.DAY_IN_MILLIS);
        expired.put("category", "Navigation");
        expired.put("event", "HashSelected");
        expired.put("message", opinion);
        resolver.insert(NewsReaderContract.Analytics.CONTENT_URI, expired);

        // An earlier test's preload stamps the start of today, which throttles this one before 6 a.m.
        ReflectionHelpers.setStaticField(CalendarDataRequest.class, "lastPreload", null);

        // The first start's alarm is cancelled, so only the boot can set one.
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // peekNextScheduledAlarm finds the first start's alarm here. Cancelling it means the alarm
        // read after the boot can only be the one the boot set.
        alarms.cancel(shadowOf(alarms).peekNextScheduledAlarm().operation);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Idling the main looper delivers the boot broadcast to its receiver before the alarm is
        // inspected.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).peekNextScheduledAlarm();
        // INTERVAL_HALF_DAY makes the sync-all repeat every twelve hours.
        assertEquals(AlarmManager.INTERVAL_HALF_DAY, alarm.interval);
        Intent sync = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(BloxSyncService.ACTION_SYNC_ALL, sync.getAction());
        assertEquals(BloxSyncService.class.getName(), sync.getComponent().getClassName());

        // Sending the PendingIntent starts the service as the alarm would, and runStartedSyncs
        // then runs it.
        alarm.operation.send();
        TestSupport.runStartedSyncs();
        // Local must reach its three items, and the same wait also needs one pruned event logged
        // and the calendar preload reported done.
        TestSupport.waitFor(() -> count(resolver, NewsReaderContract.Sections.buildContentDirUri(local)) == 3
                && logged("Flurry-standin", "Prune=Events:1")
                && logged("android-news", "preloading of events is done"));
        // Once the run is over, the orphan item and the expired section's rows must both be gone.
        assertEquals(0, count(resolver, NewsReaderContract.Content.buildContentUri("op-letters")));
        assertEquals(0, count(resolver, NewsReaderContract.Sections.buildContentDirUri(opinion)));
        // The default section is synced as well until it holds its six items, although no recent
        // event named it.
        TestSupport.waitFor(() -> count(resolver, NewsReaderContract.Sections.buildContentDirUri(latest)) == 6);

        List<String> events = new ArrayList<String>();
        // CACHED mode reads what the preload stored, so a known title in the result shows that the
        // preload wrote events.
        for (CalendarEvent event : new CalendarDataRequest(new CalendarCategory("Music", "calendar/music"))
                .request(BloxDataRequest.Mode.CACHED).getEvents()) {
            events.add(event.getTitle());
        }
        // The whole title list is the failure message, so a failure shows what was cached.
        assertTrue(events.toString(), events.contains("Jazz in the Park"));
    }

    private static int count(ContentResolver resolver, Uri uri) {
        // Only _id is projected because the row count is all the callers use, and the cursor is
        // closed before returning.
        Cursor rows = resolver.query(uri, new String[]{"_id"}, null, null, null);
        int count = rows.getCount();
        rows.close();
        return count;
    }

    private static boolean logged(String tag, String text) {
        // This returns true at the first message under the tag that contains the text anywhere in
        // it.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }
}
