/*
 * Wraps android.util.Log, adds a fixed prefix to every tag and lets each level be switched on or
 * off through public static flags. Error, warn and info start enabled; debug and verbose start
 * disabled.
 */
package com.pelrivo.tools.library.utils;

import android.util.Log;

public class LibLog {
	public static boolean ERROR = true;
	public static boolean WARN = true;
	public static boolean INFO = true;
	public static boolean DEBUG = false;
	public static boolean VERBOSE = false;

	private static String TAG_PREFIX = "KonsoleToolsLibrary - ";

	/**
	 * Each method logs only if its level's flag is set at call time, so setLogLevel or a direct
	 * flag change takes effect on the next call.
	 */
	public static void d(String tag, String messsage) {
		if (DEBUG) {
			Log.d(TAG_PREFIX + tag, messsage);
		}
	}

	public static void e(String tag, String messsage) {
		if (ERROR) {
			Log.e(TAG_PREFIX + tag, messsage);
		}
	}

	public static void i(String tag, String messsage) {
		if (INFO) {
			Log.i(TAG_PREFIX + tag, messsage);
		}
	}

	/**
	 * Levels are cumulative: a value n turns on the first n of error, warn, info, debug and
	 * verbose. For example, 3 enables error, warn and info; 0 or less disables all; 5 or more
	 * enables all.
	 */
	public static void setLogLevel(int logLevel) {
		ERROR = logLevel > 0;
		WARN = logLevel > 1;
		INFO = logLevel > 2;
		DEBUG = logLevel > 3;
		VERBOSE = logLevel > 4;
	}

	public static void v(String tag, String messsage) {
		if (VERBOSE) {
			Log.v(TAG_PREFIX + tag, messsage);
		}
	}

	public static void w(String tag, String messsage) {
		if (WARN) {
			Log.w(TAG_PREFIX + tag, messsage);
		}
	}

	public static void d(String tag, String messsage, Throwable throwable) {
		if (DEBUG) {
			Log.d(TAG_PREFIX + tag, messsage, throwable);
		}
	}

	public static void e(String tag, String messsage, Throwable throwable) {
		if (ERROR) {
			Log.e(TAG_PREFIX + tag, messsage, throwable);
		}
	}

	public static void i(String tag, String messsage, Throwable throwable) {
		if (INFO) {
			Log.i(TAG_PREFIX + tag, messsage, throwable);
		}
	}

	public static void v(String tag, String messsage, Throwable throwable) {
		if (VERBOSE) {
			Log.v(TAG_PREFIX + tag, messsage, throwable);
		}
	}

	public static void w(String tag, String messsage, Throwable throwable) {
		if (WARN) {
			Log.w(TAG_PREFIX + tag, messsage, throwable);
		}
	}
}
