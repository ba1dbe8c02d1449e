package com.lee.analytics;

import android.content.Context;

import com.adobe.adms.measurement.ADMS_Measurement;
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

import java.util.Hashtable;

/**
 * Sends every event to the shared ADMS_Measurement instance. Page-style calls go through
 * trackSimpleURL, and data-style calls go through trackCustomEvent.
 */
public class OmnitureTracker implements Tracker {

	private String channel;

	/**
	 * Reads its settings from app resources, so NewsApplication's context must already exist when
	 * a tracker is built.
	 */
	public OmnitureTracker() {
		Context ctx = NewsApplication.getContext();
		channel = ctx.getResources().getString(R.string.conf_omniture_channel);
		// Two report suite ids joined by a comma, so each hit is sent to both accounts.
		String rsids = ctx.getResources().getString(R.string.conf_omniture_account) +
			"," + ctx.getResources().getString(R.string.conf_omniture_account_2);

		ADMS_Measurement s = ADMS_Measurement.sharedInstance(ctx);
		s.configureMeasurement(rsids, "tracking-server.example");
		// Sets the channel once here. trackSimpleURL sets it again after clearing vars, because
		// clearVars drops it.
		s.setChannel(channel);
	}

	/**
	 * Dummy for connection to analytics backend
	 * @param context
	 */
	@Override
	public void startSession(Context context) {
	}

	/**
	 * Dummy for connection to analytics backend
	 * @param context
	 */
	@Override
	public void endSession(Context context) {
	}

	/**
	 * Call for article event
	 * @param article
	 */
	@Override
	public void track(Article article) {
		trackSimpleURL("/article/" + article.getId());
	}

	/**
	 * Call for image event
	 * @param image
	 */
	@Override
	public void track(Image image) {
		trackSimpleURL("/image/" + image.getId());
	}

	/**
	 * Call for image gallery event
	 * @param imageGallery
	 */
	@Override
	public void track(ImageGallery imageGallery) {
		trackSimpleURL("/image-gallery/" + imageGallery.getId());
	}

	/**
	 * Call for YouTube event
	 * @param youTubeVideo
	 */
	@Override
	public void track(YouTubeVideo youTubeVideo) {
		trackSimpleURL("/youtube/" + youTubeVideo.getId());
	}

	/**
	 * Call for a link event
	 * @param link
	 */
	@Override
	public void track(Link link) {
		trackSimpleURL(link.getUrl());
	}

	/**
	 * Call for content source event, eg. news, sports...
	 * @param contentSource
	 */
	@Override
	public void track(TNConfig.TNMenuItem contentSource) {
		// Track navigation between top level sections
		trackSimpleURL("/?tab=" + contentSource.getTitle());
	}

	/**
	 * Call for calendar event
	 * @param calendarEvent
	 */
	@Override
	public void track(CalendarEvent calendarEvent) {
		trackSimpleURL("/event/" + calendarEvent.getId());
	}

	/**
	 * Call for all requests of events
	 * @param calendarDataRequest
	 */
	@Override
	public void track(CalendarDataRequest calendarDataRequest) {
		// A non-null query term marks a free-text search. Any other request is reported as a named
		// event list.
		String searchCriteria = calendarDataRequest.getQueryTerm();
		if (searchCriteria != null) {
			trackSimpleURL("/calSearch/" + searchCriteria);
		}
		else {
			// Event filter request. Defined as a simple URL
			searchCriteria = calendarDataRequest.getTrackerName();
			trackSimpleURL("/eventList/" + searchCriteria);
		}
	}

	/**
	 * Track UI view event
	 * @param uiViewEvent
	 */
	@Override
	public void track(UIViewEvent uiViewEvent) {
		trackSimpleURL(uiViewEvent.getUrlEquivalent());
	}

	/**
	 * Track error event to analytics backend
	 * @param errorMessage informational message for developer
	 * @param isFatal whether the error was fatal
	 */
	@Override
	public void trackError(String errorMessage, boolean isFatal) {
		// The flag becomes the third path segment, for example "Error/<message>/fatal".
		if (isFatal) {
			trackCustomEvent("Error", errorMessage, "fatal");
		}
		else {
			trackCustomEvent("Error", errorMessage, "nonfatal");
		}
	}

	@Override
	public void trackPerformance(String processName, long milliseconds) {
		// The duration is sent as the seconds string that DateHelper produces, not as raw
		// milliseconds.
		trackCustomEvent("Performance", processName, DateHelper.millisecondToSecondString(milliseconds));
	}

	@Override
	public void trackInteger(String category, String key, int value) {
		trackCustomEvent(category, key, String.valueOf(value));
	}

	@Override
	public void trackInternalEvent(String category, String key, String value) {
		// No internal tracking to Omniture
	}

	/**
	 * Track arbitrary events to Omniture
	 * @param category context of the data
	 * @param key sort of data point
	 * @param value actual data value
	 */
	@Override
	public void trackCustomEvent(String category, String key, String value) {
		// The pageName joins the three values with "/", so "Performance", "load", "1.5" gives
		// "Performance/load/1.5". The same values also go out separately in prop1 to prop3; a missing
		// value leaves prop3 out, as a Hashtable takes no null.
		ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("pageName", category + "/" + key + "/" + value);
		data.put("prop1", category);
		data.put("prop2", key);
		if (value != null) {
			data.put("prop3", value);
		}
		s.trackEvents(category, data);
	}

	/**
	 * The trackable argument is ignored, so this sends exactly what the three-argument form sends.
	 */
	@Override
	public void trackCustomEvent(String category, String key, String value, Trackable trackable) {
		trackCustomEvent(category, key, value);
	}

	@Override
	public void trackAdError(String bannerType, String bannerAdUnit, String errorCode) {
		// Ads not tracked to Omniture
	}

	@Override
	public void trackAdEvent(String bannerType, String bannerAdUnit, String event) {
		// Ads not tracked to Omniture
	}

	/**
	 * Track using a call that requires only a simple URL-style naming
	 * @param url
	 */
	private void trackSimpleURL(String url) {
		// Clearing first keeps props set by an earlier custom event from leaking into this page
		// view.
		clearTrackVars();
		ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		Hashtable<String, Object> data = new Hashtable<String, Object>();
		data.put("pageName", url);
		// Passing null as the first argument relies on pageName in the data to name the view.
		s.track(null, data);
	}

	/**
	 * Clear all track variables and store the channel, important for some request types.
	 */
	protected void clearTrackVars() {
		// The channel must be restored after clearVars, or page views go out without it.
		ADMS_Measurement s = ADMS_Measurement.sharedInstance();
		s.clearVars();
		s.setChannel(channel);
	}
}
