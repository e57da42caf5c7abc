package com.pelrivo.breakingpush;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.android.library.play_services.fcm.KonsoleFirebaseMessagingService;
import com.pelrivo.android.library.util.PreferencesHelper;
import com.pelrivo.breakingpush.utils.PushLog;

import java.util.Map;

/**
 * The app's Firebase messaging service: new tokens go to {@link BreakingPush}, every received
 * message is reported to the console and shown as a notification that opens the app.
 */
public class BreakingPushMessagingService extends KonsoleFirebaseMessagingService {

    private static final String TAG = BreakingPushMessagingService.class.getSimpleName();

    /**
     * Id of the notification channel of push messages (Android 8 and later).
     */
    public static final String CHANNEL_ID = "breakingpush";

    private static final String CHANNEL_NAME = "Eilmeldungen";

    /**
     * Data keys a data-only message carries its title and text under.
     */
    public static final String DATA_KEY_TITLE = "title";
    public static final String DATA_KEY_TEXT = "text";

    /**
     * Extra of the opened app's intent with the id of the message the notification shows.
     */
    public static final String EXTRA_MESSAGE_ID = "breakingpush_message_id";

    /**
     * The app's setting (default preferences) that turns push notifications on and off.
     */
    public static final String PREF_PUSH = "push";

    @Override
    public void onMessageReceived(RemoteMessage message) {
        if (message != null) {
            BreakingPush.getInstance().onMessageReceived(message);
        }
        super.onMessageReceived(message);
    }

    @Override
    protected void handleNewToken(String token) {
        BreakingPush.getInstance().onNewToken(token);
    }

    /**
     * Builds the notification of a message: title and text from its notification part, else from
     * its data ("title", "text"); the app name stands in for a missing title. A message without
     * any text, or any message while the setting "push" is off, gives no notification (null).
     */
    @Override
    protected Notification buildNotification(RemoteMessage message) {
        if (!PreferencesHelper.getBoolean(this, PREF_PUSH, Boolean.TRUE)) {
            PushLog.i(TAG, "push is off in the settings, no notification for " + message.getMessageId());
            return null;
        }
        Map<String, String> data = message.getData();
        String title = null;
        String text = null;
        if (message.getNotification() != null) {
            title = message.getNotification().getTitle();
            text = message.getNotification().getBody();
        }
        if (TextUtils.isEmpty(title) && data != null) {
            title = data.get(DATA_KEY_TITLE);
        }
        if (TextUtils.isEmpty(text) && data != null) {
            text = data.get(DATA_KEY_TEXT);
        }
        if (TextUtils.isEmpty(text)) {
            PushLog.w(TAG, "message " + message.getMessageId() + " has no text, no notification");
            return null;
        }
        if (TextUtils.isEmpty(title)) {
            title = getApplicationInfo().loadLabel(getPackageManager()).toString();
        }

        createChannel();

        Intent openIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = null;
        if (openIntent != null) {
            openIntent.putExtra(EXTRA_MESSAGE_ID, message.getMessageId());
            openIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            contentIntent = PendingIntent.getActivity(this, String.valueOf(message.getMessageId()).hashCode(), openIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }

        int icon = getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.stat_notify_chat;
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setAutoCancel(true)
                .build();
    }

    private void createChannel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, CHANNEL_NAME,
                    NotificationManager.IMPORTANCE_DEFAULT));
        }
    }
}
