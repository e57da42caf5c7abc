package com.pelrivo.library.widget.Player.notification.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.pelrivo.library.widget.Player.Player;
import com.pelrivo.library.widget.Player.notification.MediaNotification;

/**
 * Receives the actions of the media notification. "mediaplayer.stop_cast" (the Stop button)
 * stops the running stream and removes the notification.
 */
public class MediaActionReceiver extends BroadcastReceiver {

    private static final String TAG = "MediaActionReceiver";

    /**
     * Action of the notification's Stop button.
     */
    public static final String ACTION_STOP = "mediaplayer.stop_cast";

    /**
     * Stops the stream through the Player and hides the notification on the Stop action; other
     * intents are ignored.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        Log.d(TAG, "onReceive: " + action);
        if (ACTION_STOP.equals(action)) {
            Player.getInstance().stopStream();
            MediaNotification.getInstance().hide();
        }
    }
}
