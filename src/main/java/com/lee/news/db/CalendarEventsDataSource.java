/*
 * Stores calendar events and their section names in SQLite and queries them back. One instance,
 * from getInstance, shares the database from BloxDBOpener. Downloads pass through
 * insertEventsMatchingQuery, which logs the query and then replaces rows in a single transaction.
 * search builds SQL from a CalendarEventsQuery and rebuilds CalendarEvent objects from the rows.
 * createStorage defines both tables, and flushOldData prunes events and query logs.
 */
package com.lee.news.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.TextUtils;
import android.text.format.DateUtils;

import com.lee.news.model.CalendarEvent;
import com.lee.util.DateHelper;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;

public class CalendarEventsDataSource extends BloxDBDataSource {

  private static final String TAG = LogUtils.makeLogTag("CalendarEventsDataSource");

  private SQLiteDatabase db;

  /**
   * Created lazily on first use; the first call opens the database if it is not open yet.
   */
  private static CalendarEventsDataSource INSTANCE;

  public static CalendarEventsDataSource getInstance() {
    if (INSTANCE == null) {
      INSTANCE = new CalendarEventsDataSource(BloxDBOpener.open());
    }
    return INSTANCE;
  }

  private CalendarEventsDataSource(SQLiteDatabase BloxDB) {
    db = BloxDB;
  }

  public void insertEventsMatchingQuery(CalendarEventsQuery query, ArrayList<CalendarEvent> events) {
    // The log time is taken before the inserts, so search later reports this moment as the
    // results' last update.
    query.log(db, new Date());
    insertEvents(events);
  }

  /**
   * Batches all inserts in one transaction; it is committed even when some events fail to insert,
   * and rolled back and ended when an event throws.
   */
  private void insertEvents(ArrayList<CalendarEvent> events) {
    db.beginTransaction();
    int insertedEvents = 0;
    try {
      for (CalendarEvent event : events) {
        if (insertEvent(event)) {
          insertedEvents++;
        }
      }
      db.setTransactionSuccessful();
    } finally {
      db.endTransaction();
    }
    LogUtils.LOGD(TAG, "DB inserted " + insertedEvents + " calendar events");
  }

  public boolean insertEvent(CalendarEvent event) {
    // Removes any earlier copy of the same event occurrence, matched on id and start time, so
    // reloading replaces it rather than duplicating it. Its section rows go too, through the
    // foreign-key cascade.
    db.execSQL("DELETE FROM calendar_events WHERE id = ? AND starttime = ?",
        new Object[] {event.getId(), event.getStartTime().getTime()});

    ContentValues cv = new ContentValues();
    cv.put("id", event.getId());
    cv.put("title", event.getTitle());
    cv.put("starttime", event.getStartTime().getTime());
    cv.put("endtime", event.getEndtime().getTime());
    cv.put("last_updated", event.getLast_updated().getTime());
    cv.put("duration_seconds", event.getDuration_seconds());
    cv.put("schedule", event.getSchedule());
    cv.put("body", event.getBody());
    cv.put("url", event.getUrl());
    cv.put("website", event.getWebsite());
    cv.put("cost", event.getCost());
    cv.put("latitude", event.getLatitude());
    cv.put("longitude", event.getLongitude());
    cv.put("venue_uuid", event.getVenue_uuid());
    cv.put("venue_logo", event.getVenue_logo());
    cv.put("venue_name", event.getVenue_name());
    cv.put("venue_url", event.getVenue_url());
    cv.put("venue_address", event.getVenue_address());
    cv.put("venue_city", event.getVenue_city());
    cv.put("venue_state", event.getVenue_state());
    cv.put("venue_zip", event.getVenue_zip());
    cv.put("venue_latitude", event.getVenue_latitude());
    cv.put("venue_longitude", event.getVenue_longitude());
    cv.put("contact_name", event.getContact_name());
    cv.put("contact_phone", event.getContact_phone());
    cv.put("contact_email", event.getContact_email());

    Long eventRowID;
    try {
      LogUtils.LOGD(TAG, cv.toString());
      // Returns the new row's _id, which links the section rows below; a failed insert is logged
      // and reported as false.
      eventRowID = db.insertOrThrow("calendar_events", null, cv);
    } catch (Exception e) {
      LogUtils.LOGE(TAG, "Couldn't insert event: " + e.getMessage());
      return false;
    }

    if (eventRowID != null) {
      ArrayList<String> eventSections = event.getSections();
      // One row per section name, each pointing at this event's _id.
      for (String section : eventSections) {
        ContentValues sectionValues = new ContentValues();
        sectionValues.put("calendar_event_id", eventRowID);
        sectionValues.put("name", section);
        LogUtils.LOGD(TAG, sectionValues.toString());
        try {
          db.insertOrThrow("calendar_event_sections", null, sectionValues);
        } catch (Exception e) {
          LogUtils.LOGE(TAG, "Couldn't insert event_section: " + e.getMessage());
          // Returns on the first failed section, so later sections are skipped while the event row
          // and earlier sections stay in the transaction.
          return false;
        }
      }
    }
    return true;
  }

  public CalendarEventsData search(CalendarEventsQuery query) {
    ArrayList<CalendarEvent> events = new ArrayList<CalendarEvent>();
    CalendarEventsData data;
    // The inner join drops events that have no section rows, and DISTINCT collapses events that
    // match several sections into one row.
    String sql = "SELECT DISTINCT calendar_events.* FROM calendar_events "
        + "JOIN calendar_event_sections ON calendar_event_sections.calendar_event_id = calendar_events._id ";
    ArrayList<String> where = new ArrayList<String>();
    ArrayList<String> args = new ArrayList<String>();
    if (query.getHappeningNow()) {
      // Happening now means the event has not ended yet and starts before now or before the end of
      // today.
      Long now = System.currentTimeMillis();
      where.add("endtime > " + now + " AND (starttime < " + now + " OR starttime < " + DateHelper.getEndOfToday().getTime() + ")");
    } else {
      // Both date bounds are compared with endtime, so a start date of today keeps events that
      // began earlier but have not yet ended.
      if (query.getStartDate() != null) {
        where.add("endtime >= " + query.getStartDate().getTime());
      }
      if (query.getEndDate() != null) {
        where.add("endtime <= " + query.getEndDate().getTime());
      }
    }
    String sectionsWhere;
    String[] sections = query.getSections();
    // Section names match as substrings joined with OR. For example, sections music and art yield
    // (name LIKE '%music%' OR name LIKE '%art%').
    if (sections != null && sections.length > 0) {
      sectionsWhere = "(";
      ArrayList<String> sqlSections = new ArrayList<String>(sections.length);
      for (String curSection : sections) {
        sqlSections.add("calendar_event_sections.name LIKE ?");
        args.add("%" + curSection + "%");
      }
      sectionsWhere += TextUtils.join(" OR ", sqlSections.toArray());
      sectionsWhere += ")";
      where.add(sectionsWhere);
    }
    String term = query.getTerm();
    // One term fills two placeholders, so it is added twice, in the order title then body.
    if (term != null && !term.isEmpty()) {
      where.add("(title LIKE ? OR body LIKE ?)");
      args.add("%" + term + "%");
      args.add("%" + term + "%");
    }
    if (where.size() > 0) {
      // All conditions are joined with AND, and the bind arguments were appended in the same order
      // as their placeholders.
      sql += " WHERE " + TextUtils.join(" AND ", where.toArray()) + " ";
    }
    // Results are capped at the 50 earliest-starting matches.
    sql += "ORDER BY starttime LIMIT 50";
    LogUtils.LOGD(TAG, sql);
    Cursor eventCursor = db.rawQuery(sql, args.toArray(new String[0]));
    if (eventCursor == null) {
      LogUtils.LOGD(TAG, "result empty");
      data = CalendarEventsData.EMPTY_SET;
    } else {
      // The loop copies each column back into a new CalendarEvent; an empty cursor skips the loop
      // and yields an empty list.
      eventCursor.moveToFirst();
      while (!eventCursor.isAfterLast()) {
        CalendarEvent event = new CalendarEvent(this);
        event.setId(getColumnString(eventCursor, "id"));
        event.setTitle(getColumnString(eventCursor, "title"));
        event.setStartTime(new Date(getColumnLong(eventCursor, "starttime")));
        event.setEndtime(new Date(getColumnLong(eventCursor, "endtime")));
        event.setLast_updated(new Date(getColumnLong(eventCursor, "last_updated")));
        event.setDuration_seconds(getColumnInt(eventCursor, "duration_seconds"));
        event.setSchedule(getColumnString(eventCursor, "schedule"));
        event.setBody(getColumnString(eventCursor, "body"));
        event.setUrl(getColumnString(eventCursor, "url"));
        event.setWebsite(getColumnString(eventCursor, "website"));
        event.setCost(getColumnString(eventCursor, "cost"));
        event.setLatitude(getColumnString(eventCursor, "latitude"));
        event.setLongitude(getColumnString(eventCursor, "longitude"));
        event.setVenue_uuid(getColumnString(eventCursor, "venue_uuid"));
        event.setVenue_logo(getColumnString(eventCursor, "venue_logo"));
        event.setVenue_name(getColumnString(eventCursor, "venue_name"));
        event.setVenue_url(getColumnString(eventCursor, "venue_url"));
        event.setVenue_address(getColumnString(eventCursor, "venue_address"));
        event.setVenue_city(getColumnString(eventCursor, "venue_city"));
        event.setVenue_state(getColumnString(eventCursor, "venue_state"));
        event.setVenue_zip(getColumnString(eventCursor, "venue_zip"));
        event.setVenue_latitude(getColumnString(eventCursor, "venue_latitude"));
        event.setVenue_longitude(getColumnString(eventCursor, "venue_longitude"));
        event.setContact_name(getColumnString(eventCursor, "contact_name"));
        event.setContact_phone(getColumnString(eventCursor, "contact_phone"));
        event.setContact_email(getColumnString(eventCursor, "contact_email"));
        events.add(event);
        eventCursor.moveToNext();
      }
      eventCursor.close();
      LogUtils.LOGD(TAG, "events from query: " + events.size());
      // The last-updated time comes from the query log, or the epoch if this query was never
      // logged, which makes the data never fresh.
      data = new CalendarEventsData(events, new Date(query.getLastLoggedTimestamp(db)));
    }
    return data;
  }

  public void populateSectionsForEvent(CalendarEvent event) {
    String sql = "SELECT calendar_event_sections.name FROM calendar_event_sections "
        + "JOIN calendar_events on calendar_events._id = calendar_event_sections.calendar_event_id "
        + "WHERE calendar_events.id = ?";
    // Matches on the event's id column, so sections from every stored occurrence of that id are
    // appended to the event's list.
    Cursor sectionsCursor = db.rawQuery(sql, new String[] {String.valueOf(event.getId())});
    if (sectionsCursor != null) {
      sectionsCursor.moveToFirst();
      Integer nameColumn = sectionsCursor.getColumnIndex("name");
      while (!sectionsCursor.isAfterLast()) {
        event.getSections().add(sectionsCursor.getString(nameColumn));
        sectionsCursor.moveToNext();
      }
    }
    sectionsCursor.close();
  }

  public void flushOldData() {
    // clean up old calendar_events
    Date now = new Date();
    // Deletes only events that have already ended and were last updated more than a week ago;
    // their sections cascade.
    db.execSQL("DELETE FROM calendar_events WHERE endtime < " + now.getTime()
        + " AND last_updated < " + (now.getTime() - DateUtils.WEEK_IN_MILLIS));
    BloxDBQuery.flushOldData(db);
  }

  public void createStorage() {
    // Sections are dropped first because they reference calendar_events.
    db.execSQL("DROP TABLE IF EXISTS calendar_event_sections");
    db.execSQL("DROP TABLE IF EXISTS calendar_events");
    // title and body use NOCASE collation, and every time column holds epoch milliseconds as an
    // INTEGER.
    String sql = "CREATE TABLE calendar_events ( " +
        BaseColumns._ID + " INTEGER PRIMARY KEY, "
        + "id TEXT, "
        + "title TEXT COLLATE NOCASE, "
        + "starttime INTEGER, "
        + "endtime INTEGER, "
        + "duration_seconds INTEGER, "
        + "schedule TEXT, "
        + "body TEXT COLLATE NOCASE, "
        + "url TEXT, "
        + "website TEXT, "
        + "cost TEXT, "
        + "latitude TEXT, "
        + "longitude TEXT, "
        + "venue_uuid TEXT, "
        + "venue_logo TEXT, "
        + "venue_name TEXT, "
        + "venue_url TEXT, "
        + "venue_address TEXT, "
        + "venue_city TEXT, "
        + "venue_state TEXT, "
        + "venue_zip TEXT, "
        + "venue_latitude TEXT, "
        + "venue_longitude TEXT, "
        + "contact_name TEXT, "
        + "contact_phone TEXT, "
        + "contact_email TEXT, "
        + "last_updated INTEGER)";
    db.execSQL(sql);
    sql = "CREATE TABLE calendar_event_sections ( " +
        BaseColumns._ID + " INTEGER PRIMARY KEY, "
        + "calendar_event_id INTEGER REFERENCES calendar_events(" +
        BaseColumns._ID + ") ON DELETE CASCADE, name TEXT)";
    db.execSQL(sql);
  }
}
