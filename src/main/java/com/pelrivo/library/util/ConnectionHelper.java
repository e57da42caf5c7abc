package com.pelrivo.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Answers whether the device is online, for forms that must not start sending without a network.
 *
 * *requires* following permissions:
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 */
public final class ConnectionHelper {

    private static final String TAG = ConnectionHelper.class.getSimpleName();

    private ConnectionHelper() {
    }

    /**
     * Tells whether an active network is connected, whatever its type.
     *
     * @param context any context
     * @return true when a connected network is active, false without one (or without a context)
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm == null ? null : cm.getActiveNetworkInfo();
        boolean available = activeNetInfo != null && activeNetInfo.isConnected();
        Log.v(TAG, "isNetworkAvailable: " + available);
        return available;
    }
}
