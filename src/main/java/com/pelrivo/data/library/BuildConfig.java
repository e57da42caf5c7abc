package com.pelrivo.data.library;

public final class BuildConfig {
    public static final String LIBRARY_PACKAGE_NAME = "com.pelrivo.data.library";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
    public static final String BUILD_TYPE = "release";
}
