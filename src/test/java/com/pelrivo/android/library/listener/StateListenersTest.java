/*
 * Drives CallStateListener and ConnectionStateListener directly, the way the system would call
 * them, and records what they report. The call test feeds a ringing state and then an idle state,
 * and expects the incoming and idle callbacks in that order. The connection test swaps the active
 * network in Robolectric's ConnectivityManager shadow between two broadcasts. It expects the
 * helper to receive a Wi-Fi state first and a disconnected state second.
 */
package com.pelrivo.android.library.listener;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.pelrivo.android.library.util.ConnectionStateHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

/** The phone-call and connection receivers, used as a caller would. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class StateListenersTest {

    @Test
    public void callStateListenerTellsRingingFromIdle() {
        final List<String> heard = new ArrayList<>();
        // Each callback appends a word to heard, so the assertions check both which methods ran
        // and the order they ran in.
        CallStateListener listener = new CallStateListener(new CallStateListener.CallStateCallback() {
            @Override
            public void onCallIdle() {
                heard.add("idle");
            }

            @Override
            public void onCallIncoming() {
                heard.add("incoming");
            }
        });

        listener.onCallStateChanged(TelephonyManager.CALL_STATE_RINGING, "0711 123");
        listener.onCallStateChanged(TelephonyManager.CALL_STATE_IDLE, "");

        assertEquals(2, heard.size());
        assertEquals("incoming", heard.get(0));
        assertEquals("idle", heard.get(1));
    }

    @Test
    public void connectionStateListenerForwardsTheStateToItsHelper() {
        Context context = RuntimeEnvironment.getApplication();
        final List<Integer> states = new ArrayList<>();
        // getStateHelper is overridden so every state the listener works out lands in the states
        // list, one entry per broadcast.
        ConnectionStateListener listener = new ConnectionStateListener() {
            @Override
            protected ConnectionStateHelper getStateHelper() {
                return new ConnectionStateHelper() {
                    @Override
                    public void updateConnectionState(int connectionState) {
                        states.add(connectionState);
                    }
                };
            }
        };
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        // A connected Wi-Fi network is made active before the first broadcast. Setting it to null
        // before the second broadcast is the condition the listener is expected to report as
        // disconnected.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        listener.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(cm).setActiveNetworkInfo(null);
        listener.onReceive(context, new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertEquals(2, states.size());
        assertEquals(ConnectionStateHelper.STATE_WIFI, (int) states.get(0));
        assertEquals(ConnectionStateHelper.STATE_DISCONNECTED, (int) states.get(1));
    }
}
