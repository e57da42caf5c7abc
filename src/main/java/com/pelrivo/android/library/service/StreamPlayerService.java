/*
 * Streams a URL through one Android MediaPlayer inside a bound service, preparing only
 * asynchronously and tracking the player's lifecycle in a hand-kept state field. play() requests
 * focus through focusListener, resets the player or releases and replaces it, sets the URL, calls
 * prepareAsync() and arms a 30-second timeout; onPrepared starts playback, tells listeners and
 * shows a foreground notification. previousUrl remembers the last URL given to the player, so
 * play() with an unchanged or null URL resumes or reloads it. Calls pause and resume playback,
 * media buttons pause or play, and focus loss stops it.
 */
package com.pelrivo.android.library.service;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.AudioManager.OnAudioFocusChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.MediaPlayer.OnInfoListener;
import android.media.MediaPlayer.OnPreparedListener;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.listener.CallStateListener;
import com.pelrivo.android.library.util.Logger;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This instance is the player's callback target and the call-state callback; focus requests use
 * the separate focusListener instead.
 */
public class StreamPlayerService extends Service implements CallStateListener.CallStateCallback,
        OnPreparedListener,
        OnErrorListener,
        OnCompletionListener,
        OnInfoListener,
        OnBufferingUpdateListener,
        OnAudioFocusChangeListener {

    private enum StreamPlayerState {
        IDLE,
        INITIALIZED,
        PREPARING,
        PREPARED,
        STARTED,
        PAUSED,
        STOPPED,
        COMPLETE,
        ERROR,
        END
    }

    public class StreamPlayerBinder extends Binder {
    }

    /**
     * play() compares url with previousUrl to choose between resuming and reloading.
     */
    public static class StreamInfo {
        public String url;
        public StreamNotificationInfo notificationInfo;
    }

    /**
     * The activity is both the context for the notification builder and, through its class, the
     * screen a tap opens.
     */
    public static class StreamNotificationInfo {
        private int notificationId;
        private String title;
        private String text;
        public Activity activity;
    }

    /**
     * Called from onPrepared, onCompletion and onError.
     */
    public interface StreamPlayerListener {
        public abstract void onStreamComplete();

        public abstract void onStreamError(int what, int extra);

        public abstract void onStreamStart();
    }
    private static final String TAG = StreamPlayerService.class.getSimpleName();
    private MediaPlayer mediaPlayer = null;
    private List<StreamPlayerListener> listeners = null;
    private StreamPlayerState state = null;
    /**
     * Set in play() before preparing starts, so a URL that then fails is still remembered.
     */
    private String previousUrl = null;
    private boolean interrupted = false;
    private StreamInfo currentStreamInfo;
    private CallStateListener callStateListener;
    /**
     * Fetched on each play(); until then it is null, which abandonFocus checks for.
     */
    AudioManager audioManager;
    /**
     * Created in onStartCommand for intents that are not media buttons; the same object must be
     * given when abandoning focus so AudioManager matches the request.
     */
    AudioManager.OnAudioFocusChangeListener focusListener;

    public static int TIMEOUT_ERROR_CODE = 4242;

    @Override
    public void onCallIncoming() {
        Logger.verbose(TAG, "enter interruptPlaying()");

        // isPlaying() is checked first so a call does not mark an already paused player as
        // interrupted.
        if (isPlaying()) {
            pause();
            interrupted = true;
            Logger.debug(TAG, "interruptPlaying");
        }

        Logger.verbose(TAG, "exit interruptPlaying()");
    }

    @Override
    public void onCallIdle() {
        // The flag is cleared after play(), so one call end triggers at most one resume.
        if (interrupted) {
            play();
            interrupted = false;
        }
    }

    public void removeForeground() {
        stopForeground(true);
    }

    private void abandonFocus() {
        if (audioManager != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    public boolean isPlaying() {
        return state == StreamPlayerState.STARTED;
    }

    /**
     * Besides pausing, leaves the foreground and gives up audio focus.
     */
    public void pause() {
        Logger.verbose(TAG, "enter pause()");

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            state = StreamPlayerState.PAUSED;
            Logger.debug(TAG, "paused");
        }
        removeForeground();
        abandonFocus();

        Logger.verbose(TAG, "exit pause()");
    }

    /**
     * Sets the stream that play() starts, called directly, from a media button or after a call.
     */
    public void setStreamInfo(StreamInfo streamInfo) {
        currentStreamInfo = streamInfo;
    }

    public void play() {
        Logger.verbose(TAG, "enter play(" + currentStreamInfo + ")" );

        if (currentStreamInfo==null) {
            Logger.warn(TAG, "called play without currentStreamInfos");
            return;
        }

        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);
        // The result of the request is not checked; play() carries on whether or not focus was
        // granted.
        audioManager.requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        // currentStreamInfo url not changes
        if (currentStreamInfo.url == null || currentStreamInfo.url.equals(previousUrl)) {
            Logger.debug(TAG, "no change in stream url: " + currentStreamInfo.url);
            // Same URL while paused: resume through onPrepared, which starts from the paused
            // position because no seek is made here.
            if (state == StreamPlayerState.PAUSED) {
                Logger.debug(TAG, " -> start stream as it is paused");
                onPrepared(mediaPlayer);
                return;
                }
            else {
                // A null or unchanged URL takes previousUrl; for example stop() and then play()
                // with url null reloads the last stream.
                currentStreamInfo.url = previousUrl;
            }
        }
        Logger.debug(TAG, "change stream from " + previousUrl + " to " + currentStreamInfo.url);

        // Started, paused and complete players are all stopped and reset to IDLE before a new
        // source.
        if (state==StreamPlayerState.PAUSED || state == StreamPlayerState.STARTED || state== StreamPlayerState.COMPLETE) {
            mediaPlayer.stop();
            state = StreamPlayerState.STOPPED;
            Logger.debug(TAG, "player is stopped");

            mediaPlayer.reset();
            state = StreamPlayerState.IDLE;
            Logger.debug(TAG, "player is idle");
        }

        previousUrl = currentStreamInfo.url;

        try {
            // After ERROR or END the old player is released and replaced instead of reset.
            if (mediaPlayer == null || state==StreamPlayerState.ERROR ||state==StreamPlayerState.END) {
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                }
                mediaPlayer = new MediaPlayer();
                state = StreamPlayerState.IDLE;
                Logger.debug(TAG, " - player is idle");

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                Logger.debug(TAG, " - added all listeners");
            }

            // IDLE starts an asynchronous prepare with a 30000 ms timeout, PREPARING waits for the
            // pending callback, and any other state goes straight to onPrepared.
            if (state==StreamPlayerState.IDLE) {
                Logger.debug(TAG, " - set data source: " + currentStreamInfo.url );
                mediaPlayer.setDataSource(currentStreamInfo.url);
                mediaPlayer.setLooping(false);
                Logger.debug(TAG, " - start to prepare async");
                mediaPlayer.prepareAsync();
                Logger.debug(TAG, " - finished to prepare async");
                state = StreamPlayerState.PREPARING;
                timeoutHandler.removeMessages(1);
                timeoutHandler.sendEmptyMessageDelayed(1,30000);
            } else if (state != StreamPlayerState.PREPARING) {
                Logger.debug(TAG, " - start to prepare");
                onPrepared(mediaPlayer);
                Logger.debug(TAG, " - finished prepared");
            }
        } catch (IllegalArgumentException e) {
            Logger.error(TAG, "illegal argument error while setting data source", e);
        } catch (IllegalStateException e) {
            Logger.error(TAG, "illegal state error while setting data source", e);
        } catch (IOException e) {
            Logger.error(TAG, "i/o error while setting data source", e);
        }
        Logger.debug(TAG, "exit play()");
        Logger.verbose(TAG, "exit play(" + currentStreamInfo + ")" );
    }

    /**
     * startForeground uses the given notification id; request code 0 with FLAG_UPDATE_CURRENT
     * reuses one PendingIntent across calls.
     */
    public void showNotification() {
        if (currentStreamInfo.notificationInfo == null) {
            Logger.warn( TAG, "notification info is null");
            return;
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(currentStreamInfo.notificationInfo.activity);
        notification.setSmallIcon(R.drawable.notification_play);
        notification.setContentTitle(currentStreamInfo.notificationInfo.title);
        notification.setContentText(currentStreamInfo.notificationInfo.text);

        PendingIntent pendingIntent = PendingIntent.getActivity(StreamPlayerService.this, 0, new Intent(StreamPlayerService.this, currentStreamInfo.notificationInfo.activity.getClass()), PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(pendingIntent);
        startForeground(currentStreamInfo.notificationInfo.notificationId, notification.build());
    }

    /**
     * Unlike pause(), leaves the player IDLE so the next play() reloads the URL, and clears
     * interrupted so a call ending later does not restart playback.
     */
    public void stop() {
        Logger.verbose(TAG, "enter stop()");
        Logger.debug(TAG, "Stopping sssss");

        if (mediaPlayer != null) {

            mediaPlayer.stop();
            state = StreamPlayerState.STOPPED;
            Logger.debug(TAG, "- player is stopped");

            mediaPlayer.reset();
            state = StreamPlayerState.IDLE;
            Logger.debug(TAG, "- player is idle (through reset)");
        } else {
            Logger.debug(TAG, " - no player !");
        }

        interrupted = false;
        removeForeground();
        abandonFocus();
        Logger.verbose(TAG, "exit stop()");
        return;
    }

    @Override
    public void onAudioFocusChange(int i) {
        Logger.debug(TAG, "focus works?");
        // any focus change stops playback
        stop();
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Logger.debug(TAG, "onBufferingUpdate %:" + percent);
    }

    /**
     * Leaves the foreground but keeps audio focus; COMPLETE makes the next play() stop and reset
     * the player.
     */
    public void onCompletion(MediaPlayer player) {
        Logger.debug(TAG, "onCompletion() ");
        state = StreamPlayerState.COMPLETE;
        for (StreamPlayerListener listener : listeners) {
            listener.onStreamComplete();
        }
        removeForeground();
    }

    public void onCreate() {
        Logger.verbose( TAG, "enter onCreate");
        listeners = new ArrayList<StreamPlayerListener>();

        // The call-state listener is registered here without any permission check.
        TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        callStateListener = new CallStateListener(this);
        telephone.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    public void onDestroy() {
        Logger.verbose(TAG, "enter onDestroy()");
        // Unregisters calls with LISTEN_NONE, gives up focus and releases the player, leaving it
        // null for a fresh one.
        TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        telephone.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
        abandonFocus();
        if (mediaPlayer != null) {
            mediaPlayer.release();
            state = StreamPlayerState.END;
            Logger.debug(TAG, "player is in end state (through release)");
            mediaPlayer = null;
        }
    }

    /**
     * When MediaPlayer calls this, returning true keeps it from calling onCompletion next. A timeout call
     * comes from the handler, so its return value is ignored.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        Logger.warn(TAG, "onError() " + what + " " + extra);
            timeoutHandler.removeMessages(1);
            // ERROR makes the next play() release this player and build a new one.
            state = StreamPlayerState.ERROR;

            for (StreamPlayerListener listener : listeners) {
                listener.onStreamError(what,extra);
            }
            removeForeground();
            return true;

    }

    public boolean onInfo(MediaPlayer player, int what, int extra) {
        Logger.debug(TAG, "onInfo() " + what + " " + extra);

        return false;
    }

    public void onPrepared(MediaPlayer player) {
        Logger.verbose(TAG, "enter onPrepared()");

        // Clears the pending timeout, since the prepare has finished or is being skipped.
        timeoutHandler.removeMessages(1);

        player.start();
        state = StreamPlayerState.STARTED;
        for (StreamPlayerListener listener : listeners) {
            listener.onStreamStart();
        }
        showNotification();
        Logger.debug(TAG, "player is started");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            // Only PLAY and PAUSE key codes act; other keys are ignored.
            KeyEvent event = (KeyEvent) intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                Logger.debug(TAG, "onStartCommand => play");
                play();
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                Logger.debug(TAG, "onStartCommand => pause");
                pause();
            }
        } else {
            Logger.debug(TAG, "focus check works?");
            // Each non-media-button start replaces focusListener; it reacts only to
            // AUDIOFOCUS_LOSS, so transient losses leave playback running.
            focusListener = new AudioManager.OnAudioFocusChangeListener() {
                @Override
                public void onAudioFocusChange(int i) {
                    Logger.debug(TAG, "focus2 works?");
                    switch (i) {
                        case AudioManager.AUDIOFOCUS_LOSS: // Stop playback
                            stop();
                            break;
                    }
                }
            };
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private final IBinder binder = new StreamPlayerBinder();

    /**
     * Any message reaching this handler is treated as a prepare timeout and sent to onError with
     * TIMEOUT_ERROR_CODE.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Logger.warn(TAG, "praparing timedout");
            onError(mediaPlayer, TIMEOUT_ERROR_CODE, 0);
        }
    };
}
