/*
 * Turns telephony call-state changes into two callback calls: idle triggers onCallIdle, and every
 * other state, ringing or off-hook, triggers onCallIncoming.
 */
package com.pelrivo.android.library.listener;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.pelrivo.android.library.util.Logger;

public class CallStateListener extends PhoneStateListener {
	
	private static final String TAG = CallStateListener.class.getSimpleName();
	
	/**
	 * Must be non-null, because onCallStateChanged calls it without a check.
	 */
	private CallStateCallback callback = null;
	
	
	public CallStateListener(CallStateCallback callback) {
		super();
		this.callback = callback;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		Logger.d(TAG, "onCallStateChanged " + state);
		
		// Off-hook also takes this branch, so an ongoing call reports onCallIncoming as well as a
		// ringing one.
		if (state != TelephonyManager.CALL_STATE_IDLE) {
			Logger.i(TAG, "incoming call: " + incomingNumber);
			
			callback.onCallIncoming();
		} else {
			callback.onCallIdle();
		}
		
		super.onCallStateChanged(state, incomingNumber);
	}

	public interface CallStateCallback {
		
		public void onCallIdle();
		
		public void onCallIncoming();
	}
}
