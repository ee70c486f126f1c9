package jp.co.calralio.milemobile;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jp.co.calralio.milemobile";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "nodebugmodeNodevStore";
  public static final String FLAVOR_config = "nodebugmode";
  public static final String FLAVOR_env = "nodev";
  public static final int VERSION_CODE = 184;
  public static final String VERSION_NAME = "5.5.5";
  public static final boolean IS_NEW_ARCHITECTURE_ENABLED = false;
  public static final boolean IS_HERMES_ENABLED = true;
  public static final String CONFIG = "NODEBUGMODE";
  public static final String FIREBASE_APP_CHECK_DEBUG_TOKEN_ANDROID = "YOUR_APP_CHECK_DEBUG_TOKEN_ANDROID";
  public static final String FIREBASE_APP_CHECK_DEBUG_TOKEN_IOS = "YOUR_APP_CHECK_DEBUG_TOKEN_IOS";
  public static final String FLAVOR_distribution = "store";
  public static final String DISTRIBUTION = "STORE";
}
