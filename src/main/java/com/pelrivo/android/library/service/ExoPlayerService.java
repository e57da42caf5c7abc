/*
 * Plays one media stream at a time through ExoPlayer inside a bound Android service, and reports
 * its progress to registered listeners. A client binds, builds a StreamConfig, calls load, and
 * then drives playback with play, pause, stop and seekTo. Player callbacks run through
 * onPlayerStateChanged, updatePlaybackState and dispatchPlaybackState to the StreamListeners, and
 * a ready, playing stream puts the service in the foreground. Audio focus must be granted before
 * playback is started, and focus changes pause, stop or duck it. The needsPrepare flag is shared
 * by most methods: it marks that the media source must be built and prepared again before playing.
 */
package com.pelrivo.android.library.service;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import androidx.core.app.NotificationCompat;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.drm.DrmSessionEventListener;
import com.google.android.exoplayer2.source.DefaultMediaSourceFactory;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Deprecated
public class ExoPlayerService extends Service  implements
        ExoPlayer.EventListener,
        DrmSessionEventListener,
        AudioManager.OnAudioFocusChangeListener,
        com.google.android.exoplayer2.video.VideoListener {

    /**
     * Every bind gets this binder, and a client casts the IBinder to this type to reach the
     * service object directly.
     */
    public class LocalBinder extends Binder {
        /**
         * Gives a bound client the running service instance.
         */
        public ExoPlayerService getService() {
            return ExoPlayerService.this;
        }
    }

    /**
     * The player builder is given this static meter, while the data source factories get the
     * per-service bandwidthMeterInstance, so the two are separate instances.
     */
    private static final DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();

    private final IBinder binder = new LocalBinder();

    /**
     * The no-argument Handler constructor binds this handler to the looper of the thread that
     * constructs the service. tryReconnect sends it a message, and when that message arrives the
     * stream is prepared again with autoplay. onPlayerError has set needsPrepare by then, so
     * preparePlayer rebuilds the source.
     */
    Handler reconnectHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            preparePlayer(true);
            return false;
        }
    }) ;

    /**
     * Only a custom notification is shown under this id; a notification built from
     * NotificationInfo uses its icon resource id instead.
     */
    private static int foregroundNotificationId = 1;

    /**
     * The fields are private to the outer class and are filled only through
     * NotificationConfig.Builder, then read in startForegroundNotification.
     */
    public static class NotificationInfo<T extends Activity> {
        private int iconResId;
        private String contentTitle;
        private String contentText;
        private Class<T> targetActivity;
        private Bitmap largeIcon;
    }

    /**
     * The base description of a stream; its fields are filled through StreamConfig.Builder and
     * read directly by the service.
     */
    public static class MediaInfo {

        private String uri;
        /**
         * Milliseconds. pause, releasePlayer and tryReconnect write it, and preparePlayer and
         * playInternal seek to it for seekable media. The int cast limits it to about 24.8 days,
         * since 2^31 ms is roughly 2,147,483 s.
         */
        private int position;
        private NotificationInfo notificationInfo;
        /**
         * Set by setVideo. It decides whether the stored position is restored and whether a focus
         * loss pauses (seekable) or stops the stream.
         */
        private boolean seekable;
        /**
         * When non-null, this notification is used in place of the one built from
         * notificationInfo.
         */
        private Notification customNotification;

        public void setPosition(int position) {
            this.position = position;
        }

        public String getUri() {
            return this.uri;
        }

        /**
         * The base type has no view; resetCurrentMedia attaches the player only when this is
         * non-null.
         */
        public PlayerView getPlayerView() {
            return null;
        }
    }

    /**
     * Most callbacks run on the thread that caused them. onStreamStart is posted to the main
     * looper instead, so it arrives after the state callback has returned.
     */
    public interface StreamListener {
        void onStreamError(Exception e);
        void onStreamBuffering();
        void onStreamStart();
        void onStreamStop();
        void onStreamComplete();
        void onStreamPause();
    }

    /**
     * Receives the ExoPlayer video events that the service forwards from its own VideoListener
     * methods.
     */
    public interface VideoFrameListener {
        void onRenderedFirstFrame();
        void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio);
    }

    /**
     * Stream callbacks a bound client registers with addVideoListener: the StreamListener events.
     */
    public interface VideoListener extends StreamListener {
    }

    /**
     * Picture callbacks (first frame, video size) a bound client registers with addPlayerListener.
     */
    public interface PlayerListener extends VideoFrameListener {
    }

    /**
     * Notification settings for the foreground notification, made by its Builder.
     */
    public static class NotificationConfig<T extends Activity> extends NotificationInfo<T> {

        /**
         * Private fields of NotificationInfo are not inherited members of NotificationConfig, so
         * they are set through info, a superclass-typed alias of the same object.
         */
        public static class Builder<T extends Activity> {
            private final NotificationConfig<T> config = new NotificationConfig<>();
            private final NotificationInfo<T> info = config;

            public Builder(String contentTitle, String contentText) {
                info.contentTitle = contentTitle;
                info.contentText = contentText;
            }

            /**
             * The icon id is also used as the foreground notification id when no custom
             * notification is set.
             */
            public Builder<T> setSmallIcon(int iconResId) {
                info.iconResId = iconResId;
                return this;
            }

            public Builder<T> setLargeIcon(Bitmap largeIcon) {
                info.largeIcon = largeIcon;
                return this;
            }

            /**
             * The activity a tap on the notification opens.
             */
            public Builder<T> setActivity(Class<T> targetActivity) {
                info.targetActivity = targetActivity;
                return this;
            }

            /**
             * Returns the same instance on every call, so calling a setter after build still
             * changes a config that was already built.
             */
            public NotificationConfig<T> build() {
                return config;
            }
        }
    }

    /**
     * One stream to play: its url and, for video, the view it is shown in, the start position and
     * whether load starts it at once. Video is seekable (on demand), audio is treated as a live
     * stream that restarts rather than resumes.
     */
    public static class StreamConfig extends MediaInfo {
        /**
         * When true, load calls playStart(true) at once; otherwise the stream waits for play().
         */
        private boolean autoPlay;
        private PlayerView playerView;

        @Override
        public PlayerView getPlayerView() {
            return playerView;
        }

        public static class Builder {
            private final StreamConfig config = new StreamConfig();
            /**
             * This is the same alias as in NotificationConfig.Builder: it reaches the private
             * MediaInfo fields of the config being built.
             */
            private final MediaInfo info = config;

            public Builder(String url) {
                info.uri = url;
            }

            public Builder setNotification(NotificationConfig notification) {
                info.notificationInfo = notification;
                return this;
            }

            public Builder setVideo(boolean video) {
                info.seekable = video;
                return this;
            }

            public Builder setAutoPlay(boolean autoPlay) {
                config.autoPlay = autoPlay;
                return this;
            }

            public Builder setPlayerView(PlayerView playerView) {
                config.playerView = playerView;
                return this;
            }

            /**
             * @param position start position in milliseconds
             */
            public Builder setStartPosition(int position) {
                info.setPosition(position);
                return this;
            }

            /**
             * Each call returns the same object, so later setter calls change an already loaded
             * config too.
             */
            public StreamConfig build() {
                return config;
            }
        }
    }

    /**
     * load assigns the same config to currentMediaInfo and queuedMediaInfo, and no other code
     * writes either field. Playback reads the current one; the focus-loss handling and
     * playInternal's same-uri check read the queued one.
     */
    private MediaInfo currentMediaInfo;
    /**
     * Counts up by one on every load.
     */
    private int streamId = 0;
    private MediaInfo queuedMediaInfo;
    /**
     * null only before onCreate and after releasePlayer; initializePlayer builds it again whenever
     * it is needed.
     */
    private SimpleExoPlayer player;
    private DataSource.Factory dataSourceFactory;
    private Handler mainHandler;
    /**
     * True means the media source must be set and prepared before playing. It is set by
     * initializePlayer, load, stop, errors, STATE_ENDED and playInternal, and only
     * resetCurrentMedia clears it.
     */
    private boolean needsPrepare;


    /**
     * True after a pause or stop caused by a transient focus loss while the player was ready. It
     * keeps focus held and makes AUDIOFOCUS_GAIN restart playback.
     */
    private boolean pausedByFocusLoss;
    /**
     * Set only while a transient focus loss calls pause() or stop(). They copy it to
     * pausedByFocusLoss, so any other pause or stop clears the resume and gives up focus.
     */
    private boolean resumeOnFocusGain;
    /**
     * True while the music stream is one step lower because of ducking; whichever path clears it
     * raises the volume by that one step.
     */
    private boolean volumeDucked;

    /**
     * This list is a plain ArrayList, so each dispatch iterates a copy, and a listener can remove
     * itself from inside a callback. The frame listeners use a copy-on-write list that iterates
     * its own snapshot.
     */
    private List<StreamListener> streamListeners;
    private CopyOnWriteArrayList<VideoFrameListener> videoFrameListeners;

    private AudioManager audioManager;

    /**
     * These are the last dispatched values. They start as false and 0, and 0 matches no ExoPlayer
     * state constant, so the first state callback is always dispatched.
     */
    private boolean playWhenReady;
    private int playbackState;
    /**
     * Counts retry attempts. A ready, playing stream resets it to 0, and so does giving up after
     * ten retries.
     */
    private int reconnectTryCount;

    private DefaultBandwidthMeter bandwidthMeterInstance;

    @Override
    public void onAudioFocusChange(int focusChange) {
        Log.d(ExoPlayerService.class.getSimpleName(), "onAudioFocusChange: " + focusChange);

        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                // Only pause() or stop() during a transient loss can set this. playStart continues
                // the stream or prepares it again.
                if (pausedByFocusLoss) {
                    Log.d(ExoPlayerService.class.getSimpleName(), "gain audio focus after transient loss => playStart again");
                    pausedByFocusLoss = false;
                    playStart(true);
                } else if (volumeDucked) {
                    Log.d(ExoPlayerService.class.getSimpleName(), "gain audio focus after transient loss with duck => increase volume");
                    volumeDucked = false;
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
                } else {
                    Log.d(ExoPlayerService.class.getSimpleName(), "gain audio focus with no transient loss or lowered volume => do nothing");
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS:
                Log.d(ExoPlayerService.class.getSimpleName(), "lost audio focus => stop");
                // A permanent loss happens with resumeOnFocusGain false, so pause or stop clears
                // pausedByFocusLoss and abandons focus. Seekable media keep their position; a live
                // stream is stopped.
                if (getQueuedMediaInfo() != null && getQueuedMediaInfo().seekable) {
                    pause();
                } else {
                    stop();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (player == null) {
                    return;
                }
                Log.d(ExoPlayerService.class.getSimpleName(), "transient loss of audio focus => pause");
                // Resume is armed only by the state at the moment of the loss. STATE_READY,
                // whether playing or paused, arms it; buffering or idle does not.
                resumeOnFocusGain = (player.getPlaybackState() == ExoPlayer.STATE_READY);
                if (getQueuedMediaInfo() != null && getQueuedMediaInfo().seekable) {
                    pause();
                } else {
                    stop();
                }
                // The flag is cleared at once, so only this pause or stop copies true into
                // pausedByFocusLoss.
                resumeOnFocusGain = false;
                break;
            // Ducking changes the system music stream volume by one step, not the player volume.
            // AUDIOFOCUS_GAIN, or playback pausing, stopping or ending before it, raises it again.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                if (player == null) {
                    return;
                }
                // Ducking is skipped while buffering or idle, so volumeDucked stays false and
                // nothing is raised later.
                if (player.getPlaybackState() == ExoPlayer.STATE_READY) {
                    Log.d(ExoPlayerService.class.getSimpleName(), "transient loss of audio focus with duck => lower volume");
                    audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, 0);
                    volumeDucked = true;
                }
                break;
        }
    }

    /**
     * Focus is kept after a transient-loss pause so that AUDIOFOCUS_GAIN is still delivered and
     * onAudioFocusChange can resume playback. A volume lowered for ducking is raised again here,
     * as the gain that would raise it may never come or may take the resume branch. Passing true
     * to stopForeground also removes the notification.
     */
    private void abandonAudioFocusAndStopForeground() {
        if (!pausedByFocusLoss) {
            audioManager.abandonAudioFocus(this);
        }
        if (volumeDucked) {
            volumeDucked = false;
            audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, 0);
        }
        stopForeground(true);
    }

    /**
     * Drops repeated (playWhenReady, state) pairs, so listeners hear each distinct change only
     * once. The dispatch uses the arguments, not the stored fields.
     */
    private void updatePlaybackState(boolean playWhenReady, int playbackState) {
        if (this.playWhenReady == playWhenReady && this.playbackState == playbackState) {
            return;
        }
        dispatchPlaybackState(playWhenReady, playbackState);
        this.playWhenReady = playWhenReady;
        this.playbackState = playbackState;
    }

    /**
     * Chooses the action by the current player state. Idle prepares; buffering and ended rebuild;
     * ready either continues the same seekable uri or rebuilds.
     */
    private void playInternal(boolean autoStart) {
        Log.d(ExoPlayerService.class.getSimpleName(), "called playAudio: " + currentMediaInfo + " (" + player.getPlaybackState() + ")");

        switch (player.getPlaybackState()) {
            case ExoPlayer.STATE_IDLE: {
                preparePlayer(autoStart);
                break;
            }
            // The source is rebuilt. For seekable media preparePlayer then seeks to the stored
            // position, so the effective start is that position and not 0.
            case ExoPlayer.STATE_BUFFERING:
            case ExoPlayer.STATE_ENDED: {
                Log.i(ExoPlayerService.class.getSimpleName(), "called playInternal in playing state => call stop, set state to playStart after stopping and return");

                player.seekTo(0);
                needsPrepare = true;

                preparePlayer(autoStart);
                break;
            }
            case ExoPlayer.STATE_READY: {
                // Continues without preparing again only for seekable media whose uri matches the
                // queued one, compared ignoring case.
                if (currentMediaInfo != null && queuedMediaInfo != null
                        && currentMediaInfo.seekable && currentMediaInfo.uri.equalsIgnoreCase(queuedMediaInfo.uri)) {

                    if (currentMediaInfo.position != player.getCurrentPosition()) {
                        try {
                            // Clamps the seek to the known duration. With a duration of 120000 and
                            // a stored 150000, it seeks to 120000. With an unknown duration (0),
                            // it seeks to 150000 unclamped.
                            player.seekTo((getPlayerDuration() > 0 ? Math.min(getPlayerDuration(), currentMediaInfo.position) : currentMediaInfo.position));
                        } catch (Exception e) {
                            // If the seek throws, the player is stopped to idle and the error is
                            // only logged; no listener hears of it.
                            player.stop();
                            Log.d(ExoPlayerService.class.getSimpleName(), "seekTo out of bounds");
                        }
                    }

                    // Without granted focus, playWhenReady is left unchanged, so a paused stream
                    // stays paused.
                    if (requestAudioFocus()) {
                        player.setPlayWhenReady(autoStart);
                    }
                } else {
                    player.seekTo(0);
                    needsPrepare = true;
                    preparePlayer(autoStart);
                }
                break;
            }
            default:
                Log.i(ExoPlayerService.class.getSimpleName(), "playInternal called in state '" + player.getPlaybackState() + "' => do nothing");
        }
    }

    /**
     * Precondition: load has set a stream. The player is built first because a released player is
     * null and playInternal reads its state.
     */
    private void playStart(boolean autoStart) {
        if (currentMediaInfo == null) {
            Log.e(ExoPlayerService.class.getSimpleName(), "called playStart without mCurrentMediaInfos => return");
            return;
        }

        initializePlayer();

        playInternal(autoStart);
    }

    /**
     * Does nothing when a player exists, so it is safe to call before every use. A new player has
     * no source, hence needsPrepare.
     */
    private void initializePlayer() {
        if (player == null) {
            mainHandler = new Handler();

            bandwidthMeterInstance = new DefaultBandwidthMeter();
            dataSourceFactory = new DefaultDataSourceFactory(ExoPlayerService.this,
                    bandwidthMeterInstance, createHttpDataSourceFactory(bandwidthMeterInstance));

            AdaptiveTrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            DefaultTrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            new DefaultLoadControl();

            // Enables the extension renderers and uses the adaptive track selector built above.
            player = new SimpleExoPlayer.Builder(ExoPlayerService.this, new DefaultRenderersFactory(ExoPlayerService.this)
                    .setExtensionRendererMode(DefaultRenderersFactory.EXTENSION_RENDERER_MODE_ON)).setTrackSelector(trackSelector).setBandwidthMeter(bandwidthMeter).build();

            // The service itself receives the player and video callbacks, which drive
            // dispatchPlaybackState and the frame listeners.
            player.addListener(this);
            player.addVideoListener(this);

            needsPrepare = true;
        }
    }

    /**
     * Focus is requested before anything is prepared. When it is denied, needsPrepare stays as it
     * was, so the next call tries again.
     */
    private void preparePlayer(boolean autoStart) {
        initializePlayer();

        if (currentMediaInfo != null) {
            Log.d(ExoPlayerService.class.getSimpleName(), "called preparePlayer: " + currentMediaInfo + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d(ExoPlayerService.class.getSimpleName(), "called preparePlayer: null" + " (" + player.getPlaybackState() + ")");
        }

        if (!requestAudioFocus()) {
            return;
        }

        if (currentMediaInfo != null) {
            if (needsPrepare) {
                resetCurrentMedia();
            }

            // Seekable media start at the stored position; other media start at the player's
            // default position. Right after a prepare, the duration is often still unknown, so the
            // stored value is used unclamped.
            if (currentMediaInfo.seekable) {
                try {
                    player.seekTo((getPlayerDuration() > 0 ? Math.min(getPlayerDuration(), currentMediaInfo.position) : currentMediaInfo.position));
                } catch (Exception e) {
                    player.stop();
                    Log.d(ExoPlayerService.class.getSimpleName(), "seekTo out of bounds");
                }
            }

            // Playback begins only when autoStart is true; otherwise the stream is prepared and
            // waits.
            player.setPlayWhenReady(autoStart);
        }
    }

    /**
     * The position is stored before release, so a player built later can resume from it.
     */
    private void releasePlayer() {
        if (player != null) {
            if (currentMediaInfo != null) {
                currentMediaInfo.position = (int) player.getCurrentPosition();
            }

            player.release();
            player = null;
        }
    }

    /**
     * Maps each player state to listener callbacks. Idle and unknown states only log.
     */
    private void dispatchPlaybackState(boolean playWhenReady, int playbackState) {
        List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);

        switch (playbackState) {
            case ExoPlayer.STATE_IDLE: {
                Log.d(ExoPlayerService.class.getSimpleName(), "entered player state STATE_IDLE");
                break;
            }
            case ExoPlayer.STATE_BUFFERING: {
                Log.d(ExoPlayerService.class.getSimpleName(), "entered player state STATE_BUFFERING");
                for (StreamListener listener : currentListeners) {
                    listener.onStreamBuffering();
                }
                break;
            }
            case ExoPlayer.STATE_READY: {
                Log.d(ExoPlayerService.class.getSimpleName(), "entered player state STATE_READY with playWhenReady " + playWhenReady);

                // A playing ready state means the stream has recovered, so the retry counter
                // starts again from zero.
                if (playWhenReady) {
                    reconnectTryCount = 0;
                    // A fresh main-looper handler posts onStreamStart, and the listener list is
                    // copied again when the runnable runs. The foreground notification starts at
                    // once.
                    final Handler handler = new Handler(Looper.getMainLooper());
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);
                            for (ExoPlayerService.StreamListener listener : currentListeners) {
                                listener.onStreamStart();
                            }
                        }
                    });
                    startForegroundNotification();
                } else {
                    for (StreamListener listener : currentListeners) {
                        listener.onStreamPause();
                    }
                }
                break;
            }
            // The player is returned to idle at position 0 with needsPrepare set, so the next play
            // rebuilds the source. For seekable media, it then seeks to the stored position.
            case ExoPlayer.STATE_ENDED: {
                Log.d(ExoPlayerService.class.getSimpleName(), "entered player state STATE_ENDED");

                player.stop();
                player.seekTo(0);
                needsPrepare = true;

                for (StreamListener listener : currentListeners) {
                    listener.onStreamComplete();
                }

                abandonAudioFocusAndStopForeground();

                break;
            }
            default: {
                break;
            }
        }
    }

    /**
     * Requests permanent focus on the music stream with the legacy API. Any result other than
     * GRANTED counts as failure, and callers then skip starting playback.
     */
    private boolean requestAudioFocus() {
        int audioFocusResult = audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (audioFocusResult != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
            Log.w(ExoPlayerService.class.getSimpleName(), "can't start stream/audio as we can't get the audio focus");
            return false;
        }

        return true;
    }

    /**
     * A custom notification takes precedence; otherwise one is built from notificationInfo. With
     * neither, the service stays in the background and only an error is logged.
     */
    private void startForegroundNotification() {
        if (currentMediaInfo.customNotification != null) {
            this.startForeground(foregroundNotificationId, currentMediaInfo.customNotification);
        } else if (currentMediaInfo.notificationInfo != null) {
            Intent notificationIntent = new Intent(this, currentMediaInfo.notificationInfo.targetActivity);

            NotificationCompat.Builder compatBuilder = new NotificationCompat.Builder(this);
            compatBuilder.setSmallIcon(currentMediaInfo.notificationInfo.iconResId);
            compatBuilder.setContentTitle(currentMediaInfo.notificationInfo.contentTitle);
            compatBuilder.setContentText(currentMediaInfo.notificationInfo.contentText);
            if (currentMediaInfo.notificationInfo.largeIcon != null) {
                compatBuilder.setLargeIcon(currentMediaInfo.notificationInfo.largeIcon);
            }
            // Request code 0 with FLAG_UPDATE_CURRENT reuses a single pending intent, so each new
            // stream's intent replaces the last one.
            compatBuilder.setContentIntent(PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT));

            // Uses the small icon's resource id as the notification id.
            startForeground(currentMediaInfo.notificationInfo.iconResId, compatBuilder.build());
        } else {
            Log.e(ExoPlayerService.class.getSimpleName(), "Neither CustomNotification nor NotificationInfo set -> Could not start as Foreground Service");
        }
    }

    /**
     * Returns true when the error is an HTTP read or open failure that this method has handled,
     * whether by a retry or by the final error; false lets onPlayerError report the error.
     */
    private boolean tryReconnect(Exception exception) {
        reconnectTryCount++;
        // Seekable media store the failing position, so the retry resumes there; a position of 0
        // or less keeps the earlier stored value.
        if (getCurrentMediaInfo() != null && getCurrentMediaInfo().seekable) {
            try {
                long lastPosition = player.getCurrentPosition();
                if (lastPosition > 0 && getCurrentMediaInfo() != null) {
                    //TODO make integer cast check that can handle livestreams
                    getCurrentMediaInfo().setPosition((int) lastPosition);
                }
            } catch (Exception e) {
                Log.e(ExoPlayerService.class.getSimpleName(), e.getMessage());
            }
        }


        if (exception instanceof HttpDataSource.HttpDataSourceException) {
            HttpDataSource.HttpDataSourceException httpException = (HttpDataSource.HttpDataSourceException) exception;
            // Other HTTP error types fall through and return false.
            switch (httpException.type) {
                case HttpDataSource.HttpDataSourceException.TYPE_READ:
                case HttpDataSource.HttpDataSourceException.TYPE_OPEN:
                    // The count goes up before this check. Tries 1 through 10 each schedule a
                    // retry 5 s later; the 11th reports onStreamError and resets the count to 0.
                    if (reconnectTryCount <= 10) {
                        Log.d(ExoPlayerService.class.getSimpleName(), "tryReconnect - reconnectTryCount:" + reconnectTryCount);
                        List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);
                        for (StreamListener listener : currentListeners) {
                            listener.onStreamBuffering();
                        }
                        // Message 1 is the only message this handler gets. stop() and pause() remove
                        // it, so a pending retry cannot restart playback after either.
                        reconnectHandler.sendEmptyMessageDelayed(1, 5000);
                    } else {
                        reconnectTryCount = 0;
                        List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);
                        for (StreamListener listener : currentListeners) {
                            listener.onStreamError(exception);
                        }
                    }
                    return true;
                default:
                    break;
            }
        }
        return false;
    }

    /**
     * The user agent is built from the app context and the system http.agent property.
     */
    public HttpDataSource.Factory createHttpDataSourceFactory(DefaultBandwidthMeter bandwidthMeter) {
        String userAgent = Util.getUserAgent(this, System.getProperty("http.agent"));
        // Sets 8000 ms connect and read timeouts, and true allows redirects between http and
        // https.
        return new DefaultHttpDataSourceFactory(userAgent, bandwidthMeter, 8000, 8000, true);
    }

    /**
     * Registers a client for the stream events; a listener is kept once.
     */
    public void addVideoListener(VideoListener listener) {
        // contains uses equals, so a listener that equals one already added is not added twice.
        if (!streamListeners.contains(listener)) {
            streamListeners.add(listener);
        }
    }

    public void removeVideoListener(VideoListener listener) {
        streamListeners.remove(listener);
    }

    /**
     * Registers a client for the picture events; a listener is kept once.
     */
    public void addPlayerListener(PlayerListener listener) {
        videoFrameListeners.addIfAbsent(listener);
    }

    public void removePlayerListener(PlayerListener listener) {
        videoFrameListeners.remove(listener);
    }

    /**
     * Makes config the current media. A stream still loaded is stopped first, so the next play
     * prepares the new one; with autoplay set it starts at once.
     */
    public void load(StreamConfig config) {
        Log.d(ExoPlayerService.class.getSimpleName(), "load: " + config.getUri());
        if (player != null && player.getPlaybackState() != ExoPlayer.STATE_IDLE) {
            // The old stream is stopped first, so its listeners get onStreamStop and focus and the
            // foreground are released before the config changes.
            stop();
        }
        currentMediaInfo = config;
        queuedMediaInfo = config;
        needsPrepare = true;
        // The id is counted up before any autoplay starts, so callbacks from the new stream
        // already see the new number.
        streamId++;
        if (config.autoPlay) {
            playStart(true);
        }
    }

    /**
     * Starts the current media, or continues it when it is already prepared (paused or buffering).
     */
    public void play() {
        // A prepared player that is not idle only needs playWhenReady; here the stored position is
        // not sought again.
        if (player != null && !needsPrepare && player.getPlaybackState() != ExoPlayer.STATE_IDLE) {
            if (requestAudioFocus()) {
                player.setPlayWhenReady(true);
            }
        } else {
            playStart(true);
        }
    }

    /**
     * @param isRelative true: millis is added to the current position; false: millis is the target
     */
    public void seekTo(boolean isRelative, long millis) {
        if (player == null) {
            return;
        }
        // A negative result is clamped to 0. From 10000 ms, a relative seek of -15000 gives -5000,
        // which becomes 0.
        long target = isRelative ? player.getCurrentPosition() + millis : millis;
        player.seekTo(Math.max(0, target));
    }

    /**
     * Number of the current stream: every load counts one up, 0 before the first. Tracking sends
     * it as the stream's numeric id.
     */
    public int getStreamId() {
        return streamId;
    }

    public long getCurrentPosition() {
        // Returns 0 when there is no player.
        return player != null ? player.getCurrentPosition() : 0L;
    }

    public boolean isBuffering() {
        return player != null && player.getPlaybackState() == ExoPlayer.STATE_BUFFERING;
    }

    /**
     * True while the player is ready and meant to play.
     */
    public boolean isPlaying() {
        return player != null && player.getPlayWhenReady() && player.getPlaybackState() == ExoPlayer.STATE_READY;
    }

    public int getPlaybackState() {
        return player != null ? player.getPlaybackState() : ExoPlayer.STATE_IDLE;
    }

    public SimpleExoPlayer getPlayer() {
        return player;
    }

    public MediaInfo getCurrentMediaInfo() {
        return currentMediaInfo;
    }

    /**
     * Returns 0 when there is no media or player, when the player is idle, or when the duration is
     * unknown (ExoPlayer reports that as a negative value). Callers treat 0 as "don't clamp".
     */
    public long getPlayerDuration() {
        if (currentMediaInfo != null && player != null && player.getPlaybackState() != ExoPlayer.STATE_IDLE) {
            return Math.max(0, player.getDuration());
        }
        return 0L;
    }

    public MediaInfo getQueuedMediaInfo() {
        return queuedMediaInfo;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        Log.d(ExoPlayerService.class.getSimpleName(), "ExoPlayerService created");

        // The listener lists and the AudioManager are created here, not where the fields are
        // declared, so every method that uses them relies on onCreate having run.
        streamListeners = new ArrayList<>();

        audioManager = ((AudioManager) getApplicationContext().getSystemService(Context.AUDIO_SERVICE));
        videoFrameListeners = new CopyOnWriteArrayList<>();

        mainHandler = new Handler();

        // The player is built eagerly, so getPlayer() returns it even before the first load.
        initializePlayer();
    }

    @Override
    public void onDestroy() {
        Log.d(ExoPlayerService.class.getSimpleName(), "enter onDestroy()");

        // A player that is not idle, or one waiting for a reconnect, is stopped first so the retry
        // is cancelled, listeners get onStreamStop, and focus and the foreground are released.
        // releasePlayer then stores the position.
        if (player != null) {
            if (player.getPlaybackState() != ExoPlayer.STATE_IDLE || reconnectHandler.hasMessages(1)) {
                stop();
            }

            releasePlayer();
        }
    }

    /**
     * DRM events are only logged; they do not change playback state.
     */
    @Override
    public void onDrmKeysLoaded(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(ExoPlayerService.class.getSimpleName(), "drmKeysLoaded");
    }

    @Override
    public void onDrmKeysRemoved(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(ExoPlayerService.class.getSimpleName(), "drmKeysRemoved");
    }

    @Override
    public void onDrmKeysRestored(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId) {
        Log.d(ExoPlayerService.class.getSimpleName(), "drmKeysRestored");
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception e) {
        Log.e(ExoPlayerService.class.getSimpleName(), "onDrmSessionManagerError [drmSessionManagerError]", e);
    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {
        Log.d(ExoPlayerService.class.getSimpleName(), "playbackParameters " + String.format(
                "[speed=%.2f, pitch=%.2f]", playbackParameters.speed, playbackParameters.pitch));
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        // Set first, so both the retry path and the error path make the next play rebuild the
        // source.
        needsPrepare = true;

        // Only an HTTP data source cause is handled by the retry logic; every other error goes
        // straight to the listeners.
        if (error.getCause() instanceof HttpDataSource.HttpDataSourceException) {
            if (tryReconnect((Exception) error.getCause())) {
                return;
            }
        }

        List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);
        for (StreamListener listener : currentListeners) {
            listener.onStreamError(error);
        }
    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // This is the only path from player state changes into dispatchPlaybackState.
        updatePlaybackState(playWhenReady, playbackState);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {

    }

    @Override
    public void onRepeatModeChanged(int repeatMode) {

    }

    @Override
    public void onRenderedFirstFrame() {
        // The copy-on-write list iterates a snapshot, so listeners may add or remove themselves
        // during the callback.
        for (VideoFrameListener videoFrameListener : videoFrameListeners) {
            videoFrameListener.onRenderedFirstFrame();
        }
    }

    @Override
    public void onSeekProcessed() {

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Only ACTION_MEDIA_BUTTON intents are acted on; the key event extra is read without a
        // null check.
        if (intent != null && Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (KeyEvent.KEYCODE_MEDIA_PLAY == event.getKeyCode()) {
                Log.d(ExoPlayerService.class.getSimpleName(), "onStartCommand => playStart");
                playStart(true);
            } else if (KeyEvent.KEYCODE_MEDIA_PAUSE == event.getKeyCode()) {
                Log.d(ExoPlayerService.class.getSimpleName(), "onStartCommand => pause");
                stop();
            }
        }

        // Returns Service's default restart mode.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onShuffleModeEnabledChanged(boolean shuffleModeEnabled) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
        for (VideoFrameListener videoFrameListener : videoFrameListeners) {
            videoFrameListener.onVideoSizeChanged(width, height, unappliedRotationDegrees, pixelWidthHeightRatio);
        }
    }

    /**
     * Keeps the player prepared and stores the current position, so a later play can resume there.
     * A pending reconnect is cancelled; a later play prepares the stream again.
     */
    public void pause() {
        if (player == null) {
            return;
        }
        // Copies the transient-loss flag. Every pause outside a transient focus loss therefore
        // clears it, and then focus is abandoned.
        pausedByFocusLoss = resumeOnFocusGain;
        
        if (currentMediaInfo != null) {
            Log.d(ExoPlayerService.class.getSimpleName(), "called stop: " + currentMediaInfo + " (" + player.getPlaybackState() + ")");
        } else {
            Log.d(ExoPlayerService.class.getSimpleName(), "called preparePlayer: null" + " (" + player.getPlaybackState() + ")");
        }

        // Removes the pending retry, so a scheduled reconnect cannot restart the stream after this
        // pause.
        reconnectHandler.removeMessages(1);

        if (player.getPlaybackState() == ExoPlayer.STATE_IDLE) {
            Log.i(ExoPlayerService.class.getSimpleName(), "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if (player != null) {
            Log.d(ExoPlayerService.class.getSimpleName(), "called stop while playing with MediaPlayer => set state to READY & playWhenReady to false");

            // The player stays prepared with playWhenReady false, and the ready state change is
            // dispatched through the player callback.
            player.setPlayWhenReady(false);

            if (currentMediaInfo != null) {
                // The stored position lets play() or focus gain continue from here.
                currentMediaInfo.position = (int) player.getCurrentPosition();
            }

            List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);
            for (StreamListener listener : currentListeners) {
                listener.onStreamPause();
            }

            abandonAudioFocusAndStopForeground();
        }
    }

    /**
     * Precondition: the player exists, which initializePlayer makes sure of in preparePlayer.
     */
    public void resetCurrentMedia() {
        if (getCurrentMediaInfo() != null) {
            // A video is shown in its view; the source is built from the uri and prepared anew.
            if (getCurrentMediaInfo().getPlayerView() != null) getCurrentMediaInfo().getPlayerView().setPlayer(player);
            player.setMediaSource(new DefaultMediaSourceFactory(dataSourceFactory).createMediaSource(MediaItem.fromUri(getCurrentMediaInfo().getUri())));
            player.prepare();
            needsPrepare = false;
        }
    }

    /**
     * Like pause(), this cancels a pending reconnect. Unlike pause(), it idles the player at 0 and
     * forces a new prepare.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        // Same rule as in pause(): only a stop during a transient loss keeps focus and arms the
        // resume.
        pausedByFocusLoss = resumeOnFocusGain;

        Log.d(ExoPlayerService.class.getSimpleName(), "called stop: " + currentMediaInfo + " (" + player.getPlaybackState() + ")");

        reconnectHandler.removeMessages(1);

        if (player.getPlaybackState() == ExoPlayer.STATE_IDLE) {
            Log.i(ExoPlayerService.class.getSimpleName(), "stop called in state '" + player.getPlaybackState() + "' => do nothing");
        }

        if (player != null) {
            Log.d(ExoPlayerService.class.getSimpleName(), "called stop while playing with MediaPlayer => set state to IDLE");

            // The player idles at 0, and the stored position is not updated. Seekable media later
            // resume from the position stored by an earlier pause, release or retry.
            player.stop();
            player.seekTo(0);

            needsPrepare = true;

            List<ExoPlayerService.StreamListener> currentListeners = new ArrayList<>(streamListeners);
            for (StreamListener listener : currentListeners) {
                listener.onStreamStop();
            }

            abandonAudioFocusAndStopForeground();
        }
    }
}
