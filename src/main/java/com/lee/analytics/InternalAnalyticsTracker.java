/*
 * Records selected app activity as rows in the app's own analytics content provider. Articles,
 * sections, calendar events and lists, UI views, internal events and "Search" custom events are
 * stored. Every row has a creation time, a category, an event and a message. Other hit types are
 * accepted but dropped, so this tracker keeps a narrower record than the remote ones.
 */
package com.lee.analytics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.NewsApplication;
import com.lee.news.config.TNConfig;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.model.Article;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.Image;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;
import com.lee.news.provider.NewsReaderContract;
import com.lee.util.LogUtils;

import java.util.Date;

public class InternalAnalyticsTracker implements Tracker {

    private static final String TAG = LogUtils.makeLogTag("InternalAnalyticsTracker");

    /**
     * Tracking
     */

    @Override
    public void startSession(Context context) {

    }

    @Override
    public void endSession(Context context) {

    }

    @Override
    public void track(Article article) {
        String category = "article";
        // Articles are stored by id, with an empty message.
        storeEvent(category, article.getId(), "");
    }

    @Override
    public void track(Image image) {
        // ignoring
    }

    @Override
    public void track(ImageGallery imageGallery) {
        // ignoring
    }

    @Override
    public void track(YouTubeVideo youTubeVideo) {
        // ignoring
    }

    @Override
    public void track(Link link) {
        // ignoring
    }

    @Override
    public void track(TNConfig.TNMenuItem contentSource) {
        String category = "section";
        // Sections are stored under their title, since the menu item has no id in this path.
        storeEvent(category, contentSource.getTitle());
    }

    @Override
    public void track(CalendarEvent calendarEvent) {
        String category = "event";
        storeEvent(category, calendarEvent.getId());
    }

    @Override
    public void track(CalendarDataRequest calendarDataRequest) {
        // Same split as the Google tracker. A query term gives category "calSearch", otherwise the
        // tracker name is stored under "eventList".
        String term = calendarDataRequest.getQueryTerm();
        if (term != null) {
            this.storeEvent("calSearch", term);
        } else {
            term = calendarDataRequest.getTrackerName();
            this.storeEvent("eventList", term);
        }
    }

    @Override
    public void track(UIViewEvent uiViewEvent) {
        String category = "ui";
        // UI views store their URL equivalent as the event.
        storeEvent(category, uiViewEvent.getUrlEquivalent());
    }

    @Override
    public void trackError(String description, boolean isFatal) {

    }

    @Override
    public void trackPerformance(String benchmarkName, long milliseconds) {

    }

    @Override
    public void trackInteger(String category, String eventName, int number) {

    }

    @Override
    public void trackCustomEvent(String category, String eventName, String extraMessage) {
        // String.matches must match the whole string, so only a category exactly equal to "Search"
        // is stored. "Search Results" is not.
        String whiteList = "(Search)";

        if (category.matches(whiteList)) {
            storeEvent(category, eventName, extraMessage);
        }
    }

    @Override
    public void trackCustomEvent(String category, String eventName, String extraMessage, Trackable trackable) {
        // Same filter as the three-argument version. The Trackable is not stored.
        String whiteList = "(Search)";

        if (category.matches(whiteList)) {
            storeEvent(category, eventName, extraMessage);
        }
    }

    @Override
    public void trackInternalEvent(String category, String eventName, String extraMessage) {
        // Internal events are stored without filtering, whatever their category.
        storeEvent(category, eventName, extraMessage);
    }

    @Override
    public void trackAdError(String bannerType, String adUrl, String errorCodeString) {

    }

    @Override
    public void trackAdEvent(String bannerType, String adUrl, String eventName) {

    }

    /**
     * Fills in an empty message for events that have none.
     */
    private void storeEvent(String category, String event) {
        storeEvent(category, event, "");
    }

    private void storeEvent(String category, String event, String message) {
        ContentValues values = new ContentValues();
        // Milliseconds since the epoch at the moment of storing, not the moment of the original
        // call. The two can differ because the calls arrive through background tasks.
        Long now = new Date().getTime();
        values.put("created_at", now);
        values.put("category", category);
        values.put("event", event);
        values.put("message", message);
        Context context = NewsApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        // Runs on the calling thread. When called through the aggregate tracker, that is the
        // AsyncTask thread.
        cr.insert(NewsReaderContract.Analytics.CONTENT_URI, values);

        LogUtils.LOGD(TAG, "stored: " + values.toString());
    }
}
