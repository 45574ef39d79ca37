package com.huawei.hmscore;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final String APPLICATION_ID = "com.huawei.hmscore";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "product";

    public static final int VERSION_CODE = -1;

    public static final String VERSION_NAME = "";

    public static final boolean DEBUG = false;
}
