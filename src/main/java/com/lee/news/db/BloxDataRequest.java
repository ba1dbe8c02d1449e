package com.lee.news.db;

import android.os.Parcelable;

/**
 * Parcelable base for data requests; Mode chooses cached or refreshed data.
 */
public abstract class BloxDataRequest implements Parcelable {

  public enum Mode {
    CACHED, LATEST
  }
}
