package ru.velneza.android;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dorsatix.velneria";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "apk";
    public static final int VERSION_CODE = 271;
    public static final String VERSION_NAME = "5.1.0";
}
