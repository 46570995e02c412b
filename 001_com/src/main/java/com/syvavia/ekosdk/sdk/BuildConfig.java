package com.syvavia.ekosdk.sdk;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.syvavia.ekosdk.sdk";
  public static final String BUILD_TYPE = "release";
  public static final String GIT_SHA = "c9bffd3";
  public static final String GIT_COMMIT_HASH = "c9bffd3db603ebf22541482991169792fbde0316";
  public static final String GIT_BRANCH = "HEAD";
  public static final long VERSION_CODE = 72900000;
  public static final String VERSION_NAME = "7.29.0";
  public static final int EKO_USER_DATABASE_VERSION = 72900000;
}
