package com.pelrivo.breakingpush.utils;

import android.util.Log;

/**
 * Log gate of the push library in front of android.util.Log, like the other libraries' LibLog:
 * static per-level switches, and every tag gets TAG_PREFIX. The defaults match setLogLevel(3):
 * error, warn and info are on, debug off.
 */
public final class PushLog {

    private static final String TAG_PREFIX = "BreakingPush - ";

    private static boolean ERROR = true;
    private static boolean WARN = true;
    private static boolean INFO = true;
    private static boolean DEBUG = false;

    private PushLog() {
    }

    /**
     * Each level turns on when logLevel exceeds its threshold: 0 or less disables everything,
     * 1 error, 2 also warn, 3 also info, 4 or more also debug.
     */
    public static void setLogLevel(int logLevel) {
        ERROR = logLevel > 0;
        WARN = logLevel > 1;
        INFO = logLevel > 2;
        DEBUG = logLevel > 3;
    }

    /**
     * Writes a debug message.
     */
    public static void d(String tag, String message) {
        if (DEBUG) {
            Log.d(TAG_PREFIX + tag, String.valueOf(message));
        }
    }

    /**
     * Writes an info message.
     */
    public static void i(String tag, String message) {
        if (INFO) {
            Log.i(TAG_PREFIX + tag, String.valueOf(message));
        }
    }

    /**
     * Writes a warning.
     */
    public static void w(String tag, String message) {
        if (WARN) {
            Log.w(TAG_PREFIX + tag, String.valueOf(message));
        }
    }

    /**
     * Writes an error.
     */
    public static void e(String tag, String message) {
        if (ERROR) {
            Log.e(TAG_PREFIX + tag, String.valueOf(message));
        }
    }
}
