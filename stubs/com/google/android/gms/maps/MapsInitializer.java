// Stand-in for Google Maps' com.google.android.gms.maps.MapsInitializer (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps;

import android.content.Context;

import com.google.android.gms.common.ConnectionResult;

/**
 * Readies the maps classes before a map exists. The plain stand-in needs no services, so it only
 * remembers that it ran.
 */
public final class MapsInitializer {
    private static boolean initialized = false;

    private MapsInitializer() {
    }

    /**
     * @return ConnectionResult.SUCCESS, since nothing outside the app is needed
     */
    public static synchronized int initialize(Context context) {
        if (context == null) {
            throw new NullPointerException("Context is null");
        }
        initialized = true;
        return ConnectionResult.SUCCESS;
    }

    /** Whether initialize ran. */
    public static synchronized boolean isInitialized() {
        return initialized;
    }
}
