package com.pelrivo.android.library.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Works out the current connection state and receives its changes from
 * {@link com.pelrivo.android.library.listener.ConnectionStateListener}. The app subclasses it
 * and decides in {@link #updateConnectionState(int)} what a change means for it.
 *
 * *requires* following permissions:
 * <uses-permission android:name="android.permission.ACCESS_NETWORK_STATE"/>
 */
public abstract class ConnectionStateHelper {

    private static final String TAG = ConnectionStateHelper.class.getSimpleName();

    /**
     * No connected network.
     */
    public static final int STATE_DISCONNECTED = -1;

    /**
     * A mobile network is connected.
     */
    public static final int STATE_MOBILE = ConnectivityManager.TYPE_MOBILE + 1;

    /**
     * A wifi network is connected.
     */
    public static final int STATE_WIFI = ConnectivityManager.TYPE_WIFI + 1;

    /**
     * Returns the current connection state: {@link #STATE_WIFI}, {@link #STATE_MOBILE}, or
     * {@link #STATE_DISCONNECTED} when no wifi or mobile network is connected.
     */
    public static int getConnectionState(Context context) {
        int state = STATE_DISCONNECTED;

        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = cm == null ? null : cm.getActiveNetworkInfo();

        if (activeNetInfo != null && activeNetInfo.isConnected()) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                state = STATE_WIFI;
            } else if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                state = STATE_MOBILE;
            }
        }

        Logger.d(TAG, "getConnectionState: " + state);
        return state;
    }

    /**
     * Receives the connection state after a connectivity change.
     *
     * @param connectionState the state {@link #getConnectionState(Context)} gave
     */
    public abstract void updateConnectionState(int connectionState);
}
