package com.pelrivo.breakingpush;

import android.content.Context;

/**
 * Holds the push configuration of the app. The console knows an app by its app id, which is the
 * app's package name (e.g. "de.swr.ard_buffet").
 */
public final class ConfigurationManager {

    private static final String TAG = ConfigurationManager.class.getSimpleName();

    private static String appID;

    private ConfigurationManager() {
    }

    /**
     * Reads the configuration from the app; called by {@link BreakingPush#onApplicationCreate}.
     *
     * @param context any context of the app
     */
    static void init(Context context) {
        appID = context.getPackageName();
    }

    /**
     * Returns the app id the console knows the app by, or null before
     * {@link BreakingPush#onApplicationCreate} ran.
     */
    public static String getAppID() {
        return appID;
    }
}
