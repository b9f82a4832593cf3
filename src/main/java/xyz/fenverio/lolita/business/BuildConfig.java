package xyz.fenverio.lolita.business;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "xyz.fenverio.lolita.business";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = -1;
  public static final String VERSION_NAME = "";

  public static final Boolean IsDebug = false;
  // Field from build type: release
  public static final String URL_HOST = "https://api.shortvideo.example/";
  public static final String WEB_URL_HOST = "https://m.shortvideo.example/";
}
