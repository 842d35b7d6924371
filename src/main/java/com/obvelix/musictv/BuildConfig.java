package com.obvelix.musictv;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.zssa.musicair2";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "airmusic";
  public static final int VERSION_CODE = 2;
  public static final String VERSION_NAME = "";
  public static final int MYVERSION = 2;
}
