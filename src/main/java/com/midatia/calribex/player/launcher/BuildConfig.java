package com.midatia.calribex.player.launcher;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "authdigicel.calribex.com.midatia3";
    public static final String BUILD_TYPE = "release";
    public static final int VERSION_CODE = 27289672;
    public static final String VERSION_NAME = "14.0.7 build 3.27289668.461b117";
}
