package cl.nortalio.somos_transurbano_conductor;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "cl.nortalio.somos_transurbano_conductor";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 9;
  public static final String VERSION_NAME = "9";
}
