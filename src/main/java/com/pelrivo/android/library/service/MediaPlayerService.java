/*
 * Streams one URL through a single Android MediaPlayer inside a bound service, tracking the
 * player's lifecycle in its own state field. Callers set a MediaInfo and call play(), which
 * requests audio focus, resets or creates the player, sets the data source and prepares either
 * synchronously or asynchronously. onPrepared then seeks, starts, tells the listeners and puts the
 * service in the foreground with a notification. While an asynchronous prepare runs, a Handler
 * message is pending; if onPrepared or onError does not remove it first, it reports a timeout
 * through onError. Incoming calls, audio focus changes and media-button intents call back into
 * pause, play and stop.
 */
package com.pelrivo.android.library.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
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
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.pelrivo.android.library.R;
import com.pelrivo.android.library.listener.CallStateListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One instance serves as the player's prepared, error, completion, info and buffering listener, as
 * the audio focus listener and as the call-state callback, so every event lands in these methods.
 */
public class MediaPlayerService extends Service implements CallStateListener.CallStateCallback,
        OnPreparedListener,
        OnErrorListener,
        OnCompletionListener,
        OnInfoListener,
        OnBufferingUpdateListener,
        OnAudioFocusChangeListener {

    /**
     * play() and isPlaying() branch on this hand-kept value rather than querying the player, so
     * every transition below must update it.
     */
    private enum MediaPlayerState {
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

    /**
     * Has no members of its own; onBind hands out the one instance held in binder.
     */
    public class MediaPlayerBinder extends Binder {
    }

    /**
     * play() compares url with the previous one to decide between resuming and reloading,
     * onPrepared passes seekPosition in milliseconds to seekTo, and prepareSynchronously chooses
     * prepare() over prepareAsync().
     */
    public static class MediaInfo {
        public String url;
        public int seekPosition;
        public NotificationInfo notificationInfo;
        public boolean prepareSynchronously;
    }

    /**
     * showNotification reads these fields, and activityClass is the activity that a tap on the
     * notification opens.
     */
    public static class NotificationInfo {
        private int notificationId;
        private String title;
        private String text;
        private Bitmap icon;
        private Class activityClass;
    }

    /**
     * onStreamStart follows each start in onPrepared, onStreamStop comes from stop() before the
     * player stops, and onStreamError carries MediaPlayer codes or TIMEOUT_ERROR_CODE.
     */
    public interface MediaPlayerListener {
        void onStreamComplete();

        void onStreamError(int what, int extra);

        void onStreamStart();
        void onStreamStop();
    }
    private static final String TAG = MediaPlayerService.class.getSimpleName();
    private MediaPlayer mediaPlayer = null;
    private List<MediaPlayerListener> listeners = null;
    /**
     * Set only when a call paused running playback, so onCallIdle resumes only what the call
     * stopped.
     */
    private boolean interrupted = false;
    /**
     * Stays null until play() first runs; null matches no constant, so play() goes straight to
     * creating the player.
     */
    private MediaPlayerState state = null;
    private MediaInfo previousMediaInfo;
    private MediaInfo currentMediaInfo;
    private AudioManager audioManager;
    private CallStateListener callStateListener;

    /**
     * 30 * 1000 = 30000 ms, the delay before the timeout message fires during an asynchronous
     * prepare.
     */
    private long timeoutMillis = 30*1000;
    /**
     * Zero means no asynchronous prepare is being timed, and onPrepared then logs "-" instead of a
     * duration.
     */
    private long prepareStartTime;
    /**
     * Passed as "what" to onError by timeoutHandler so a timeout can be told apart from codes
     * reported by the player.
     */
    public static int TIMEOUT_ERROR_CODE = 4242;

    @Override
    public void onCallIncoming() {
        Log.v(TAG, "enter interruptPlaying()");

        // Checked first so a paused or stopped player is not marked as interrupted and then
        // restarted when the call ends.
        if (isPlaying()) {
            pause();
            interrupted = true;
            Log.d(TAG, "interruptPlaying");
        }

        Log.v(TAG, "exit interruptPlaying()");
    }

    @Override
    public void onCallIdle() {
        // play() may return early when focus is denied, yet the flag is still cleared, so only one
        // resume is attempted per call.
        if (interrupted) {
            play();
            interrupted = false;
        }
    }

    /**
     * Focus is released only when the flag is true, but the foreground status and its notification
     * are always dropped; pause() passes false and so keeps the focus.
     */
    public void abandonAudioFocus(boolean fromOnDestroy) {
        if (fromOnDestroy) {
            audioManager.abandonAudioFocus(this);
        }

        stopForeground(true);
    }

    public boolean isPlaying() {
        Log.v(TAG, "isPlaying: " + (state == MediaPlayerState.STARTED));
        return state == MediaPlayerState.STARTED;
    }

    public void pause() {
        Log.v(TAG, "enter pause()");

        if (mediaPlayer != null) {
            mediaPlayer.pause();
            state = MediaPlayerState.PAUSED;
            Log.d(TAG, "paused");
        }
        abandonAudioFocus(false);

        Log.v(TAG, "exit pause()");
    }

    /**
     * Sets the media that play() starts, called directly, from a media button, after a call or on
     * audio focus gain.
     */
    public void setMediaInfo(MediaInfo mediaInfo) {
        currentMediaInfo = mediaInfo;
    }

    public void play() {
        Log.v(TAG, "enter play(" + currentMediaInfo + ")" );
        String prevStreamUrl;

        if (currentMediaInfo==null) {
            Log.w(TAG, "called play without currentMediaInfos");
            return;
        }

        // On denial nothing about the player changes and play() returns.
        int result = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (result != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(TAG, "can't start playback as we can't get the audio focus");
            return;
        }

        prevStreamUrl = this.previousMediaInfo == null ? null : this.previousMediaInfo.url;

        // currentMediaInfo url not changes
        if (currentMediaInfo.url == null || currentMediaInfo.url.equals(prevStreamUrl)) {
            Log.d(TAG, "no change in stream url: " + currentMediaInfo.url);
            // Same URL while paused: resume through onPrepared without reloading, which seeks to
            // currentMediaInfo.seekPosition before starting.
            if (state == MediaPlayerState.PAUSED) {
                Log.d(TAG, " -> start media as it is paused");
                onPrepared(mediaPlayer);
                return;
                }
            else {
                // Same or null URL while not paused: reload the previous URL, or when there is
                // none give up the focus just taken and leave the foreground.
                if (this.previousMediaInfo == null || this.previousMediaInfo.url == null) {
                    Log.w(TAG, "no previous stream url to play");
                    abandonAudioFocus(true);
                    return;
                }
                currentMediaInfo.url = this.previousMediaInfo.url;
            }
        }
        Log.d(TAG, "change stream from " + prevStreamUrl + " to " + currentMediaInfo.url);

        // A player that was started, paused or complete is returned to IDLE before a new source;
        // stop() is skipped only for COMPLETE.
        if (state==MediaPlayerState.PAUSED || state == MediaPlayerState.STARTED || state== MediaPlayerState.COMPLETE) {
            if (state != MediaPlayerState.COMPLETE) {
                mediaPlayer.stop();
                state = MediaPlayerState.STOPPED;
                Log.d(TAG, "player is stopped");
            }

            mediaPlayer.reset();
            state = MediaPlayerState.IDLE;
            Log.d(TAG, "player is idle");
        }

        try {
            // The player and its listeners are set up once; later calls reuse the instance after
            // reset().
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                state = MediaPlayerState.IDLE;
                Log.d(TAG, " - player is idle");

                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setOnErrorListener(this);
                mediaPlayer.setOnInfoListener(this);
                mediaPlayer.setOnBufferingUpdateListener(this);
                mediaPlayer.setOnCompletionListener(this);
                mediaPlayer.setOnPreparedListener(this);
                Log.d(TAG, " - added all listeners");
            }

            // After ERROR or END the player is reset so that setDataSource below is legal.
            if (state==MediaPlayerState.ERROR || state==MediaPlayerState.END) {
                mediaPlayer.reset();
                state = MediaPlayerState.IDLE;
                Log.d(TAG, " - player is idle due reset");
            }

            // Only an IDLE player gets a new data source; any other state goes straight to
            // onPrepared.
            if (state==MediaPlayerState.IDLE) {
                Log.d(TAG, " - set data source: " + currentMediaInfo.url );
                mediaPlayer.setDataSource(currentMediaInfo.url);
                mediaPlayer.setLooping(false);

                if (currentMediaInfo.prepareSynchronously) {
                    Log.d(TAG, " - start to prepare");
                    // prepare() blocks the calling thread until the player is ready, and
                    // onPrepared is then called directly here.
                    mediaPlayer.prepare();
                    Log.d(TAG, " - finished prepared");
                    onPrepared(mediaPlayer);
                } else {
                    Log.d(TAG, " - start to prepare async");
                    // Start time is stored for the log in onPrepared; removing message 1 before
                    // sending keeps a single timeout pending.
                    prepareStartTime = new Date().getTime();
                    mediaPlayer.prepareAsync();
                    Log.d(TAG, " - finished to prepare async");
                    state = MediaPlayerState.PREPARING;
                    timeoutHandler.removeMessages(1);
                    timeoutHandler.sendEmptyMessageDelayed(1,timeoutMillis);
                }
            } else {
                Log.d(TAG, " - start to prepare");
                onPrepared(mediaPlayer);
                Log.d(TAG, " - finished prepared");
            }
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "illegal argument error while setting data source", e);
        } catch (IllegalStateException e) {
            Log.e(TAG, "illegal state error while setting data source", e);
        } catch (IOException e) {
            Log.e(TAG, "i/o error while setting data source", e);
        }
        Log.d(TAG, "exit play()");
        Log.v(TAG, "exit play(" + currentMediaInfo + ")" );
    }

    /**
     * Builds the notification from currentMediaInfo.notificationInfo and calls startForeground
     * with its id; request code 0 with FLAG_UPDATE_CURRENT means later calls reuse the same
     * PendingIntent.
     */
    public void showNotification() {
        if (currentMediaInfo.notificationInfo == null) {
            Log.w( TAG, "notification info is null");
            return;
        }
        NotificationCompat.Builder notification = new NotificationCompat.Builder(MediaPlayerService.this);
        notification.setSmallIcon(R.drawable.notification_play);
        notification.setContentTitle(currentMediaInfo.notificationInfo.title);
        notification.setContentText(currentMediaInfo.notificationInfo.text);
        if (currentMediaInfo.notificationInfo.icon!= null) notification.setLargeIcon(currentMediaInfo.notificationInfo.icon);

        PendingIntent pendingIntent = PendingIntent.getActivity(MediaPlayerService.this, 0, new Intent(MediaPlayerService.this, currentMediaInfo.notificationInfo.activityClass), PendingIntent.FLAG_UPDATE_CURRENT);

        notification.setContentIntent(pendingIntent);
        startForeground(currentMediaInfo.notificationInfo.notificationId, notification.build());
    }

    /**
     * Listeners hear onStreamStop before the player stops; afterwards the state is IDLE, so the
     * next play() sets the data source again.
     */
    public void stop() {
        Log.v(TAG, "enter stop()");
        Log.d(TAG, "Stopping sssss");

        if (mediaPlayer != null) {
            for (MediaPlayerListener listener : listeners) {
                listener.onStreamStop();
            }

            mediaPlayer.stop();
            state = MediaPlayerState.STOPPED;
            Log.d(TAG, "- player is stopped");

            mediaPlayer.reset();
            state = MediaPlayerState.IDLE;
            Log.d(TAG, "- player is idle (through reset)");
        } else {
            Log.d(TAG, " - no player !");
        }

        abandonAudioFocus(true);
        Log.v(TAG, "exit stop()");
        return;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // GAIN calls play(), which asks for focus again; permanent loss stops, transient loss
        // pauses, and ducking does nothing, so playback goes on.
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                Log.d(TAG, "gain audio focus after loss => play again");
                play();
                break;

            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(TAG, "lost audio focus => stop");
                stop();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                Log.d(TAG, "transient loss of audio focus => pause");
                pause();
                break;

            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
        }
    }

    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void onBufferingUpdate(MediaPlayer player, int percent) {
        Log.d(TAG, "onBufferingUpdate %:" + percent);
    }

    /**
     * COMPLETE lets play() reset without calling stop() first.
     */
    public void onCompletion(MediaPlayer player) {
        Log.d(TAG, "onCompletion() ");
        state = MediaPlayerState.COMPLETE;
        for (MediaPlayerListener listener : listeners) {
            listener.onStreamComplete();
        }
        abandonAudioFocus(true);
    }

    public void onCreate() {
        Log.v( TAG, "enter onCreate");
        // The list is created here, before any callback can iterate it.
        listeners = new ArrayList<>();

        audioManager = (AudioManager) getApplicationContext().getSystemService(AUDIO_SERVICE);

        // The call-state listener is registered only when READ_PHONE_STATE is granted; otherwise
        // calls are handled only through audio focus changes.
        if(this.checkCallingOrSelfPermission("android.permission.READ_PHONE_STATE") ==
                PackageManager.PERMISSION_GRANTED) {
            TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            callStateListener = new CallStateListener(this);
            telephone.listen(callStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        } else {
            Log.i(TAG, "no READ_PHONE_STATE permission. use only OnAudioFocusChangeListener");
        }
    }

    public void onDestroy() {
        Log.v(TAG, "enter onDestroy()");
        // Removing the pending timeout keeps the handler from calling onError after the player is
        // released.
        timeoutHandler.removeMessages(1);
        if (callStateListener != null) {
            TelephonyManager telephone = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            telephone.listen(callStateListener, PhoneStateListener.LISTEN_NONE);
            callStateListener = null;
        }
        audioManager.abandonAudioFocus(this);
        if (mediaPlayer != null) {
            mediaPlayer.release();
            state = MediaPlayerState.END;
            Log.d(TAG, "player is in end state (through release)");
            mediaPlayer = null;
        }
    }

    /**
     * Returning true marks the error as handled, so MediaPlayer does not follow with onCompletion;
     * a player that still reports playing is only logged.
     */
    public boolean onError(MediaPlayer player, int what, int extra) {
        Log.w(TAG, "onError() " + what + " " + extra);

        if ((player != null && player.isPlaying())) {
            Log.w(TAG, "strange behaviour (maybe 4.4.2 MediaPlayer bug): got playing MediaPlayer in error state");
        } else {
            timeoutHandler.removeMessages(1);

            // prepare timed out
            if (what == TIMEOUT_ERROR_CODE) {
                // For a timeout, reset() abandons the pending prepareAsync and returns the player
                // to idle before the state becomes ERROR.
                player.reset();
            }

            state = MediaPlayerState.ERROR;

            for (MediaPlayerListener listener : listeners) {
                listener.onStreamError(what,extra);
            }

            abandonAudioFocus(true);
        }

        return true;
    }

    /**
     * Returning false tells MediaPlayer the info event was not handled.
     */
    public boolean onInfo(MediaPlayer player, int what, int extra) {
        Log.d(TAG, "onInfo() " + what + " " + extra);

        return false;
    }

    /**
     * Reached from the player after prepareAsync, and directly from play() after a synchronous
     * prepare, on resume, or for any state other than IDLE.
     */
    public void onPrepared(MediaPlayer player) {
        Log.d(TAG, "enter onPrepared()");

        timeoutHandler.removeMessages(1);
        // Example: prepareStartTime 1000 and now 3500 log "2500 ms".
        Log.d(TAG, "preparing time: " + (prepareStartTime==0?"-":new Date().getTime() - prepareStartTime) + " ms");
        prepareStartTime = 0;

        player.seekTo(currentMediaInfo.seekPosition);
        player.start();
        state = MediaPlayerState.STARTED;
        for (MediaPlayerListener listener : listeners) {
            listener.onStreamStart();
        }
        showNotification();
        Log.d(TAG, "player is started");
    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only PLAY and PAUSE key codes act; other intents and keys fall through to the default
        // return.
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                Log.d(TAG, "onStartCommand => play");
                play();
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                Log.d(TAG, "onStartCommand => pause");
                pause();
            }
        }

        return super.onStartCommand(intent, flags, startId);
    }

    private final IBinder binder = new MediaPlayerBinder();

    /**
     * Any message reaching this handler is treated as a prepare timeout and sent to onError with
     * TIMEOUT_ERROR_CODE.
     */
    private Handler timeoutHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Log.w(TAG, "catched timeout (" + timeoutMillis + ")");
            onError(mediaPlayer, TIMEOUT_ERROR_CODE, 0);
        }
    };
}
