package pl.daldazo.bestwifikeeper;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "pl.daldazo.bestwifikeeper";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "3.0.188";
  public static final String MAIN_ACTIVITY = "pl.daldazo.bestwifikeeper.ui.MainActivity";
  public static final int VERSION_CODE = 188;
}
