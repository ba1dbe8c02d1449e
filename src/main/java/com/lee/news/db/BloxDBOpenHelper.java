/*
 * Opens the app's SQLite database at version 1. On both creation and upgrade it builds the schema
 * through BloxDBOpener, and an upgrade drops and recreates every table, so cached rows are lost.
 */
package com.lee.news.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class BloxDBOpenHelper extends SQLiteOpenHelper {

  public BloxDBOpenHelper(Context context) {
    super(context, "bloxdb", null, 1);
  }

  @Override
  public void onCreate(SQLiteDatabase db) {
    Log.i("android-news", "DB::onCreate()");
    BloxDBOpener.createDB(db);
  }

  @Override
  public void onUpgrade(SQLiteDatabase db, int oldVer, int newVer) {
    BloxDBOpener.createDB(db);
  }

  @Override
  public void onOpen(SQLiteDatabase db) {
    super.onOpen(db);
    // A read-only database cannot take the cache writes this package makes, so it is treated as
    // fatal.
    if (db.isReadOnly()) {
      throw new Error("bloxDB is read only!");
    } else {
      // Enabled on every open so that deleting a calendar event cascades to its section rows.
      db.execSQL("PRAGMA foreign_keys=ON;");
    }
  }
}
