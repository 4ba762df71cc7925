package com.velralia;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.velralia";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "webike";
  public static final int VERSION_CODE = 2239;
  public static final String VERSION_NAME = "2.1.22 - Move App";
  public static final boolean IS_ESKA_ENABLED = true;
  public static final boolean IS_LOCATION_FUSED = false;
  public static final boolean IS_LOCATIONSERVICE_DEBUG = false;
  public static final boolean IS_CHALLENGE_ENABLED = true;
  public static final boolean IS_HEART_RATE_ENABLED = true;
  public static final boolean IS_MAP_FIX_ENABLED = false;
  public static final boolean IS_MAP_DEBUG_ENABLED = false;
  public static final boolean showRacks = false;
}
