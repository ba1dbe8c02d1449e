/*
 * Adds an event's schedule, venue and contact fields to the shared BloxContent fields, and builds
 * its list line from the venue and the start and end times. The data source passed to the
 * constructor is read only by getSections, which getTaxonomy calls first, so sections are in place
 * before the taxonomy is built. The cache key and asset type mark the item as an event.
 */
package com.lee.news.model;

import android.text.TextUtils;

import com.lee.news.db.CalendarEventsDataSource;
import com.lee.util.DateHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

/**
 * A calendar event. Field names follow the calendar_events columns. An event read from the
 * database keeps its data source, so its sections are loaded from there on first use.
 */
public class CalendarEvent extends BloxContent {

    private static final long serialVersionUID = 6156132955221509088L;

    /**
     * Transient, so it is not serialized: a deserialized event has no source and never loads
     * sections again, keeping only those the superclass already holds.
     */
    private transient CalendarEventsDataSource calendarEventsDataSource;
    /**
     * Serialized with the event, unlike the source, and never cleared once set.
     */
    private boolean sectionsLoaded;

    /**
     * With the start time, this decides isAllDay and whether getPrologue adds times; while it is
     * null, both leave the times out.
     */
    private Date endtime;
    private Date last_updated;
    private int duration_seconds;
    private String schedule;
    private String body = "";
    private String website;
    private String cost;
    private String venue_uuid;
    private String venue_logo;
    private String venue_name;
    private String venue_url;
    private String venue_address;
    private String venue_city;
    private String venue_state;
    private String venue_zip;
    private String venue_latitude;
    private String venue_longitude;
    private String contact_name;
    private String contact_phone;
    private String contact_email;

    /**
     * An event built here has no source, so getSections returns only the sections set on it
     * directly.
     */
    public CalendarEvent() {
    }

    public CalendarEvent(CalendarEventsDataSource calendarEventsDataSource) {
        this.calendarEventsDataSource = calendarEventsDataSource;
    }

    /**
     * The first call on an event from the database adds its stored section names. The flag is set
     * first, because populateSectionsForEvent calls back here.
     */
    @Override
    public ArrayList<String> getSections() {
        if (!sectionsLoaded && calendarEventsDataSource != null) {
            sectionsLoaded = true;
            // If this call throws, the flag is already set, so later calls do not try again.
            calendarEventsDataSource.populateSectionsForEvent(this);
        }
        return super.getSections();
    }

    /**
     * Loads the sections before the taxonomy is built from them.
     */
    @Override
    public ArrayList<String> getTaxonomy() {
        getSections();
        return super.getTaxonomy();
    }

    /**
     * A span of 24 hours from start to end; false while either is unknown.
     */
    public boolean isAllDay() {
        // Both times go from milliseconds to whole seconds; for example, 1,500,999 ms becomes 1500
        // s, and the extra milliseconds are dropped.
        return getStartTime() != null && endtime != null
                && DateHelper.isAllDay(getStartTime().getTime() / 1000, endtime.getTime() / 1000);
    }

    /**
     * The list line, built like an event row in ContentListFragment: venue name and city, then
     * "All Day" or the times when the end is known, for example "Hall, Ames - 7:00 PM to 9:00 PM".
     */
    @Override
    public String getPrologue() {
        StringBuilder sb = new StringBuilder();
        // TextUtils.isEmpty treats null and "" alike, so an unset venue name adds nothing.
        if (!TextUtils.isEmpty(venue_name)) sb.append(venue_name);
        if (!TextUtils.isEmpty(venue_city)) {
            // A separator is added only after earlier text, so a city alone gives "Ames" with no
            // leading comma.
            if (sb.length() > 0) sb.append(", ");
            sb.append(venue_city);
        }
        // A start time without an end adds nothing. With no venue, the line is only the times, for
        // example "7:00 PM to 9:00 PM", with no " - ".
        if (getStartTime() != null && endtime != null) {
            if (sb.length() > 0) sb.append(" - ");
            if (isAllDay()) {
                sb.append("All Day");
            } else {
                // Locale.US keeps the AM/PM markers in English, and times print in the device's
                // default time zone; for example, 19:00 prints as "7:00 PM".
                SimpleDateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.US);
                sb.append(timeFormat.format(getStartTime())).append(" to ").append(timeFormat.format(endtime));
            }
        }
        // The stored prologue from setPrologue is not read here, and the result is "" rather than
        // null when there is no venue and no complete time range.
        return sb.toString();
    }

    public Date getEndtime() {
        return endtime;
    }

    public void setEndtime(Date endtime) {
        this.endtime = endtime;
    }

    public Date getLast_updated() {
        return last_updated;
    }

    public void setLast_updated(Date last_updated) {
        this.last_updated = last_updated;
    }

    /**
     * isAllDay and getPrologue read the start and end times, not this value.
     */
    public int getDuration_seconds() {
        return duration_seconds;
    }

    public void setDuration_seconds(int duration_seconds) {
        this.duration_seconds = duration_seconds;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    /**
     * Starts as "" so an event whose body was never set reads as empty text.
     */
    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public String getCost() {
        return cost;
    }

    public void setCost(String cost) {
        this.cost = cost;
    }

    public String getVenue_uuid() {
        return venue_uuid;
    }

    public void setVenue_uuid(String venue_uuid) {
        this.venue_uuid = venue_uuid;
    }

    public String getVenue_logo() {
        return venue_logo;
    }

    public void setVenue_logo(String venue_logo) {
        this.venue_logo = venue_logo;
    }

    public String getVenue_name() {
        return venue_name;
    }

    public void setVenue_name(String venue_name) {
        this.venue_name = venue_name;
    }

    public String getVenue_url() {
        return venue_url;
    }

    public void setVenue_url(String venue_url) {
        this.venue_url = venue_url;
    }

    public String getVenue_address() {
        return venue_address;
    }

    public void setVenue_address(String venue_address) {
        this.venue_address = venue_address;
    }

    public String getVenue_city() {
        return venue_city;
    }

    public void setVenue_city(String venue_city) {
        this.venue_city = venue_city;
    }

    public String getVenue_state() {
        return venue_state;
    }

    public void setVenue_state(String venue_state) {
        this.venue_state = venue_state;
    }

    public String getVenue_zip() {
        return venue_zip;
    }

    public void setVenue_zip(String venue_zip) {
        this.venue_zip = venue_zip;
    }

    public String getVenue_latitude() {
        return venue_latitude;
    }

    public void setVenue_latitude(String venue_latitude) {
        this.venue_latitude = venue_latitude;
    }

    public String getVenue_longitude() {
        return venue_longitude;
    }

    public void setVenue_longitude(String venue_longitude) {
        this.venue_longitude = venue_longitude;
    }

    public String getContact_name() {
        return contact_name;
    }

    public void setContact_name(String contact_name) {
        this.contact_name = contact_name;
    }

    public String getContact_phone() {
        return contact_phone;
    }

    public void setContact_phone(String contact_phone) {
        this.contact_phone = contact_phone;
    }

    public String getContact_email() {
        return contact_email;
    }

    public void setContact_email(String contact_email) {
        this.contact_email = contact_email;
    }

    @Override
    public String getCacheKey() {
        // The prefix keeps keys apart from other asset types with the same id; for example, id
        // "42" gives "event42", and a null id gives "eventnull".
        return "event" + getId();
    }

    @Override
    public String getPageType() {
        return "asset";
    }

    @Override
    public String getAssetType() {
        return "event";
    }
}
