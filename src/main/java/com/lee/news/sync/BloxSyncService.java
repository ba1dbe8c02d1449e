/*
 * Turns each incoming intent into one or more requests on a shared Volley queue, and hands each
 * JSON response to a handler that writes it through the content provider. onHandleIntent reloads
 * the shared fields (context, hash-to-URL map, URL prefixes, queue, tracker, token) before it
 * dispatches on the last dot-separated part of the intent action. Requests complete
 * asynchronously, so the callbacks capture the values they need as final locals instead of reading
 * fields later. When a sync token is given, section and content-item syncs broadcast queued,
 * received and error events tagged with that token; comment and calendar syncs broadcast nothing.
 */
package com.lee.news.sync;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.collect.ImmutableMap;
import com.lee.analytics.AggregateTracker;
import com.lee.analytics.Tracker;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.LogUtils;
import com.lee.util.ResourceHelper;
import com.lee.util.StopWatch;

import static com.lee.util.LogUtils.LOGD;

public class BloxSyncService extends IntentService {

    // Sync Actions
    public static final String ACTION_SYNC_ALL = "com.iowapoliticsnow.news.action.SYNC_ALL";
    /**
     * The text after the last dot of each action must equal a BloxSyncAction name, because
     * getBloxSyncAction resolves the action from that segment alone.
     */
    public static final String ACTION_SYNC_SEARCH = "com.iowapoliticsnow.news.action.SYNC_SEARCH";
    public static final String ACTION_SYNC_SECTION = "com.iowapoliticsnow.news.action.SYNC_SECTION";
    public static final String ACTION_SYNC_CONTENT_ITEM = "com.iowapoliticsnow.news.action.SYNC_CONTENT_ITEM";
    public static final String ACTION_SYNC_CALENDAR_ITEM = "com.iowapoliticsnow.news.action.SYNC_CALENDAR_ITEM";
    public static final String ACTION_SYNC_CONTENT_ITEM_COMMENTS = "com.iowapoliticsnow.news.action.SYNC_CONTENT_ITEM_COMMENTS";
    public static final String ACTION_SYNC_CALENDAR_ITEM_COMMENTS = "com.iowapoliticsnow.news.action.SYNC_CALENDAR_ITEM_COMMENTS";
    /**
     * The action of the progress broadcasts sent by sendSyncBroadcast.
     */
    public static final String ACTION_SYNC_EVENT = "com.iowapoliticsnow.news.action.SYNC_EVENT";


    // Intent Extras
    public static final String EXTRA_MANUAL_SYNC = "com.iowapoliticsnow.news.extra.MANUAL_SYNC";
    /**
     * Optional; without it no progress broadcasts are sent for the request.
     */
    public static final String EXTRA_SYNC_TOKEN = "com.iowapoliticsnow.news.extra.SYNC_TOKEN";
    public static final String EXTRA_SEARCH_URL = "com.iowapoliticsnow.news.extra.SEARCH_URL";
    public static final String EXTRA_SEARCH_QUERY = "com.iowapoliticsnow.news.extra.SEARCH_QUERY";
    public static final String EXTRA_SECTION_HASH = "com.iowapoliticsnow.news.extra.SECTION_HASH";
    public static final String EXTRA_ITEM_ID = "com.iowapoliticsnow.news.extra.ITEM_ID";
    /**
     * Carries one of the MESSAGE_ values in a progress broadcast.
     */
    public static final String EXTRA_SYNC_EVENT = "com.iowapoliticsnow.news.extra.SYNC_EVENT";
    public static final String EXTRA_SYNC_ITEM_COMMENTS = "com.iowapoliticsnow.news.extra.SYNC_ITEM_COMMENTS";


    // Sync Messages
    public static final String MESSAGE_SYNC_QUEUED = "sync_queued";
    /**
     * QUEUED is sent once a request is added to the queue, RECEIVED just before a response is
     * parsed, and ERROR when Volley reports a failure.
     */
    public static final String MESSAGE_SYNC_RECEIVED = "sync_response";
    public static final String MESSAGE_SYNC_COMPLETE = "sync_complete";
    public static final String MESSAGE_SYNC_ERROR = "sync_error";

    private static final String TAG = LogUtils.makeLogTag("BloxSyncService");

    private Context mContext;
    private boolean manualSync;
    private String syncToken;
    private RequestQueue mQueue;
    private NewsApplication application;
    private Tracker tracker;
    /**
     * Maps a section hash to its feed URL; the first entry serves as the default section when no
     * known hash is given.
     */
    private ImmutableMap<String, String> sectionHashToUrl;
    /**
     * Content item URLs are this prefix plus the item id plus ".json?mode=" and a mode.
     */
    private String baseItemUrl;
    /**
     * Calendar event URLs are built the same way from this prefix.
     */
    private String baseCalItemUrl;


    /**
     * The platform creates the service through this no-argument constructor; the worker thread is
     * named after TAG.
     */
    public BloxSyncService() {
        super(TAG);
    }

    /**
     * Creates an IntentService.  Invoked by your subclass's constructor.
     *
     * @param name Used to name the worker thread, important only for debugging.
     */
    public BloxSyncService(String name) {
        super(name);
    }

    /**
     * Fields are refreshed on every intent. Each request's callbacks keep the token of the intent
     * that queued it, so a later intent cannot change the token an earlier request reports.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        LOGD(TAG, "intent received");

        // General
        mContext = this.getApplicationContext();
        application = (NewsApplication)this.getApplication();
        sectionHashToUrl = application.getHashToUrlMap();
        baseItemUrl = mContext.getResources().getString(R.string.feeder_prefix);
        baseCalItemUrl = mContext.getResources().getString(R.string.calendar_prefix);
        mQueue = RequestQueueManager.getInstance();
        tracker = AggregateTracker.getInstance();

        // Intent Extras
        manualSync = intent.getBooleanExtra(EXTRA_MANUAL_SYNC, false);
        // A null token leaves every sendSyncBroadcast call without effect.
        syncToken = intent.getStringExtra(EXTRA_SYNC_TOKEN);

        // Sync Actions
        switch (getBloxSyncAction(intent.getAction())) {
            case SYNC_ALL: {
                syncAll();
                break;
            }

            case SYNC_SEARCH: {
                String searchQuery = intent.getStringExtra(EXTRA_SEARCH_QUERY);
                String searchUrl = intent.getStringExtra(EXTRA_SEARCH_URL);
                // The search URL is taken from the intent as is rather than from the hash map, and
                // the results are filed under the key "search_" plus the query, so a query of
                // taxes is stored as section "search_taxes".
                syncSectionByUrl(searchUrl, "search_" + searchQuery);
                break;
            }

            case SYNC_SECTION: {
                String sectionHash = intent.getStringExtra(EXTRA_SECTION_HASH);
                syncSection(sectionHash);
                break;
            }

            case SYNC_CONTENT_ITEM: {
                String contentId = intent.getStringExtra(EXTRA_ITEM_ID);
                String sectionHash = intent.getStringExtra(EXTRA_SECTION_HASH);
                // A missing or empty id skips both the item request and its comments request.
                if (contentId != null && !contentId.isEmpty()) {
                    syncItemById(contentId, sectionHash);
                    // The comments request is queued only when the intent explicitly asks for it.
                    if (intent.getBooleanExtra(EXTRA_SYNC_ITEM_COMMENTS, false)) {
                        syncItemCommentsById(contentId);
                    }
                }
                break;
            }

            case SYNC_CALENDAR_ITEM: {
                final String contentId = intent.getStringExtra(EXTRA_ITEM_ID);
                if (contentId != null && !contentId.isEmpty()) {
                    // Calendar items carry no section hash or token, so they are stored without
                    // either.
                    syncCalItemById(contentId);
                    if (intent.getBooleanExtra(EXTRA_SYNC_ITEM_COMMENTS, false)) {
                        syncCalItemCommentsById(contentId);
                    }
                }
                break;
            }

            case SYNC_CONTENT_ITEM_COMMENTS: {
                String contentId = intent.getStringExtra(EXTRA_ITEM_ID);
                if (contentId != null && !contentId.isEmpty()) {
                    syncItemCommentsById(contentId);
                }
                break;
            }

            case SYNC_CALENDAR_ITEM_COMMENTS: {
                String contentId = intent.getStringExtra(EXTRA_ITEM_ID);
                if (contentId != null && !contentId.isEmpty()) {
                    syncCalItemCommentsById(contentId);
                }
                break;
            }

        }

    }

    /**
     * For an event id of 42 the URL is the calendar prefix followed by "42.json?mode=comments";
     * there is no error listener, so a failed request is only handled by Volley.
     */
    private void syncCalItemCommentsById(final String eventId) {
        String url = baseCalItemUrl + eventId + ".json?mode=comments";
        LOGD(TAG, "Syncing event comments for " + url);
        BloxSyncBaseRequest mRequest = new BloxSyncBaseRequest(url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String jsonStringResponse) {
                new BloxCommentsHandler(mContext, eventId).parseAndApply(jsonStringResponse);
            }
        });
        mQueue.add(mRequest);
    }

    /**
     * Fetches the event in production mode and stores it with BloxSingleItemHandler, without a
     * section or token.
     */
    private void syncCalItemById(final String eventId) {
        String url = baseCalItemUrl + eventId + ".json?mode=production";
        LOGD(TAG, "Syncing event item for " + url);
        BloxSyncBaseRequest mRequest = new BloxSyncBaseRequest(url, new Response
                .Listener<String>() {
            @Override
            public void onResponse(String jsonStringResponse) {
                new BloxSingleItemHandler(mContext).parseAndApply(jsonStringResponse);
            }
        });
        mQueue.add(mRequest);
    }

    /**
     * Both deletes pass no selection, so which rows are removed is decided by the provider behind
     * each prune URI. The counts are logged as stopwatch checkpoints and reported as two tracker
     * events, such as "Content:12" and "Events:3".
     */
    private void pruneContent() {
        // PRUNE DATA
        StopWatch watch = StopWatch.startEvent(TAG, "Prune Content");
        int contentRemoved = mContext.getContentResolver()
                .delete(NewsReaderContract.Content.PRUNE_CONTENT_URI, null, null);
        watch.checkPoint("Content - removed: " + contentRemoved);
        int eventsRemoved = mContext.getContentResolver()
                .delete(NewsReaderContract.Analytics.PRUNE_ANALYTICS_URI, null, null);
        watch.checkPoint("Analytics - removed: " + eventsRemoved);
        watch.stop();
        tracker.trackCustomEvent("Sync", "Prune", "Content:" + String.valueOf(contentRemoved));
        tracker.trackCustomEvent("Sync", "Prune", "Events:" + String.valueOf(eventsRemoved));
    }

    /**
     * Resolves a hash to a feed URL. A null or unknown hash falls back to the first key of the
     * map, which for an ImmutableMap is the first inserted entry.
     */
    private void syncSection(String sectionHash) {
        String url = null;

        if (sectionHash != null) {
            url = sectionHashToUrl.get(sectionHash);
        }

        // Fall back to the first section if no known hash was passed
        if (url == null) {
            // The hash is replaced along with the URL, so the fetched data is filed under the
            // section that was actually requested.
            sectionHash = sectionHashToUrl.keySet().asList().get(0);
            url = sectionHashToUrl.get(sectionHash);
        }

        if (url != null) {
            syncSectionByUrl(url, sectionHash);
        }
    }

    private void syncSectionByUrl(String url, final String sectionHash) {
        final String syncToken = this.syncToken;
        LOGD(TAG, "Syncing section: " + sectionHash + " - " + url);
        BloxSyncBaseRequest mRequest = new BloxSyncBaseRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStringResponse) {
                        // The received event goes out before parsing, so a listener may get it
                        // before the section data has been written.
                        sendSyncBroadcast(syncToken, MESSAGE_SYNC_RECEIVED);
                        new BloxSectionHandler(mContext, sectionHash).parseAndApply(jsonStringResponse, syncToken);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                sendSyncBroadcast(syncToken, MESSAGE_SYNC_ERROR);
            }
        }
        );

        mQueue.add(mRequest);
        sendSyncBroadcast(syncToken, MESSAGE_SYNC_QUEUED);
    }

    /**
     * Same request and broadcast pattern as syncSectionByUrl, but for one content item in
     * production mode; the stored item is tied to sectionHash, which may be null.
     */
    private void syncItemById(String contentId, final String sectionHash) {
        final String syncToken = this.syncToken;
        String url = baseItemUrl + contentId + ".json?mode=production";
        LOGD(TAG, "Syncing content for " + url);
        BloxSyncBaseRequest mRequest = new BloxSyncBaseRequest(
                url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String jsonStringResponse) {
                        sendSyncBroadcast(syncToken, MESSAGE_SYNC_RECEIVED);
                        new BloxSingleItemHandler(mContext, sectionHash)
                                .parseAndApply(jsonStringResponse, syncToken);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        sendSyncBroadcast(syncToken, MESSAGE_SYNC_ERROR);
                    }
                }
        );

        mQueue.add(mRequest);
        sendSyncBroadcast(syncToken, MESSAGE_SYNC_QUEUED);
    }

    /**
     * Comment syncs use only the item id and send no progress broadcasts.
     */
    private void syncItemCommentsById(final String contentId) {
        String url = baseItemUrl + contentId + ".json?mode=comments";
        LOGD(TAG, "Syncing comments for " + url);
        BloxSyncBaseRequest mRequest = new BloxSyncBaseRequest(url, new Response.Listener<String>() {
            @Override
            public void onResponse(String jsonStringResponse) {
                new BloxCommentsHandler(mContext, contentId).parseAndApply(jsonStringResponse);
            }
        });
        mQueue.add(mRequest);
    }

    /**
     * Runs in a fixed order: pruning, the default section, the calendar preload, one request for
     * each recently seen section that has a known URL, and then clearing the article cache.
     * sectionCount counts queued section requests, not finished ones, so the default feed plus two
     * recognised recent sections reports "Sections:3".
     */
    private void syncAll() {
        int sectionCount = 0;

        // PRUNE DATA
        LOGD(TAG, "Prune");
        pruneContent();

        LOGD(TAG, "Syncing");

        // Sync main news feed
        syncSection(null);
        // A null hash makes syncSection fall back to the first map entry, which serves as the main
        // feed.
        sectionCount++;

        // Preload calendar Data
        CalendarDataRequest.preload(application.getTnConfigData().getCalendarCategories());

        // Sync recently seen sections
        Cursor sectionsSeen = mContext.getContentResolver().query(
                NewsReaderContract.Analytics.RECENT_SECTIONS_URI,
                SectionsSeenRecentlyQuery.PROJECTION,
                null,
                null,
                null
        );
        // A null cursor skips the recent sections; only the default section is synced.
        if (sectionsSeen != null) {
            while(sectionsSeen.moveToNext()){
                // The hash is read from column index 1 of the projection. Hashes that no longer
                // appear in the map are skipped and are not counted.
                String hash = sectionsSeen.getString(SectionsSeenRecentlyQuery.MESSAGE);
                String url = sectionHashToUrl.get(hash);
                if (url != null) {
                    syncSectionByUrl(url, hash);
                    sectionCount++;
                }
            }
        }

        // Clear Article Cache
        ResourceHelper.deleteDirectory(application.getArticleCacheDir());

        tracker.trackCustomEvent("Sync", "SyncAll", "Sections:" + sectionCount);
        // The cursor is closed only after the whole loop and the tracking call have run.
        if (sectionsSeen != null) {
            sectionsSeen.close();
        }
    }

    /**
     * Sends an implicit broadcast with ACTION_SYNC_EVENT, the token and the event name, and only
     * when a token was supplied.
     */
    private void sendSyncBroadcast(String syncToken, String syncEvent) {
        if (syncToken != null) {
            Intent mSyncBroadcast = new Intent(BloxSyncService.ACTION_SYNC_EVENT);
            mSyncBroadcast.putExtra(EXTRA_SYNC_TOKEN, syncToken);
            mSyncBroadcast.putExtra(EXTRA_SYNC_EVENT, syncEvent);
            sendBroadcast(mSyncBroadcast);
        }
    }

    /**
     * Takes the segment after the last dot and resolves it with valueOf:
     * "com.iowapoliticsnow.news.action.SYNC_SECTION" becomes SYNC_SECTION. A null action gives
     * null, and a segment that matches no constant makes valueOf throw IllegalArgumentException.
     */
    private BloxSyncAction getBloxSyncAction (String intentAction) {
        BloxSyncAction action = null;
        if (intentAction != null ) {
            String[] actionNames = intentAction.split("\\.");
            action = BloxSyncAction.valueOf(actionNames[actionNames.length - 1]);
        }
        return action;
    }

    /**
     * Constant names must match the final segment of the ACTION_ strings exactly, including case.
     */
    enum BloxSyncAction {
        SYNC_ALL,
        SYNC_SEARCH,
        SYNC_SECTION,
        SYNC_CONTENT_ITEM,
        SYNC_CALENDAR_ITEM,
        SYNC_CALENDAR_ITEM_COMMENTS,
        SYNC_CONTENT_ITEM_COMMENTS,
        PRUNE_CONTENT
    }

    /**
     * Columns requested from the recent-sections URI; the "message" column holds a section hash.
     */
    private interface SectionsSeenRecentlyQuery {
        public static final String[] PROJECTION = {
                "_id",
                "message"
        };

        /**
         * Index of "message" in PROJECTION; it must change whenever the order of the array
         * changes.
         */
        int MESSAGE = 1;
    }

}
