/*
 * Reports app activity to Flurry. Content views are logged as "Page View" events that carry a URL
 * or ID parameter and a type tag, followed by a page-view count. Generic events become a Flurry
 * event named after the category, holding a single parameter. Performance and integer calls are
 * turned into text and sent through the same custom-event path. A session has to be opened with
 * the key read from resources before the events belong to it.
 */
package com.lee.analytics;

import android.content.Context;

import com.flurry.android.FlurryAgent;
import com.lee.analytics.events.UIViewEvent;
import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.config.TNConfig;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.model.Article;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.Image;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;
import com.lee.util.DateHelper;

import java.util.HashMap;
import java.util.Map;

public class FlurryTracker implements Tracker {

    private String flurryKey;

    /**
     * Reads the API key from the given string resource through the application context. Resources
     * are resolved at construction time, so that context must already be available.
     */
    public FlurryTracker(int confFlurryKeyRes) {
        Context context = NewsApplication.getContext();
        flurryKey = context.getString(confFlurryKeyRes);
        // Turns off Flurry's own crash capture, so uncaught exceptions are not reported through
        // this tracker.
        FlurryAgent.setCaptureUncaughtExceptions(false);
    }

    public FlurryTracker() {
        Context context = NewsApplication.getContext();
        flurryKey = context.getString(R.string.conf_flurry_key);
        FlurryAgent.setCaptureUncaughtExceptions(false);
    }

    /**
     * Tracking
     */

    @Override
    public void startSession(Context context) {
        // The key loaded in the constructor ties the session to the right Flurry project.
        FlurryAgent.onStartSession(context, flurryKey);
    }

    @Override
    public void endSession(Context context) {
        FlurryAgent.onEndSession(context);
    }

    @Override
    public void track(Article article) {
        // Articles are identified by URL. onPageView afterwards adds to Flurry's page-view count
        // in addition to the named event.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("URL", article.getUrl());
        parameters.put("type", "article");
        FlurryAgent.logEvent("Page View", parameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(Image image) {
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        // Images have no URL in this path, so they are keyed by "ID" instead of "URL".
        pageViewParameters.put("ID", image.getId());
        pageViewParameters.put("type", "image");
        FlurryAgent.logEvent("Page View", pageViewParameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(ImageGallery imageGallery) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("URL", imageGallery.getUrl());
        parameters.put("type", "collection");
        FlurryAgent.logEvent("Page View", parameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(YouTubeVideo youTubeVideo) {
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        pageViewParameters.put("ID", youTubeVideo.getId());
        pageViewParameters.put("type", "image");
        FlurryAgent.logEvent("Page View", pageViewParameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(Link link) {
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        pageViewParameters.put("URL", link.getUrl());
        pageViewParameters.put("type", "link");
        FlurryAgent.logEvent("Page View", pageViewParameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(TNConfig.TNMenuItem contentSource) {
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        // Sections have no real URL, so a path is built from the title. For example, a menu item
        // titled "Sports" logs URL "/Categories/Viewed/Sports".
        pageViewParameters.put("URL", "/Categories/Viewed/" + contentSource.getTitle());
        pageViewParameters.put("type", "collection");
        FlurryAgent.logEvent("Page View", pageViewParameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(CalendarEvent calendarEvent) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("URL", calendarEvent.getUrl());
        parameters.put("type", "event");
        FlurryAgent.logEvent("Page View", parameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(CalendarDataRequest calendarDataRequest) {
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        // Calendar lists use the same path as sections, built from the tracker name rather than
        // the query term.
        pageViewParameters.put("URL", "/Categories/Viewed/" + calendarDataRequest.getTrackerName());
        pageViewParameters.put("type", "collection");
        FlurryAgent.logEvent("Page View", pageViewParameters);
        FlurryAgent.onPageView();
    }

    @Override
    public void track(UIViewEvent uiViewEvent) {
        // A UI view is logged as a link, with its URL equivalent as the URL, so it shows up with
        // type "link".
        Link link = new Link();
        link.setUrl(uiViewEvent.getUrlEquivalent());
        this.track(link);
    }

    @Override
    public void trackError(String description, boolean isFatal) {
        // The fatal flag becomes the error class "fatal" or "nonfatal". The message argument is
        // left empty.
        FlurryAgent.onError(description, isFatal ? "fatal" : "nonfatal", "");
    }

    @Override
    public void trackPerformance(String benchmarkName, long milliseconds) {
        // Milliseconds are converted to text by DateHelper and logged as a "Performance" event,
        // with the benchmark name as the parameter key.
        String message = DateHelper.millisecondToSecondString(milliseconds);
        trackCustomEvent("Performance", benchmarkName, message);
    }

    @Override
    public void trackInteger(String category, String eventName, int number) {
        String numericString = String.valueOf(number);
        trackCustomEvent(category, eventName, numericString);
    }

    @Override
    public void trackCustomEvent(String category, String eventName, String extraMessage) {
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        // The category becomes the Flurry event name, and the single parameter maps eventName to
        // extraMessage. For example, ("Search", "query", "rain") logs event "Search" with
        // query=rain.
        pageViewParameters.put(eventName, extraMessage);
        FlurryAgent.logEvent(category, pageViewParameters);
    }

    @Override
    public void trackCustomEvent(String category, String eventName, String extraMessage, Trackable trackable) {
        // The Trackable is not used, so this behaves exactly like the three-argument version.
        Map<String, String> pageViewParameters = new HashMap<String, String>();
        pageViewParameters.put(eventName, extraMessage);
        FlurryAgent.logEvent(category, pageViewParameters);
    }

    /**
     * Internal events are not sent to Flurry.
     */
    @Override
    public void trackInternalEvent(String category, String eventName, String extraMessage) {

    }

    @Override
    public void trackAdError(String bannerType, String adUrl, String errorString) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", bannerType);
        parameters.put("adUnitID", adUrl);
        // Every ad event is tagged with the same network name. Only the banner type, ad unit and
        // error vary.
        parameters.put("Ad Network", "Google DFP");
        parameters.put("error", errorString);
        FlurryAgent.logEvent("Ad Error", parameters);
    }

    @Override
    public void trackAdEvent(String bannerType, String adUrl, String eventName) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put("type", bannerType);
        parameters.put("adUnitID", adUrl);
        parameters.put("Ad Network", "Google DFP");
        // The event name is prefixed, so "Loaded" becomes the Flurry event "Ad Loaded".
        FlurryAgent.logEvent("Ad " + eventName, parameters);
    }
}
