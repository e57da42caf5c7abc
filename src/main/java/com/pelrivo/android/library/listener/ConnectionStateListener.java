/*
 * Receives connectivity-change broadcasts, reads the current connection state through
 * ConnectionStateHelper, and forwards it to a helper supplied by a subclass. The base
 * getStateHelper returns null, so without an override each change is only logged as a warning.
 */
package com.pelrivo.android.library.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.pelrivo.android.library.util.ConnectionStateHelper;
import com.pelrivo.android.library.util.Logger;

@Deprecated
public class ConnectionStateListener extends BroadcastReceiver {
	
	private static final String TAG = ConnectionStateListener.class.getSimpleName();
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action are ignored.
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
			// The state is read before the helper lookup, so it can still appear in the warning
			// when no helper exists.
			int currentConnectionState = ConnectionStateHelper.getConnectionState(context);
			ConnectionStateHelper helper = getStateHelper();
			if (helper == null) {
				Logger.w(TAG, "got connection change, but no configured ConnectionStateHelper found to forward currentConnectionState: " + currentConnectionState);
			} else {
				helper.updateConnectionState(currentConnectionState);
			}
        }
	}

	
	/**
	 * Subclass hook; the helper returned here receives each connectivity-change state, and null
	 * means changes are only logged.
	 */
	protected ConnectionStateHelper getStateHelper() {
		ConnectionStateHelper result = null;
		
		// override to forward connection changes to a helper
		
		return result;
	}
}
