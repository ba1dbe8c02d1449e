/*
 * Holds one shared writable database, opened lazily through BloxDBOpenHelper and returned on every
 * later call to open.
 */
package com.lee.news.db;

import android.database.sqlite.SQLiteDatabase;

import com.lee.news.NewsApplication;

public class BloxDBOpener {

  private static SQLiteDatabase db;

  private BloxDBOpener() {
  }

  public static SQLiteDatabase open() {
    if (db == null) {
      BloxDBOpenHelper helper = new BloxDBOpenHelper(NewsApplication.getContext());
      db = helper.getWritableDatabase();
    }
    return db;
  }

  static void createDB(SQLiteDatabase BloxDB) {
    // Stored first so that CalendarEventsDataSource.getInstance, which calls open, reuses the
    // database being created instead of opening another helper.
    db = BloxDB;
    CalendarEventsDataSource.getInstance().createStorage();
    BloxDBQuery.createStorage(db);
  }
}
