/*
 * Gates each android.util.Log call behind a static per-level switch and prefixes every tag with a
 * fixed library label. Each d/e/i/v/w method, with or without a Throwable, checks its level's flag
 * and forwards the call only when that flag is true. setLogLevel resets all five flags at once.
 */
package com.pelrivo.data.library.utils;

public class LibLog {

    /**
     * Until setLogLevel is called, ERROR, WARN and INFO are on and DEBUG and VERBOSE are off.
     */
    public static boolean ERROR = true;
    public static boolean WARN = true;
    public static boolean INFO = true;
    public static boolean DEBUG = false;
    public static boolean VERBOSE = false;

    /**
     * The prefix is joined to the caller's tag, so tag "Sync" is logged as the prefix followed by
     * "Sync".
     */
    private static String TAG_PREFIX = "KonsoleDataLibrary - ";

    public static void d(String tag, String msg) {

        if (DEBUG) {
            android.util.Log.d(TAG_PREFIX + tag, msg);
        }
    }

    public static void e(String tag, String msg) {

        if (ERROR) {
            android.util.Log.e(TAG_PREFIX + tag, msg);
        }

    }

    public static void i(String tag, String msg) {

        if (INFO) {
            android.util.Log.i(TAG_PREFIX + tag, msg);
        }

    }

    /**
     * Each level is enabled when logLevel exceeds its threshold. For example, 3 turns on ERROR,
     * WARN and INFO but leaves DEBUG and VERBOSE off, 0 or below turns off all five, and 5 or
     * above turns on all five.
     */
    public static void setLogLevel(int logLevel) {

        ERROR = logLevel > 0;
        WARN = logLevel > 1;
        INFO = logLevel > 2;
        DEBUG = logLevel > 3;
        VERBOSE = logLevel > 4;
    }

    public static void v(String tag, String msg) {

        if (VERBOSE) {
            android.util.Log.v(TAG_PREFIX + tag, msg);
        }

    }

    public static void w(String tag, String msg) {

        if (WARN) {
            android.util.Log.w(TAG_PREFIX + tag, msg);
        }
    }

    public static void d(String tag, String msg, Throwable tr) {

        if (DEBUG) {
            android.util.Log.d(TAG_PREFIX + tag, msg, tr);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {

        if (ERROR) {
            android.util.Log.e(TAG_PREFIX + tag, msg, tr);
        }

    }

    public static void i(String tag, String msg, Throwable tr) {

        if (INFO) {
            android.util.Log.i(TAG_PREFIX + tag, msg, tr);
        }

    }

    public static void v(String tag, String msg, Throwable tr) {

        if (VERBOSE) {
            android.util.Log.v(TAG_PREFIX + tag, msg, tr);
        }

    }

    public static void w(String tag, String msg, Throwable tr) {

        if (WARN) {
            android.util.Log.w(TAG_PREFIX + tag, msg, tr);
        }

    }

}
