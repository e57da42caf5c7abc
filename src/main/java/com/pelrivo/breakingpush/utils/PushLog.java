package com.pelrivo.breakingpush.utils;

import android.util.Log;

/**
 * Log gate of the push library in front of android.util.Log; every tag gets TAG_PREFIX.
 */
public final class PushLog {

    private static final String TAG_PREFIX = "BreakingPush - ";

    private PushLog() {
    }

    /**
     * Writes a debug message.
     */
    public static void d(String tag, String message) {
        Log.d(TAG_PREFIX + tag, String.valueOf(message));
    }

    /**
     * Writes an info message.
     */
    public static void i(String tag, String message) {
        Log.i(TAG_PREFIX + tag, String.valueOf(message));
    }

    /**
     * Writes a warning.
     */
    public static void w(String tag, String message) {
        Log.w(TAG_PREFIX + tag, String.valueOf(message));
    }

    /**
     * Writes an error.
     */
    public static void e(String tag, String message) {
        Log.e(TAG_PREFIX + tag, String.valueOf(message));
    }
}
