package com.seltarix.mw3;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.seltarix.mw3";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 1331065;
    public static final String VERSION_NAME = "1.1.1331064";
}
