package com.lordario.sdk.channel.dbs_domestic;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "sigmobTobid";
    public static final String LIBRARY_PACKAGE_NAME = "com.lordario.sdk.channel.dbs_domestic";
    public static final String ADS_PROVIDER = "sigmobTobid";
}
