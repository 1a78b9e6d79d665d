package tw.gov.mivorix.manager.base;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "tw.gov.mivorix.manager.base";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 60;
    public static final String VERSION_NAME = "0.0.6";
    // Fields from default config.
    public static final String API_HOST = "service.example";
}
