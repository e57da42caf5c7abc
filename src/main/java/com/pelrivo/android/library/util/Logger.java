package com.pelrivo.android.library.util;

import android.util.Log;

/**
 * Static log facade of the library in front of android.util.Log. It offers both naming styles
 * the code uses side by side: the short ones (d, i, w, e) and the long ones (verbose, debug,
 * warn, error); {@link #log(String, String)} writes a plain debug line.
 */
public final class Logger {

    private static final String TAG = Logger.class.getSimpleName();

    private Logger() {
    }

    /**
     * Writes a debug message.
     */
    public static void log(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Writes a verbose message.
     */
    public static void verbose(String tag, String message) {
        Log.v(tag, String.valueOf(message));
    }

    /**
     * Writes a debug message.
     */
    public static void debug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    /**
     * Writes a warning.
     */
    public static void warn(String tag, String message) {
        Log.w(tag, String.valueOf(message));
    }

    /**
     * Writes an error.
     */
    public static void error(String tag, String message) {
        Log.e(tag, String.valueOf(message));
    }

    /**
     * Writes an error with the throwable's stack trace.
     */
    public static void error(String tag, String message, Throwable throwable) {
        Log.e(tag, String.valueOf(message), throwable);
    }

    /**
     * Writes a debug message (short form of {@link #debug(String, String)}).
     */
    public static void d(String tag, String message) {
        debug(tag, message);
    }

    /**
     * Writes an info message.
     */
    public static void i(String tag, String message) {
        Log.i(tag, String.valueOf(message));
    }

    /**
     * Writes a warning (short form of {@link #warn(String, String)}).
     */
    public static void w(String tag, String message) {
        warn(tag, message);
    }

    /**
     * Writes an error (short form of {@link #error(String, String)}).
     */
    public static void e(String tag, String message) {
        error(tag, message);
    }
}
