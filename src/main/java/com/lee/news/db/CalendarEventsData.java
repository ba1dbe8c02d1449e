/*
 * Holds one result set of calendar events and the time its data was last fetched. isFresh uses
 * that time to decide whether cached results are recent enough to use without a refresh.
 */
package com.lee.news.db;

import android.text.format.DateUtils;

import com.lee.news.model.CalendarEvent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarEventsData {

  private ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();

  private Date lastupdated = new java.util.Date();

  public CalendarEventsData(ArrayList<CalendarEvent> events, Date lastupdated) {
    this.events = events;
    this.lastupdated = lastupdated;
  }

  public ArrayList<CalendarEvent> getEvents() {
    return events;
  }

  public Date getLastUpdated() {
    return lastupdated;
  }

  /**
   * Fresh means non-empty and fetched less than a day ago. For example, data fetched at 10:00
   * stays fresh until 10:00 the next day. An empty list is never fresh.
   */
  public boolean isFresh() {
    if (events.size() == 0) {
      return false;
    } else {
      Date now = new Date();
      if (now.getTime() < lastupdated.getTime() + DateUtils.DAY_IN_MILLIS) {
        return true;
      } else {
        return false;
      }
    }
  }

  /**
   * Equal when the event lists match under List.equals and the last-updated dates match.
   */
  public boolean equals(CalendarEventsData _data) {
    List<CalendarEvent> _events = _data.events;
    if (_events.equals(events)) {
      return _data.lastupdated.equals(lastupdated);
    }
    return false;
  }

  /**
   * The epoch timestamp and empty list make this shared instance never fresh.
   */
  public final static CalendarEventsData EMPTY_SET = new CalendarEventsData(
      new ArrayList<CalendarEvent>(), new Date(0));
}
