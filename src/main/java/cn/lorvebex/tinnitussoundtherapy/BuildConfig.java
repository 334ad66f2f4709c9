package cn.lorvebex.tinnitussoundtherapy;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "cn.lorvebex.tinnitussoundtherapy";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 20210317;
  public static final String VERSION_NAME = "1.0.01";
}
