package valbetro.easysignage;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final boolean LITE_AI_FORCE_ON = false;

  public static final String APPLICATION_ID = "digitalsignage.app.screenfusion";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "reseller_branded_ai";
  public static final int VERSION_CODE = 281;
  public static final String VERSION_NAME = "1.281";
}
