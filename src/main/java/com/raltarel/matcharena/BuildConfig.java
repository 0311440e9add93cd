package com.raltarel.matcharena;

/**
 * Build constants.
 * Exposes BuildConfig.DEBUG / VERSION_NAME / APPLICATION_ID etc.
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.raltarel.matcharena";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 2001874;
    public static final String VERSION_NAME = "2.1.874";
}
