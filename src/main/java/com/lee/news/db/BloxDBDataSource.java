/*
 * Base for data sources that read one named column from a cursor's current row as a string, long
 * or integer, looking up the column index on every call.
 */
package com.lee.news.db;

import android.database.Cursor;

public class BloxDBDataSource {
  protected String getColumnString(Cursor cursor, String name) {
    return cursor.getString(cursor.getColumnIndex(name));
  }

  protected Long getColumnLong(Cursor cursor, String name) {
    return cursor.getLong(cursor.getColumnIndex(name));
  }

  protected Integer getColumnInt(Cursor cursor, String name) {
    return cursor.getInt(cursor.getColumnIndex(name));
  }
}
