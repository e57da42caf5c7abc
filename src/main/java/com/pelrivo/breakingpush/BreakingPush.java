package com.pelrivo.breakingpush;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.work.Configuration;
import androidx.work.WorkManager;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.firebase.messaging.RemoteMessage;
import com.pelrivo.breakingpush.utils.PushLog;
import com.pelrivo.breakingpush.workers.KonsoleWorkManager;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Entry point of the push library. The app calls {@link #onApplicationCreate(Context)} once,
 * {@link #onMainActivityStart()} and {@link #subscribe(List)} when its main screen starts. The
 * messaging service ({@link BreakingPushMessagingService}) hands in new Firebase tokens and
 * received messages. Everything the console must learn goes through {@link KonsoleWorkManager}:
 * <ul>
 * <li>a new token: a push state "registered" and the channel subscription of the token,</li>
 * <li>a changed subscription: the channel subscription of the token,</li>
 * <li>a received message: a push state "received" with the message id.</li>
 * </ul>
 * The token and the channels are kept in the shared preferences "breakingpush".
 */
public class BreakingPush {

    private static final String TAG = BreakingPush.class.getSimpleName();

    /**
     * Channel a device is subscribed to when the app names none.
     */
    public static final String DEFAULT_CHANNEL = "all";

    /**
     * Id of the push notification (the one {@code KonsoleFirebaseMessagingService} posts).
     */
    public static final int NOTIFICATION_ID = 101;

    static final String STATE_REGISTERED = "registered";
    static final String STATE_RECEIVED = "received";

    static final String KEY_STATE = "state";
    static final String KEY_TOKEN = "token";
    static final String KEY_CHANNELS = "channels";
    static final String KEY_PLATFORM = "platform";
    static final String KEY_MESSAGE_ID = "message_id";
    static final String PLATFORM = "android";

    private static final String PREFS_NAME = "breakingpush";
    private static final String PREF_TOKEN = "token";
    private static final String PREF_CHANNELS = "channels";

    private static BreakingPush instance;

    private Context context;

    /**
     * Returns the one instance, created on first use.
     */
    public static synchronized BreakingPush getInstance() {
        if (instance == null) {
            instance = new BreakingPush();
        }
        return instance;
    }

    /**
     * Sets the library up: keeps the application context, reads the configuration, makes sure
     * WorkManager runs (the build has no manifest merger, so nothing may have set it up) and asks
     * Firebase for the current token.
     *
     * @param context any context of the app
     * @throws InitializationException if Firebase is not configured for the app; the rest is set
     *                                 up all the same, so tokens handed in later still reach the console
     */
    public void onApplicationCreate(Context context) throws InitializationException {
        PushLog.d(TAG, "onApplicationCreate");
        this.context = context.getApplicationContext();
        ConfigurationManager.init(this.context);

        try {
            WorkManager.getInstance(this.context);
        } catch (IllegalStateException e) {
            PushLog.i(TAG, "initializing WorkManager");
            WorkManager.initialize(this.context, new Configuration.Builder().build());
        }
        KonsoleWorkManager.getInstance().init();

        if (FirebaseApp.getApps(this.context).isEmpty() && FirebaseApp.initializeApp(this.context) == null) {
            throw new InitializationException("Firebase is not configured for " + ConfigurationManager.getAppID()
                    + ", no push token can be fetched");
        }
        requestToken();
    }

    /**
     * Called when the main screen starts: the push notification is taken off the status bar (the
     * user is in the app now) and the token is asked for again if none is known yet.
     */
    public void onMainActivityStart() {
        PushLog.d(TAG, "onMainActivityStart");
        if (context == null) {
            PushLog.w(TAG, "onMainActivityStart before onApplicationCreate");
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {
            notificationManager.cancel(NOTIFICATION_ID);
        }
        if (getToken() == null && !FirebaseApp.getApps(context).isEmpty()) {
            requestToken();
        }
    }

    /**
     * Subscribes the device to the channels (null or empty: {@link #DEFAULT_CHANNEL}). A changed
     * subscription is sent to the console as soon as a token is known.
     *
     * @param channels the channel names, or null for the default channel
     */
    public void subscribe(List<String> channels) {
        if (context == null) {
            PushLog.w(TAG, "subscribe before onApplicationCreate");
            return;
        }
        String joined = TextUtils.join(",", channels == null || channels.isEmpty()
                ? Collections.singletonList(DEFAULT_CHANNEL) : channels);
        String previous = getPreferences().getString(PREF_CHANNELS, null);
        PushLog.d(TAG, "subscribe: " + joined + " (was " + previous + ")");
        if (joined.equals(previous)) {
            return;
        }
        getPreferences().edit().putString(PREF_CHANNELS, joined).apply();
        sendChannels();
    }

    /**
     * Returns the application context given to {@link #onApplicationCreate(Context)}.
     */
    public Context getContext() {
        return context;
    }

    /**
     * Returns the last Firebase token, or null if none was handed in yet.
     */
    public String getToken() {
        return context == null ? null : getPreferences().getString(PREF_TOKEN, null);
    }

    /**
     * Takes a new Firebase token: stores it and registers it with the console, with its channels.
     *
     * @param token the token Firebase issued
     */
    public void onNewToken(String token) {
        PushLog.i(TAG, "onNewToken: " + token);
        if (context == null || TextUtils.isEmpty(token)) {
            PushLog.w(TAG, "token dropped, library not set up or token empty");
            return;
        }
        getPreferences().edit().putString(PREF_TOKEN, token).apply();

        Map<String, String> state = new HashMap<>();
        state.put(KEY_STATE, STATE_REGISTERED);
        state.put(KEY_TOKEN, token);
        state.put(KEY_PLATFORM, PLATFORM);
        KonsoleWorkManager.getInstance().addPushStateWork(state);

        sendChannels();
    }

    /**
     * Takes a received message and reports it to the console as received.
     *
     * @param message the message Firebase delivered
     */
    public void onMessageReceived(RemoteMessage message) {
        if (context == null) {
            PushLog.w(TAG, "message not reported, library not set up");
            return;
        }
        Map<String, String> state = new HashMap<>();
        state.put(KEY_STATE, STATE_RECEIVED);
        state.put(KEY_MESSAGE_ID, message.getMessageId());
        state.put(KEY_TOKEN, getToken());
        KonsoleWorkManager.getInstance().addPushStateWork(state);
    }

    /**
     * Sends the stored channels of the stored token; nothing happens while one of them is missing.
     */
    private void sendChannels() {
        String token = getToken();
        String channels = getPreferences().getString(PREF_CHANNELS, null);
        if (token == null || channels == null) {
            PushLog.d(TAG, "channels not sent yet, token: " + token + ", channels: " + channels);
            return;
        }
        Map<String, String> update = new HashMap<>();
        update.put(KEY_TOKEN, token);
        update.put(KEY_CHANNELS, channels);
        update.put(KEY_PLATFORM, PLATFORM);
        KonsoleWorkManager.getInstance().addChannelUpdateWork(update, 0);
    }

    /**
     * Asks Firebase for the current token; a token other than the stored one is taken as new.
     */
    private void requestToken() {
        FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
            @Override
            public void onSuccess(InstanceIdResult result) {
                String token = result.getToken();
                if (!TextUtils.isEmpty(token) && !token.equals(getToken())) {
                    onNewToken(token);
                }
            }
        });
    }

    private SharedPreferences getPreferences() {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }
}
