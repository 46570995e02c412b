package com.elvivik.socialcloud.sdk.log;

@SuppressWarnings("ALL")
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.elvivik.socialcloud.sdk.log";
  public static final String BUILD_TYPE = "release";
}
