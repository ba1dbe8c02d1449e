package com.lee.news;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.iowapoliticsnow.news";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "iowapoliticsnow";
  public static final int VERSION_CODE = 1603;
  public static final String VERSION_NAME = "2.9.9";
}
