/*
 * Describes a calendar request, either a category or a search query, that can travel in a Parcel.
 * request(mode) sends it to one of two static loaders. With LATEST, the loader fetches events over
 * the network, stores them and logs the query in the shared CalendarEventsDataSource, then answers
 * from the database. With CACHED, it reads only the database. preload refreshes every configured
 * category on a background thread at most once every six hours, tracked in the static lastPreload
 * field.
 */
package com.lee.news.db;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Parcel;
import android.text.format.DateUtils;
import android.util.Log;

import com.lee.news.NewsApplication;
import com.lee.news.config.CalendarCategory;
import com.lee.news.config.TNConfig;
import com.lee.news.io.CalendarEventsLoader;
import com.lee.news.model.CalendarEvent;
import com.lee.util.DateHelper;
import com.lee.util.LogUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CalendarDataRequest extends BloxDataRequest {

  private static final String TAG = LogUtils.makeLogTag("CalendarDataRequest");

  private enum RequestType {
    CATEGORY, QUERY
  }

  private final RequestType requestType;
  private final CalendarCategory category;
  private final CalendarEventsQuery query;
  /**
   * Created lazily by getDataSource and shared by every request, including the preload thread.
   */
  private static CalendarEventsDataSource calendarEventsDataSource;
  /**
   * Null until the first preload finishes; set from the background thread.
   */
  private static Date lastPreload;

  private CalendarDataRequest() {
    requestType = null;
    category = null;
    query = null;
  }

  public CalendarDataRequest(CalendarCategory category) {
    requestType = RequestType.CATEGORY;
    this.category = category;
    query = null;
  }

  public CalendarDataRequest(CalendarEventsQuery query) {
    requestType = RequestType.QUERY;
    this.query = query;
    category = null;
  }

  /**
   * Exactly one of category or query is set, matching requestType, so each branch reads only its
   * own field.
   */
  public CalendarEventsData request(Mode mode) {
    CalendarEventsData data = new CalendarEventsData(new ArrayList<CalendarEvent>(), new Date());
    switch (requestType) {
      case CATEGORY:
        LogUtils.LOGD(TAG, "loadCalendarCategory");
        data = loadCalendarCategory(category, mode);
        break;
      case QUERY:
        LogUtils.LOGD(TAG, "searchCalendar");
        data = searchCalendar(query, mode);
        break;
    }
    return data;
  }

  public boolean isQuery() {
    return requestType == RequestType.QUERY;
  }

  public String getUIName() {
    // Search requests have no category, so they get a fixed label.
    return requestType == RequestType.CATEGORY ? category.getName() : "Search results";
  }

  public String getQueryTerm() {
    String term = null;
    if (isQuery()) {
      term = query.getTerm();
    }
    return term;
  }

  public String getTrackerName() {
    return requestType == RequestType.CATEGORY ? category.getSectionName() : "calendarsearch";
  }

  public static void preload(final List<TNConfig.TNCategory> calendarCategories) {
    ConnectivityManager cm = (ConnectivityManager) NewsApplication.getContext().getSystemService(
        Context.CONNECTIVITY_SERVICE);
    NetworkInfo network = cm.getActiveNetworkInfo();
    boolean online = network != null && network.isConnected();
    // Skips when offline or when the last preload finished under six hours ago. For example, a
    // preload done at 08:00 blocks further preloads until 14:00. A preload still running leaves
    // lastPreload unchanged, so a second call can start another thread.
    if (!online || lastPreload != null && lastPreload.getTime() >= System.currentTimeMillis() - 6 * DateUtils.HOUR_IN_MILLIS) {
      Log.d("android-news", "Not preloading events");
    } else {
      Log.i("android-news", "preloading events");
      Runnable r = new Runnable() {
        @Override
        public void run() {
          for (TNConfig.TNCategory category : calendarCategories) {
            // Each configured category is rebuilt as a CalendarCategory from its title and path,
            // and always refreshed with LATEST.
            CalendarDataRequest.loadCalendarCategory(new CalendarCategory(category.getTitle(),
                category.getPath()), Mode.LATEST);
          }
          Log.i("android-news", "preloading of events is done");
          // The six-hour gap is counted from when this preload finished.
          lastPreload = new Date();
          // Old events and query logs are pruned only after all categories have loaded.
          getDataSource().flushOldData();
        }
      };
      // A new thread is started on each call that passes the check above.
      new Thread(r).start();
    }
  }

  private static CalendarEventsDataSource getDataSource() {
    if (calendarEventsDataSource == null) {
      calendarEventsDataSource = CalendarEventsDataSource.getInstance();
    }
    return calendarEventsDataSource;
  }

  protected static CalendarEventsData loadCalendarCategory(CalendarCategory category, Mode mode) {
    String[] sections = {category.getSectionName()};
    boolean happeningNow = false;
    CalendarEventsQuery.Builder queryBuilder = new CalendarEventsQuery.Builder()
        .inSections(sections);
    CalendarEventsQuery query;
    // These two sections ignore the section filter and use a happening-now query instead, so the
    // cached answer covers all sections. Other sections list events that end at or after the start
    // of today.
    if (category.getSectionName().equals("happening-now") || category.getSectionName().equals("general")) {
      happeningNow = true;
      query = new CalendarEventsQuery.Builder().happeningNow().build();
    } else {
      query = queryBuilder.startTime(DateHelper.getStartOfToday()).build();
    }
    if (mode == Mode.LATEST) {
      CalendarEventsLoader loader = new CalendarEventsLoader();
      ArrayList<CalendarEvent> events = loader.loadSection(category.getSectionName());
      // An empty download counts as nothing only for ordinary sections. For happening-now it still
      // falls through to the cached search, and nothing is inserted.
      if (events == null || (events.size() == 0 && !happeningNow)) {
        LogUtils.LOGD(TAG, "empty");
        return CalendarEventsData.EMPTY_SET;
      } else {
        LogUtils.LOGD(TAG, "events: " + events.size());
        // Logs the query's timestamp and then stores the events, so the later search reports this
        // fetch as its last-updated time.
        getDataSource().insertEventsMatchingQuery(query, events);
      }
    }
    // Every path that does not return early answers from the database, so results are limited by
    // the search's filters and its cap of 50 rows.
    return getDataSource().search(query);
  }

  /**
   * Same flow as loadCalendarCategory, except that the download comes from the loader's search and
   * any empty download returns EMPTY_SET.
   */
  protected static CalendarEventsData searchCalendar(CalendarEventsQuery query, Mode mode) {
    if (mode == Mode.LATEST) {
      CalendarEventsLoader loader = new CalendarEventsLoader();
      ArrayList<CalendarEvent> events = loader.search(query);
      if (events == null || events.size() == 0) {
        LogUtils.LOGD(TAG, "empty");
        return CalendarEventsData.EMPTY_SET;
      } else {
        LogUtils.LOGD(TAG, "events: " + events.size());
        getDataSource().insertEventsMatchingQuery(query, events);
      }
    }
    return getDataSource().search(query);
  }

  // Parcelable methods

  public CalendarDataRequest(Parcel parcel) {
    // Reads the type name first and then a single Parcelable, the same order that writeToParcel
    // writes them; changing one without the other breaks unparceling.
    requestType = RequestType.valueOf(parcel.readString());
    if (requestType == RequestType.CATEGORY) {
      category = parcel.readParcelable(CalendarCategory.class.getClassLoader());
      query = null;
    } else {
      query = parcel.readParcelable(CalendarEventsQuery.class.getClassLoader());
      category = null;
    }
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int i) {
    // Stores the enum name as a string, which valueOf turns back into the enum in the Parcel
    // constructor.
    parcel.writeString(requestType.toString());
    if (requestType == RequestType.CATEGORY) {
      parcel.writeParcelable(category, 0);
    } else {
      parcel.writeParcelable(query, 0);
    }
  }

  /**
   * Android uses this to rebuild requests from a Parcel; arrays are sized by the given count.
   */
  public static final Creator CREATOR =
      new Creator() {
        public CalendarDataRequest createFromParcel(Parcel parcel) {
          return new CalendarDataRequest(parcel);
        }

        public CalendarDataRequest[] newArray(int i) {
          return new CalendarDataRequest[i];
        }
      };
}
