package com.pridalor.nm;

public final class BuildConfig {
    public static final String APPLICATION_ID = "com.sampleclient.app";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "sampleclient";
    public static final int VERSION_CODE = 5005785;
    public static final String VERSION_NAME = "8.270.2";
}
