package com.calrelor.ginger;

public final class BuildConfig {

    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.calrelor.ginger";

    public static final String BUILD_TYPE = "release";
    public static final String CHANNEL = "百度应用市场";
    public static final int VERSION_CODE = 10505;

    public static final String PLACEHOLDER = "";

}
