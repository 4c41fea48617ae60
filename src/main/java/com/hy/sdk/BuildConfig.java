package com.hy.sdk;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String LIBRARY_PACKAGE_NAME = "com.hy.sdk";
    public static final String BUILD_TYPE = "sdk";
    public static final String VERSION_NAME = "1.0.0";
    public static final String SDK_NAME = "AndroidSDK";
}
