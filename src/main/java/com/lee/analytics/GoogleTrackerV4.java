/*
 * Sends app activity to one Google Analytics property through a v4 tracker. Content views become
 * screen views. For Trackable content, the screen name comes from index 0 of its dimension array,
 * and the later entries become custom dimensions under their own index. Custom events, exceptions
 * and timings use the matching HitBuilders. Session calls, internal events and ad calls are
 * accepted but do nothing.
 */
package com.lee.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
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
import com.lee.util.LogUtils;

@SuppressWarnings("unused")
public class GoogleTrackerV4 implements Tracker {

    private static final String TAG = LogUtils.makeLogTag("GoogleTrackerV4");

    /**
     * One tracker per instance, tied to the property chosen in the constructor. Its screen name
     * stays set between hits.
     */
    protected com.google.android.gms.analytics.Tracker googleTracker;

    protected Boolean userSubscribed = false;
    protected Boolean userLoggedIn = false;

    /**
     * Configures the tracker from a Google Analytics XML resource.
     */
    public GoogleTrackerV4(int gaXmlRes) {
        Context ctx = NewsApplication.getContext();
        googleTracker = GoogleAnalytics.getInstance(ctx).newTracker(gaXmlRes);
    }

    /**
     * Configures the tracker from a tracking id string.
     */
    public GoogleTrackerV4(String gaString) {
        Context ctx = NewsApplication.getContext();
        googleTracker = GoogleAnalytics.getInstance(ctx).newTracker(gaString);
    }

    public GoogleTrackerV4() {
        // Uses the tracking id stored in the ga_trackingId string resource.
        this(NewsApplication.getContext().getString(R.string.ga_trackingId));
    }

    /**
     * Tracking
     */

    @Override
    public void startSession(Context context) {
    }

    /**
     * Both session hooks are empty, so session handling is left entirely to the Google Analytics
     * library.
     */
    @Override
    public void endSession(Context context) {
    }

    @Override
    public void track(Article article) {
        this.trackPageView(article);
    }

    @Override
    public void track(Image image) {
        // Images are reported as a plain path, "/image/" plus the id, without custom dimensions.
        this.trackPageView("/image/" + image.getId());
    }

    @Override
    public void track(ImageGallery imageGallery) {
        this.trackPageView(imageGallery);
    }

    @Override
    public void track(YouTubeVideo youTubeVideo) {
        this.trackPageView(youTubeVideo);
    }

    @Override
    public void track(Link link) {
        this.trackPageView(link);
    }

    @Override
    public void track(TNConfig.TNMenuItem contentSource) {
        // A section titled "Sports" is reported as screen "/?tab=Sports".
        String url = "/?tab=" + contentSource.getTitle();
        this.trackPageView(url);
    }

    @Override
    public void track(CalendarEvent calendarEvent) {
        this.trackPageView(calendarEvent);
    }

    @Override
    public void track(CalendarDataRequest calendarDataRequest) {
        // A non-null query term wins. Term "jazz" gives "/calSearch/jazz". Without a term, tracker
        // name "Music" gives "/eventList/Music".
        String term = calendarDataRequest.getQueryTerm();
        if (term != null) {
            this.trackPageView("/calSearch/" + term);
        } else {
            term = calendarDataRequest.getTrackerName();
            this.trackPageView("/eventList/" + term);
        }
    }

    @Override
    public void track(UIViewEvent uiViewEvent) {
        this.trackPageView(uiViewEvent.getUrlEquivalent());
    }

    @Override
    public void trackPerformance(String benchmarkName, long milliseconds) {
        String category = "Performance";

        // The benchmark name is used as the timing variable, and milliseconds are sent unchanged
        // as the value.
        HitBuilders.TimingBuilder hitBuilder = new HitBuilders.TimingBuilder();
        hitBuilder.setCategory(category).setValue(milliseconds).setVariable(benchmarkName);

        googleTracker.send(hitBuilder.build());
    }

    @Override
    public void trackError(String description, boolean isFatal) {
        // The fatal flag passes straight through to the exception hit.
        HitBuilders.ExceptionBuilder hitBuilder = new HitBuilders.ExceptionBuilder();
        hitBuilder.setDescription(description).setFatal(isFatal);
        googleTracker.send(hitBuilder.build());
    }

    @Override
    public void trackInteger(String category, String eventName, int number) {
        String numericString = String.valueOf(number);
        // The number is sent as the event label text, not as an event value.
        trackCustomEvent(category, eventName, numericString);
    }

    @Override
    public void trackCustomEvent(String category, String eventName, String extraMessage) {
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        hitBuilder.setCategory(category).setAction(eventName).setLabel(extraMessage);

        googleTracker.send(hitBuilder.build());
    }

    @Override
    public void trackCustomEvent(String category, String eventName, String extraMessage, Trackable trackable) {
        // The screen name at index 0 is not used for this event hit. Only the custom dimensions
        // are copied.
        String[] dimArray = trackable.getDimensionArray();
        HitBuilders.EventBuilder hitBuilder = new HitBuilders.EventBuilder();
        hitBuilder.setCategory(category).setAction(eventName).setLabel(extraMessage);
        // index 0 holds the screen name, custom dimensions start at 1
        for (int i = 1; i < dimArray.length; i++) {
            LogUtils.LOGD(TAG, i + " => " + dimArray[i] );
            hitBuilder.setCustomDimension(i, dimArray[i]);
        }

        googleTracker.send(hitBuilder.build());
    }

    @Override
    public void trackInternalEvent(String category, String eventName, String extraMessage) {

    }

    @Override
    public void trackAdError(String bannerType, String adUrl, String errorCodeString) {

    }

    @Override
    public void trackAdEvent(String bannerType, String adUrl, String eventName) {

    }

    /**
     * Sets the screen name on the tracker itself, so it also applies to later hits that don't set
     * their own screen name.
     */
    private void trackPageView(final String url) {

        googleTracker.setScreenName(url);
        HitBuilders.AppViewBuilder hitBuilder = new HitBuilders.AppViewBuilder();
        googleTracker.send(hitBuilder.build());
    }

    /**
     * With dimension array ["/a/1", "x", "y"], the screen is "/a/1", with dimension 1 = "x" and
     * dimension 2 = "y". An empty array throws at index 0.
     */
    private void trackPageView(final Trackable trackable) {

        String[] dimArray = trackable.getDimensionArray();

        googleTracker.setScreenName(dimArray[0]);
        HitBuilders.AppViewBuilder hitBuilder = new HitBuilders.AppViewBuilder();
        for (int i = 1; i < dimArray.length; i++) {
            LogUtils.LOGD(TAG, i + " => " + dimArray[i] );
            hitBuilder.setCustomDimension(i, dimArray[i]);
        }

        googleTracker.send(hitBuilder.build());
    }
}
