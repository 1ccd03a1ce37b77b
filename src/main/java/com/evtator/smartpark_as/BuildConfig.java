package com.evtator.smartpark_as;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.evtator.smartpark_as";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 10;
  public static final String VERSION_NAME = "2.3.1";
  // Fields from default config.
  public static final long BUILD_VERSION = 672L;
  public static final String BUILD_TIME = "2022-09-16 09:34:37";
}
