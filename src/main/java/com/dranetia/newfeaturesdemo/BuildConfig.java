package com.dranetia.newfeaturesdemo;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.dranetia.newfeaturesdemo";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String VERSION_NAME = "2.1";
    public static final int VERSION_CODE = 21;
}
