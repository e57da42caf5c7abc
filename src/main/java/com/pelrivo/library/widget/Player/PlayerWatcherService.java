/*
 * Keeps a started service running beside the app and, when the user removes the app's task,
 * cancels the playback notification and stops itself.
 */
package com.pelrivo.library.widget.Player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.pelrivo.library.widget.Player.notification.MediaNotification;

public class PlayerWatcherService extends Service {
    public static boolean isTaskRemoved = false;

    @Override
    public final IBinder onBind(Intent intent) {
        // Returning null means no client can bind, so the service runs only through startService.
        return null;
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        isTaskRemoved = false;
        // START_STICKY asks the system to recreate the service after it has been killed.
        return START_STICKY;
    }


    @Override
    public void onTaskRemoved(Intent rootIntent) {
        NotificationManager mNtfMgr = (NotificationManager) getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // Cancels under the same static id MediaNotification posts with, so the playback
        // notification goes away with the task.
        mNtfMgr.cancel(MediaNotification.getInstance().getNotficationID());
        try {
            stopService(new Intent(this, getClass()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (Build.VERSION.SDK_INT >= 14) {
            super.onTaskRemoved(rootIntent);
        }
    }
}
