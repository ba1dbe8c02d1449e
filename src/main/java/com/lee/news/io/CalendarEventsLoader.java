/*
 * Builds calendar-event request URLs from string resources and a query, fetches them through an
 * HttpClientHelper, and turns the JSON array reply into CalendarEvent objects. loadSection and
 * search only assemble URLs; both pass the result to loadURL, which fetches the text and hands it
 * to parseJSON. Failures are logged and produce an empty or partial list instead of propagating to
 * the caller.
 */
package com.lee.news.io;

import android.text.TextUtils;
import android.util.Log;

import com.lee.news.NewsApplication;
import com.lee.news.R;
import com.lee.news.db.CalendarEventsDataSource;
import com.lee.news.db.CalendarEventsQuery;
import com.lee.news.model.CalendarEvent;
import com.lee.util.DateHelper;
import com.lee.util.LogUtils;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class CalendarEventsLoader {

    protected HttpClientHelper httpClientHelper = new HttpClientHelper();
    /**
     * Handed to each CalendarEvent that parseJSON builds.
     */
    protected CalendarEventsDataSource calendarEventsDataSource;
    private static final String TAG = LogUtils.makeLogTag("CalendarEventsLoader");

    public CalendarEventsLoader() {

    }

    /**
     * The URL is feeder_prefix, then the section name exactly as given, then feeder_index_postfix,
     * all read from the app's string resources.
     */
    public ArrayList<CalendarEvent> loadSection(String sectionName) {
        String sectionURL = NewsApplication.getContext().getResources().getString(R.string.feeder_prefix) +
                             sectionName +
                             NewsApplication.getContext().getResources().getString(R.string.feeder_index_postfix);
        return loadURL(sectionURL);
    }

    /**
     * Starts from calendar_prefix plus calendar_search_postfix and appends only the filters the
     * query has set, so a query with nothing set searches with the base URL alone.
     */
    public ArrayList<CalendarEvent> search(CalendarEventsQuery query) {

        String searchURL = NewsApplication.getContext().getResources().getString(R.string.calendar_prefix) +
                            NewsApplication.getContext().getResources().getString(R.string.calendar_search_postfix);

        try {
            // The base URL is decoded once, before any parameters are appended; if decoding
            // throws, search returns an empty list and no request is made.
            searchURL = URLDecoder.decode(searchURL, "UTF-8");
        } catch (Exception ex) {
            return new ArrayList();
        }

        Calendar calendar;

        // append date range to the search URL if either a start or end was set.
        Date startDate = query.getStartDate();
        Date endDate = query.getEndDate();
        if (startDate != null || endDate != null){
            calendar = Calendar.getInstance();
            // byDate=1 is added when at least one bound exists; each bound then adds its own d1 or
            // d2 parameter.
            searchURL += "&byDate=1";
            if (startDate != null) {
                calendar.setTime(startDate);
                // Calendar.MONTH is zero-based, hence the +1: March is month 2 and is written as
                // 03, day 5 as 05, and the year fills a four-wide field, giving MM/DD/YYYY.
                searchURL += "&d1=" + String.format("%02d/%02d/%4d", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE), calendar.get(Calendar.YEAR));
            }
            if (endDate != null){
                calendar.setTime(endDate);
                searchURL += "&d2=" + String.format("%02d/%02d/%4d", (calendar.get(Calendar.MONTH) + 1), calendar.get(Calendar.DATE), calendar.get(Calendar.YEAR));
            }
        }

        // append sections to the search URL, if any are set.
        String[] sections = query.getSections();
        // Each section gets a trailing asterisk and the results are comma-joined, so
        // {"news","sports"} appends "&c=news*,sports*".
        if (sections != null && sections.length > 0) {
            ArrayList<String> starSections = new ArrayList<String>();
            for (String section : sections) {
                starSections.add(section + "*");
            }
            searchURL += "&c=" + TextUtils.join(",", starSections.toArray());
        }

        // add the search term to the query, if any has been set
        String term = query.getTerm();
        if (term != null && !term.isEmpty()){
            try {
                // The term is UTF-8 form-encoded, so "jazz night" becomes "jazz+night"; if
                // encoding throws, the error is logged and the search goes ahead without a q
                // parameter.
                searchURL += "&q=" + URLEncoder.encode(term, "UTF-8");
            } catch (Exception ex) {
                Log.e("android-news", "Exception URL encoding calendar events search term: " + ex);
            }

        }

        return loadURL(searchURL);
    }

    /**
     * Any exception from the fetch, or an empty body, gives a new empty list; any other body is
     * passed on to parseJSON.
     */
    protected ArrayList<CalendarEvent> loadURL(String url) {

        LogUtils.LOGD(TAG, "loading:" + url);
        String calendarEventsString;
        try {
            calendarEventsString = this.httpClientHelper.get(url);
        } catch (Exception ex) {
            Log.e("android-news", "exception loading events URL: " + ex);
            return new ArrayList<CalendarEvent>();
        }

        if (calendarEventsString.isEmpty()) {
            return new ArrayList<CalendarEvent>();
        }

        LogUtils.LOGD(TAG, "loading done");

        return parseJSON(calendarEventsString);
    }

    /**
     * Expects a top-level JSON array of event objects. Parsing stops at the first exception, and
     * the events completed before it are still returned, so one malformed entry drops itself and
     * every entry after it.
     */
    protected ArrayList<CalendarEvent> parseJSON(String calendarEventsJSON){
        ArrayList<CalendarEvent> calendarEvents = new ArrayList<CalendarEvent>();
        try {
            JSONArray rootArray = new JSONArray(calendarEventsJSON);
            if (rootArray.length() == 0) {
                Log.w("android-news", "Calendar feed had 0 events");
                return calendarEvents;
            }

            for (int i = 0; i < rootArray.length(); i++) {

                JSONObject calendarEventJSON = rootArray.getJSONObject(i);
                CalendarEvent calendarEvent = new CalendarEvent(this.calendarEventsDataSource);

                // id, title, starttime, duration, schedule, body, url, website and sections are
                // read with throwing getters, so if any one of them is missing the whole parse
                // ends here.
                calendarEvent.setId(calendarEventJSON.getString("id"));
                calendarEvent.setTitle(calendarEventJSON.getString("title"));
                // Feed times are epoch seconds; multiplying by 1000 gives the milliseconds that
                // Date expects, so 1000 seconds becomes 1,000,000 ms.
                calendarEvent.setStartTime(new Date(calendarEventJSON.getLong("starttime") * 1000));
                // A missing or empty endtime falls back to the value from
                // DateHelper.getEndOfToday().
                if (calendarEventJSON.has("endtime") && !calendarEventJSON.getString("endtime").isEmpty()) {
                    calendarEvent.setEndtime(new Date(calendarEventJSON.getLong("endtime") * 1000));
                } else {
                    calendarEvent.setEndtime(DateHelper.getEndOfToday());
                }
                // Records when this event was parsed, not a time taken from the feed.
                calendarEvent.setLast_updated(new Date());
                calendarEvent.setDuration_seconds(calendarEventJSON.getInt("duration"));
                // The feed's fixed text for non-repeating events leaves the schedule unset instead
                // of storing that sentence.
                if (!calendarEventJSON.getString("schedule").equals("This event is not set to repeat.")) {
                    calendarEvent.setSchedule(calendarEventJSON.getString("schedule"));
                }
                calendarEvent.setBody(calendarEventJSON.getString("body"));
                calendarEvent.setUrl(calendarEventJSON.getString("url"));
                calendarEvent.setWebsite(calendarEventJSON.getString("website"));
                // geolocation is optional, but once it is present both latitude and longitude are
                // required.
                if (calendarEventJSON.has("geolocation")) {
                    calendarEvent.setLatitude(calendarEventJSON.getJSONObject("geolocation").getString("latitude"));
                    calendarEvent.setLongitude(calendarEventJSON.getJSONObject("geolocation").getString("longitude"));
                }

                JSONArray sectionsArray = calendarEventJSON.getJSONArray("sections");
                ArrayList<String> sectionsList = new ArrayList<String>();
                // Each sections entry is an object; every value is collected and its key dropped,
                // so [{"a":"Arts"},{"b":"Music","c":"Film"}] yields Arts, Music and Film, with
                // order inside one object following its key iteration.
                for (int s = 0; s < sectionsArray.length(); s++) {
                    JSONObject section = sectionsArray.getJSONObject(s);
                    Iterator<String> keyIterator = section.keys();
                    while (keyIterator.hasNext()) {
                        sectionsList.add(section.getString(keyIterator.next()));
                    }
                }
                calendarEvent.setSections(sectionsList);

                // venue and contact are optional blocks, but inside either one every field read
                // below is required.
                if (calendarEventJSON.has("venue")) {
                    JSONObject venueJSON = calendarEventJSON.getJSONObject("venue");
                    calendarEvent.setVenue_uuid(venueJSON.getString("uuid"));
                    calendarEvent.setVenue_logo(venueJSON.getString("logo"));
                    calendarEvent.setVenue_name(venueJSON.getString("name"));
                    calendarEvent.setVenue_url(venueJSON.getString("url"));
                    calendarEvent.setVenue_address(venueJSON.getString("address"));
                    calendarEvent.setVenue_city(venueJSON.getString("city"));
                    calendarEvent.setVenue_state(venueJSON.getString("state"));
                    calendarEvent.setVenue_latitude(venueJSON.getString("latitude"));
                    calendarEvent.setVenue_longitude(venueJSON.getString("longitude"));
                    calendarEvent.setVenue_zip(venueJSON.getString("zip"));
                }

                if (calendarEventJSON.has("contact")) {
                    JSONObject contactJSON = calendarEventJSON.getJSONObject("contact");
                    calendarEvent.setContact_name(contactJSON.getString("name"));
                    calendarEvent.setContact_phone(contactJSON.getString("phone"));
                    calendarEvent.setContact_email(contactJSON.getString("email"));
                }
                calendarEvents.add(calendarEvent);
            }
        } catch (Exception ex) {
            // Reached on malformed JSON or a missing required field; the list built up to that
            // point is returned below.
            Log.e("android-news", "exception parsing events JSON: "+ex);
        }

        Log.v("android-news", "CalendarEventsLoader loaded " + calendarEvents.size() + " events");
        return calendarEvents;
    }

}
