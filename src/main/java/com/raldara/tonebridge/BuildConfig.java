package com.raldara.tonebridge;

public final class BuildConfig {
  public static final boolean DEBUG = false;

  public static final String APPLICATION_ID = "com.raldara.tonebridge";

  public static final String BUILD_TYPE = "release";

  public static final int VERSION_CODE = 38;

  public static final String VERSION_NAME = "1.4.3";
}
