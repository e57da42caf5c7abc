/*
 * Builds and posts one ongoing media-style playback notification, keeping its title, text and
 * icons in a single shared instance. with() must supply a Context first, because the text and icon
 * getters and show() read it. Player.startStream sets the context, text and title, and its stream
 * callbacks then call show() and hide(). show() builds the notification on API 21 and above and
 * records the NotificationManager and the shown flag, which hide() and the icon setters check.
 */
package com.pelrivo.library.widget.Player.notification;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.MediaSession;
import android.os.Build;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.widget.Player.Player;
import com.pelrivo.library.widget.Player.notification.receiver.MediaActionReceiver;

import java.util.ArrayList;

public class MediaNotification {


    /**
     * Every notify and cancel here, and the cancel in PlayerWatcherService, uses this static id,
     * so posting again replaces the current notification instead of adding a second one.
     */
    private static int notificationId = 1;

    private static NotificationManager notificationManager;
    private Context context;

    private static MediaNotification instance;
    /**
     * Set by a successful show() and cleared once hide() has cancelled; it gates hide() and the
     * icon setters' refresh.
     */
    private boolean isShown;
    String contentTitle;
    String contentText;
    String largeIconURL;
    Bitmap largeIcon;
    Notification notification;
    int smallIcon = 0;
    /**
     * Created on the first show() and reused, so later notifications carry the same session token.
     */
    private MediaSession mediaSession;

    @TargetApi(value = 20)
    private Notification.Action.Builder getAction(
            String action,
            int smallIcon,
            CharSequence title
    ) {
        // MediaActionReceiver receives this action string. A PendingIntent is matched on its
        // Intent, so each action string gets its own broadcast even though all of them use request
        // code 0.
        Intent intent = new Intent(context, MediaActionReceiver.class);
        intent.setAction(action);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(
                context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT
        );
        Notification.Action.Builder ab = new Notification.Action.Builder(
                smallIcon, title,
                pendingIntent
        );
        return ab;
    }

    public static MediaNotification getInstance() {
        if (null == instance) {
            instance = new MediaNotification();
        }
        return instance;
    }

    @TargetApi(value = 20)
    private Notification.Action.Builder getStopAction() {
        return getAction(
                "mediaplayer.stop_cast",
                R.drawable.notification_stop, "Stop"
        );
    }

    /**
     * The list holds exactly one stop action, which show() turns into the only notification
     * button.
     */
    private ArrayList<Notification.Action.Builder> getStopActions() {
        ArrayList<Notification.Action.Builder> actions = new ArrayList<>();
        Notification.Action.Builder ab;
        ab = getStopAction();
        actions.add(ab);
        return actions;
    }

    public String getContentText() {
        if (this.contentText == null || this.contentText.isEmpty()) {
            // An unset or empty text falls back to the app name and is stored, so the fallback
            // stays until setContentText replaces it.
            this.contentText = context.getString(R.string.app_name);
        }
        return contentText;
    }

    public String getContentTitle() {
        // Uses the same fallback rule as getContentText, but with the player notification title
        // string.
        if (this.contentTitle == null || this.contentTitle.isEmpty()) {
            this.contentTitle = context.getString(R.string.player_notification_title);
        }
        return contentTitle;
    }

    public Bitmap getLargeIcon() {
        if (largeIcon == null) {
            this.largeIcon = BitmapFactory.decodeResource(
                    context.getResources(),
                    R.drawable.ic_notification
            );
        }
        return largeIcon;
    }

    public int getNotficationID() {
        return notificationId;
    }

    public int getSmallIcon() {
        // Zero means no icon was set, and the default drawable is then stored in its place.
        if (this.smallIcon == 0) {
            this.smallIcon = R.drawable.ic_notification;
        }
        return smallIcon;
    }

    /**
     * Cancel active notification
     */
    public void hide() {
        try {
            // Nothing happens until show() has posted once, because only show() assigns
            // notificationManager. Below API 21 show() never posts.
            if (isShown && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && notificationManager != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    // From API 23 the posted notifications can be listed, so cancel runs only if
                    // ours is still there. If it was already gone, isShown stays true.
                    StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
                    for (int i = 0; i < activeNotifications.length; i++) {
                        int id = activeNotifications[i].getId();
                        if (id == MediaNotification.notificationId) {
                            notificationManager.cancel(notificationId);
                            isShown = false;
                        }
                    }
                }else{
                    try {
                        // On API 21 and 22 that listing is unavailable, so the id is cancelled
                        // directly.
                        notificationManager.cancel(notificationId);
                        isShown = false;
                    } catch (Exception e) {
                        Log.w(this.getClass().getSimpleName(), e);
                    }
                }

            }
        } catch (Exception e) {
            Log.w(this.getClass().getSimpleName(), e);
        }
    }

    /**
     * Takes effect on the next show(). Unlike the icon setters, it does not refresh a visible
     * notification.
     */
    public void setContentText(String contentText) {
        this.contentText = contentText;
    }

    public void setContentTitle(String contentTitle) {
        this.contentTitle = contentTitle;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
        // A notification that is already visible is rebuilt at once so the new icon appears.
        if (this.isShown) {
            update();
        }
    }

    public void setSmallIcon(int icon) {
        this.smallIcon = icon;
        if (this.isShown) {
            update();
        }
    }

    /**
     * Show the notification with the notification id & the configured data.
     */
    public void show() {
        try {
            // MediaStyle, setVisibility and MediaSession need API 21, so older devices get nothing
            // here. Player gives them its own NotificationConfig instead.
            if (Build.VERSION.SDK_INT >= 21) {
                ArrayList<Notification.Action.Builder> actions;
                Intent stopIntent = new Intent(
                        context,
                        MediaActionReceiver.class
                );
                PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                actions = new ArrayList<>();
                if (Player.getInstance()
                        .isPlaying()) {
                    actions
                            .addAll(getStopActions());
                } else {
                    actions
                            .addAll(getStopActions());
                }
                Notification.Builder builder = new Notification.Builder(
                        context);
                builder
                        .setContentIntent(
                                PendingIntent.getActivity(
                                        context,
                                        0,
                                        new Intent(
                                                context,
                                                MainActivityBase.class
                                        ),
                                        0
                                )
                        );
                builder.setVisibility(Notification.VISIBILITY_PUBLIC).setSmallIcon(getSmallIcon());
                for (int i = 0; i < actions.size(); i++) {
                    builder.addAction(actions.get(i).build());
                }
                Notification.MediaStyle style = new Notification.MediaStyle();
                if (mediaSession == null) {
                    mediaSession = new MediaSession(context, "mediaSession");
                }
                style.setMediaSession(mediaSession.getSessionToken());
                // With the single stop action, 1 / 2 = 0, so index 0, the stop button, stays
                // visible in the collapsed view.
                style.setShowActionsInCompactView(actions.size() / 2);
                builder.setStyle(style);
                builder.setContentTitle(getContentTitle());
                builder.setContentText(getContentText());
                builder.setLargeIcon(getLargeIcon());
                // Because it is ongoing and not auto-cancelled, the user cannot swipe it away. It
                // is removed by hide() or by the cancel in PlayerWatcherService.
                builder.setOngoing(true);
                builder.setAutoCancel(false);
                builder.setShowWhen(false);
                // store the notification
                notification = builder.build();
                notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.notify(notificationId, notification);
                // Set only after notify succeeds. An exception earlier in the block leaves the
                // previous value.
                this.isShown = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the values for the notification
     */
    public void update() {
        try {
            // Rebuilds the whole notification from the current fields, so text changes made since
            // the last show() appear too.
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MediaNotification with(Context context) {
        // Call this before the text and icon getters or show(). It returns the same instance for
        // chaining, as Player.startStream does.
        this.context = context;
        return this;
    }


}
