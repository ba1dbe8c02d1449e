package com.lee.analytics;

import android.content.Context;

import com.lee.analytics.events.UIViewEvent;
import com.lee.news.config.TNConfig;
import com.lee.news.db.CalendarDataRequest;
import com.lee.news.model.Article;
import com.lee.news.model.CalendarEvent;
import com.lee.news.model.Image;
import com.lee.news.model.ImageGallery;
import com.lee.news.model.Link;
import com.lee.news.model.YouTubeVideo;

/**
 * Interface for trackers of various kinds.
 *
 */
public interface Tracker {

	/**
	 * Call when starting connection to analytics backend
	 * @param context
	 */
	void startSession(Context context);

	/**
	 * Call when finishing connection to analytics backend
	 * @param context
	 */
	void endSession(Context context);

	/**
	 * Call for article event
	 * @param article
	 */
	void track(Article article);

	/**
	 * Call for image event
	 * @param image
	 */
	void track(Image image);

	/**
	 * Call for image gallery event
	 * @param imageGallery
	 */
	void track(ImageGallery imageGallery);

	/**
	 * Call for YouTube event
	 * @param youTubeVideo
	 */
	void track(YouTubeVideo youTubeVideo);

	/**
	 * Call for content source event, eg. news, sports...
	 * @param contentSource
	 */
	void track(TNConfig.TNMenuItem contentSource);

	/**
	 * Call for a link event
	 * @param link	Link object the user was tracking
	 */
	void track(Link link);

	/**
	 * Call for calendar event
	 * @param calendarEvent
	 */
	void track(CalendarEvent calendarEvent);

	/**
	 * Call for all requests of events
	 * @param calendarDataRequest
	 */
	void track(CalendarDataRequest calendarDataRequest);

	/**
	 * Track UI view event
	 * @param uiViewEvent
	 */
	void track(UIViewEvent uiViewEvent);

	/**
	 * For OmnitureTracker the second argument is read as fatal: true is sent as "fatal" and false
	 * as "nonfatal". Implementations decide how the message is delivered, and some may send
	 * nothing. All methods in this interface return without a result, so callers cannot tell
	 * whether an event was recorded or dropped.
	 */
	void trackError(String errorMessage, boolean isFatal);

	/**
	 * Track the duration time of a task, ie, performance benchmarking
	 * @param processName
	 * @param duration
	 */
	void trackPerformance(String processName, long duration);

	/**
	 * Track events of arbitrary character
	 * @param category	Data type / category
	 * @param key		First level of key of the data
	 * @param value		Data value
	 */
	void trackCustomEvent(String category, String key, String value);

	/**
	 * Track events of arbitrary character, attaching a trackable object like an article
	 * @param category	Data type / category
	 * @param key		First level of key of the data
	 * @param value		Data value
	 * @param trackable	Object being tracked, potentially null
	 */
	void trackCustomEvent(String category, String key, String value, Trackable trackable);

	/**
	 * This method sends private information to a tracker for internal use only.
	 * @param category	Data type / category
	 * @param key		First level of key of the data
	 * @param value		Data value
	 */
	void trackInternalEvent(String category, String key, String value);

	/**
	 * Tracks integer value
	 * @param category	Data type / category
	 * @param key		First level of key of the data
	 * @param value		Data value
	 */
	void trackInteger(String category, String key, int value);

	/**
	 * Tracks an error in ad loading
	 * @param bannerType	kind of ad placement: banner, interstitial or in-the-stack ad
	 * @param bannerAdUnit the ID of the ad unit requested
	 * @param errorCode String version of the error code sent by ad unit.
	 */
	void trackAdError(String bannerType, String bannerAdUnit, String errorCode);

	/**
	 * Track a meaningful event in the lifecycle of an ad banner
	 * @param bannerType	kind of ad placement: banner, interstitial or in-the-stack ad
	 * @param bannerAdUnit the ID of the ad unit requested
	 * @param event name of the ad event
	 */
	void trackAdEvent(String bannerType, String bannerAdUnit, String event);

}
