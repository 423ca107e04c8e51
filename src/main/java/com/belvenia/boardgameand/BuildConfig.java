package com.belvenia.boardgameand;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvenia.boardgameand";
  public static final String BUILD_TYPE = "release";
  // Field from default config.
  public static final int VERSION_CODE = 1000052;
  // Field from default config.
  public static final String VERSION_NAME = "1.0.5";
}
