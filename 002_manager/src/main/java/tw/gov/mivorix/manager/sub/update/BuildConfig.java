package tw.gov.mivorix.manager.sub.update;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "tw.gov.mivorix.manager.sub.update";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 70;
  public static final String VERSION_NAME = "0.0.7";
  public static final String API_HOST = "update-service.example";
}
