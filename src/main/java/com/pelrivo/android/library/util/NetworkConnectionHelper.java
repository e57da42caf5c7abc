/*
 * Broadcast receiver that classifies the active network and passes the result to every registered
 * listener. The connection state and the listener list are static, so every receiver instance and
 * every caller of addListener or removeListener share them. Each onReceive first recomputes
 * networkState and then notifies the listeners in registration order. Listeners hear nothing until
 * a broadcast has arrived.
 */
package com.pelrivo.android.library.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * receiver that notifies all registered listeners about the current
 * network connection state whenever it receives a broadcast.
 * 
 * *requires* following permissions:
 * <uses-permission
 * android:name="android.permission.ACCESS_NETWORK_STATE"/>
 */
public class NetworkConnectionHelper extends BroadcastReceiver {

    private static final String     TAG             = NetworkConnectionHelper.class.getSimpleName();

    /**
     * A positive value means connected (1 mobile, 2 wifi), a negative value means no usable
     * network, and 0 means no broadcast has been handled yet.
     */
    protected static int            networkState    = 0;
    protected static List<NetworkListener> listeners = new ArrayList<NetworkListener>();

    public static void addListener(NetworkListener listener) {
        // contains relies on equals, so a listener that is already registered is not added twice.
        if (listeners.contains(listener)) {
            Log.d(TAG, "listener already added " + listener.getClass().getSimpleName());
        } else {
            listeners.add(listener);
        }
    }

    /**
     * Returns 1 if mobile connected; 2 if wifi is connected; -1 otherwise.
     */
    private static int getNetworkType(Context context) {
        int connectionStatus = -1;

        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();

        if (activeNetInfo != null) {
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                // TYPE_WIFI is 1 and TYPE_MOBILE is 0, so the results are 2 and 1. Any other
                // active type, such as ethernet, stays -1 and is reported as unavailable.
                connectionStatus = ConnectivityManager.TYPE_WIFI + 1;
            }
            if (activeNetInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                connectionStatus = ConnectivityManager.TYPE_MOBILE + 1;
            }
        }

        return connectionStatus;
    }

    private static void notifyListener(NetworkListener listener) {
        if (listener == null) return;
        // Each callback is wrapped separately, so an exception from one listener does not stop the
        // others from being notified.
        if (networkState > 0) {
            try {
                listener.networkAvailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (networkState < 0) {
            try {
                listener.networkUnavailable();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Log.d(TAG, "Connection state not be determined");
        }
    }

    private void notifyListeners() {
        for (NetworkListener listener : listeners) {
            notifyListener(listener);
        }
    }

    public static void removeListener(NetworkListener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // The state must be stored before notifying, because notifyListener reads the static
            // field rather than a parameter.
            networkState = getNetworkType(context);
            notifyListeners();
        } catch (Exception e) {
            Log.e(getClass().getSimpleName(), "got an error onReceive: \n", e);
        }
    }

    public interface NetworkListener {
        void networkAvailable();

        void networkUnavailable();
    }

}
