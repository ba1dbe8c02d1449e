/*
 * Records when each query last fetched data. Each subclass supplies a hash string, log keeps a
 * single timestamp row per hash in query_log, and getLastLoggedTimestamp reads that row back.
 * createStorage must run before any logging, and flushOldData removes rows older than a week.
 */
package com.lee.news.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;
import android.text.format.DateUtils;
import android.util.Log;

import com.lee.util.DateHelper;

import java.util.Date;

public abstract class BloxDBQuery {

  protected abstract String getLogHash();

  static void createStorage(SQLiteDatabase db) {
    db.execSQL("DROP TABLE IF EXISTS query_log");
    String sql = "CREATE TABLE query_log ( " + BaseColumns._ID
        + " INTEGER PRIMARY KEY, loghash TEXT, timestamp INTEGER)";
    db.execSQL(sql);
  }

  static void flushOldData(SQLiteDatabase db) {
    // The cutoff is one week before the start of today, so a row logged eight days ago is deleted
    // and one logged six days ago is kept.
    db.execSQL(
        "DELETE FROM query_log WHERE timestamp < " + (DateHelper.getStartOfToday().getTime() - DateUtils.WEEK_IN_MILLIS));
  }

  void log(SQLiteDatabase db, Date date) {
    String loghash = getLogHash();
    String sql = "DELETE FROM query_log WHERE loghash = ?";
    // Deleting before inserting keeps at most one row per hash, so the newest call wins.
    db.execSQL(sql, new Object[] {loghash});

    ContentValues cv = new ContentValues();
    cv.put("loghash", loghash);
    cv.put("timestamp", date.getTime());
    db.insert("query_log", null, cv);
  }

  Long getLastLoggedTimestamp(SQLiteDatabase db) {
    String loghash = getLogHash();
    // Stays 0, the epoch, when the hash was never logged or its row was flushed.
    Long timestamp = 0L;
    String sql = "SELECT * FROM query_log WHERE loghash = ?";
    Cursor cursor = db.rawQuery(sql, new String[] {loghash});
    if (cursor != null && cursor.getCount() != 0) {
      if (cursor.getCount() != 1) {
        Log.w("android-news", "BloxDBQuery found " + cursor.getCount() + " rows for loghash "
            + loghash);
      }
      cursor.moveToFirst();
      timestamp = cursor.getLong(cursor.getColumnIndex("timestamp"));
      cursor.close();
    } else if (cursor != null) {
      cursor.close();
    }
    return timestamp;
  }
}
