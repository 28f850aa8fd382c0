package com.melretia.activity;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.melretia.iredarca";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Flavor_iRedARCA";
  public static final int VERSION_CODE = 47;
  public static final String VERSION_NAME = "1.0.19";
  public static final String BUGFENDER_KEY = "YOUR_BUGFENDER_KEY";
  public static final boolean IS_RETAILER = false;
  public static final boolean IS_SFA_APP = true;
}
