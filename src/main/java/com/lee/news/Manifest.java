/*
 * Holds the app's custom permission names as string constants in the nested permission class, each
 * prefixed by the application id.
 */
package com.lee.news;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.iowapoliticsnow.news.permission.C2D_MESSAGE";
    public static final String RECEIVE_ADM_MESSAGE = "com.iowapoliticsnow.news.permission.RECEIVE_ADM_MESSAGE";
    public static final String UA_DATA = "com.iowapoliticsnow.news.permission.UA_DATA";
  }
}
