package com.pelrivo.library.widget.Player;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.BitmapFactory;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.ViewGroup;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pelrivo.android.library.data.ConfigDataObject;
import com.pelrivo.android.library.data.SyncHolder;
import com.pelrivo.library.Application;
import com.pelrivo.library.R;
import com.pelrivo.library.activity.MainActivityBase;
import com.pelrivo.library.util.M3UParser.M3UParseListener;
import com.pelrivo.library.util.M3UParser.M3UPlaylistParser;
import com.pelrivo.library.widget.Player.notification.MediaNotification;
import com.pelrivo.android.library.service.ExoPlayerService;

import java.util.ArrayList;

import org.apache.commons.lang3.StringUtils;

/**
 * Wrapper class to interact with the audio and video streaming service
 * provides method to the activities to start and stop audio/video playback
 *
 */
public class Player
        implements
        ExoPlayerService.VideoListener {

    /**
     * Logging tag shared by all messages from this wrapper.
     */
    private static final String TAG = "Player";
    // Stream service connector
    private ExoPlayerService exoPlayerService = null;
    private String currentPlayingTitle = "";
    /**
     * A request made before the service is bound is held here. onServiceConnected replays it, and
     * startStream clears it once the request reaches the service.
     */
    private String tempStoreStreamURL = null;
    private boolean tempStorePlayVideo = false;
    private String tempStoreContentTitle = null;
    private String tempStoreDid = null;
    private long tempStorePausedAt = 0;
    private boolean mIsBound;
    private PlayerView playerView;
    private boolean playingVideo;
    private Activity parentActivity;
    /**
     * Single shared instance (singleton)
     */
    private static Player instance = null;

    /**
     * Connection handler for the service
     * establishes connection and stores the service instance in exoPlayerService
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        // Runs after bindService completes. It registers this Player for stream callbacks, then
        // replays a request that arrived too early, so an early playStream call is not lost.
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "service connected");
            ExoPlayerService.LocalBinder binder = (ExoPlayerService.LocalBinder) service;
            exoPlayerService = binder.getService();
            exoPlayerService.addVideoListener(Player.this);
            // Replaying through playStream parses an .m3u address again instead of reusing a
            // parsed URL.
            if (
                    Player.getInstance().tempStoreStreamURL != null) {
                playStream(
                        Player.getInstance().tempStoreStreamURL,
                        Player.getInstance().tempStorePlayVideo,
                        Player.getInstance().tempStoreContentTitle,
                        Player.getInstance().tempStoreDid,
                        Player.getInstance().tempStorePausedAt
                );
            }
        }

        // Android calls this only when the service ends unexpectedly, not on unbindService. With
        // the reference cleared, the getters report not playing and new requests are stored until
        // the next binding.
        @Override
        public void onServiceDisconnected(ComponentName className) {
            Log.d(TAG, "service disconnected");
            exoPlayerService = null;
        }
    };

    Handler onStreamCompleteHandler = new Handler();
    int onStreamCompleteCounter = 0;

    /**
     * Try to bind the music player service to activity
     * method will be called when the activity gets first displayed
     */
    private void doBindService() {
        // BIND_AUTO_CREATE creates the service if it is not running. mIsBound records the bind
        // request and guards unbindService, which throws IllegalArgumentException for a connection
        // that is not bound.
        parentActivity.bindService(
                new Intent(parentActivity, ExoPlayerService.class), mConnection,
                Context.BIND_AUTO_CREATE
        );
        mIsBound = true;
    }

    /**
     * Try to unbind the music player service
     * method will be when activity enters stopped state
     */
    private void doUnbindService() {
        if (mIsBound) {
            parentActivity.unbindService(mConnection);
            mIsBound = false;
        }
    }

    /**
     * Creates and returns a instance (singleton)
     * @return Player instance
     */
    public static synchronized Player getInstance() {
        // Lazy creation runs under the class lock, so concurrent first calls still get the same
        // instance.
        if (null == instance) {
            instance = new Player();
        }
        return instance;
    }

    /**
     * Plays only when the service is bound and b.e(streamUrl) is false. Otherwise every argument
     * is stored for onServiceConnected. Title and video flag are recorded in both cases.
     */
    private void startStream(
            String streamUrl,
            boolean playVideo,
            String contentTitle,
            String did,
            long pausedAt
    ) {
        Log.i(TAG, "startStream " + streamUrl);
        this.currentPlayingTitle = contentTitle;
        this.playingVideo = playVideo;
        if (!StringUtils.isEmpty(streamUrl) && exoPlayerService != null) {
            // The stored request is cleared first, so a later reconnection does not start this
            // stream a second time.
            this.tempStoreStreamURL = null;
            this.tempStorePlayVideo = false;
            this.tempStoreContentTitle = null;
            this.tempStorePausedAt = 0;
            this.tempStoreDid = did;
            Log.i(TAG, "startStream im if");
            ExoPlayerService.StreamConfig.Builder streamBuilder =
                    new ExoPlayerService.StreamConfig.Builder(streamUrl);
            // Only audio gets a notification. Video is shown in playerView instead.
            if (!playVideo) {
                // From API 21 the MediaNotification singleton only receives title and text here,
                // and onStreamStart shows it. Older versions hand a notification config to the
                // service.
                if (Build.VERSION.SDK_INT >= 21) {
                    MediaNotification mediaNotification = MediaNotification.getInstance().with(parentActivity);
                    mediaNotification.setContentText(
                            parentActivity.getString(R.string.app_name)
                    );
                    mediaNotification.setContentTitle(contentTitle);

                } else {
                    ExoPlayerService.NotificationConfig.Builder builder =
                            new ExoPlayerService.NotificationConfig.Builder<>(
                                    contentTitle,
                                    parentActivity.getString(R.string.app_name)
                            );
                    builder.setSmallIcon(R.drawable.notification_play);
                    builder.setLargeIcon(
                            BitmapFactory.decodeResource(
                                    parentActivity.getResources(),
                                    R.drawable.ic_notification
                            )
                    );
                    builder.setActivity(MainActivityBase.class);
                    ExoPlayerService.NotificationConfig notification = builder.build();
                    streamBuilder.setNotification(notification);
                }
            }

            // Audio loads without autoplay and is started by the explicit play() below. Video
            // autoplays in playerView.
            streamBuilder.setVideo(playVideo);
            streamBuilder.setAutoPlay(false);
            if (playVideo) {
                streamBuilder.setPlayerView(playerView);
                streamBuilder.setAutoPlay(true);
                // pausedAt applies to video only, and only when positive. The int cast keeps the
                // value exact only up to Integer.MAX_VALUE.
                if (pausedAt > 0) {
                    streamBuilder.setStartPosition((int) pausedAt);
                }
            }

            ExoPlayerService.StreamConfig config = streamBuilder.build();
            // load must precede play so the new config is the one played. The stream id for
            // tracking is read after play.
            exoPlayerService.load(config);

            Log.i(TAG, "startStream PLAY");
            Log.d(TAG, "with stream url: " + streamUrl);
            exoPlayerService.play();
            Application.getTrackingHelper()
                    .startMediaPlayer(contentTitle, did, String.valueOf(exoPlayerService.getStreamId()));
        } else {
            // Either the service is not bound yet or the URL check failed. The request is kept for
            // onServiceConnected.
            this.tempStoreStreamURL = streamUrl;
            this.tempStorePlayVideo = playVideo;
            this.tempStoreDid = did;
            this.tempStoreContentTitle = contentTitle;
            this.tempStorePausedAt = pausedAt;
        }
    }


    public String getCurrentPlayingTitle() {
        return currentPlayingTitle;
    }


    /**
     * Returns the playback position
     * @return Position in the current stream
     */
    public long getCurrentPosition() {
        // Returns 0 while the service is unbound.
        long duration = 0;
        if (exoPlayerService != null) {
            duration = exoPlayerService.getCurrentPosition();
        }
        return duration;
    }

    public boolean isBuffering() {
        return exoPlayerService != null && exoPlayerService.isBuffering();
    }

    public boolean isPlaying() {
        return exoPlayerService != null && exoPlayerService.isPlaying();
    }

    /**
     * Check if stream is playing video
     * @return
     */
    public boolean isPlayingVideo() {
        // False for a paused video, because isPlaying must also be true.
        return isPlaying() && playingVideo;
    }

    /**
     * Called when the main activity enters started state (becomes visible)
     * @param parentActivity
     */
    public void onActivityStart(Activity parentActivity) {
        Log.i(TAG, "onActivityStart");
        Log.d(TAG, "try to bind stream service");
        // The latest started activity replaces the stored one. Binding happens only when no
        // service reference exists, so a repeated start while bound does not bind again.
        this.parentActivity = parentActivity;
        if (exoPlayerService == null) {
            doBindService();
        }
    }

    /**
     * Called when the main activity enters stopped state (becomes hidden)
     */
    public void onActivityStop() {
        Log.i(TAG, "onActivityStop");
        if (exoPlayerService != null) {
            Log.d(TAG, "isPlaying: " + exoPlayerService.isPlaying() + " - isBuffering : " + exoPlayerService.isBuffering() + " - playbackState : " + exoPlayerService.getPlaybackState());
            // playback is stopped before unbinding
            if (exoPlayerService.isPlaying() || exoPlayerService.isBuffering()) {
                exoPlayerService.stop();
            }
            // Removed before unbinding so no callbacks arrive while unbound. onServiceConnected
            // adds it again on the next start.
            exoPlayerService.removeVideoListener(this);
            exoPlayerService = null;
        }
        doUnbindService();
    }

    /**
     * Callback when the Player sets up a AudioTrack
     * @param track AudioTrack the Player setup
     */
    public void onAudioTrackCreated(AudioTrack track) {
        Log.v(TAG, "onAudioTrackCreated");
    }

    /**
     * Callback when metadata got received (parsed or returned from a source)
     * @param name Name of the tag retrieved
     * @param value Value of the tag retrieved
     */
    public void onMetaDataUpdate(String name, String value) {
        Log.v(TAG, "onMetaDataUpdate - Key: " + name + " value: " + value);
    }

    /**
     * Callback when the stream is buffering
     */
    @Override
    public void onStreamBuffering() {

        // The notification is hidden while buffering, and onStreamStart shows it again.
        MediaNotification.getInstance().hide();

    }

    /**
     * Callback when the stream completed playing
     */
    @Override
    public void onStreamComplete() {
        // Video never shows the notification, so only audio needs hiding.
        if (!playingVideo) {
            MediaNotification.getInstance().hide();
        }
    }

    /**
     * Callback for generic stream error
     * @param e Generic exception
     */
    @Override
    public void onStreamError(Exception e) {
        Log.v(TAG, "onStreamError");
        // Both checks are needed because Log.e requires a non-null message.
        if (e != null && e.getMessage() != null) {
            Log.e(TAG, e.getMessage());
        }
    }

    /**
     * Callback when the stream playback ended
     */
    @Override
    public void onStreamStop() {

    }

    /**
     * Callback when the stream playback got paused or stopped
     */
    @Override
    public void onStreamPause() {
        Log.v(TAG, "onStreamPause");
    }

    /**
     * Callback when the stream starts playing
     */
    @Override
    public void onStreamStart() {
        Log.v(TAG, "onStreamStart");
        // Shows the notification with the title and text that startStream set.
        if (!playingVideo) {
            MediaNotification.getInstance().show();
        }
    }

    /**
     * Pause the current stream if one is playing
     */
    public void pauseStream() {
        // The stop is reported to tracking only when something was playing, and before the pause.
        if (exoPlayerService != null && exoPlayerService.isPlaying()) {
            Application.getTrackingHelper()
                    .stopMediaPlayer(currentPlayingTitle, tempStoreDid, String.valueOf(exoPlayerService.getStreamId()));
            exoPlayerService.pause();
        }
    }

    /**
     * Start Playing stream with given information about the stream and the user
     * @param streamUrl
     * @param playVideo
     * @param contentTitle
     * @param did
     * @param pausedAt
     */
    public void playStream(
            final String streamUrl,
            final boolean playVideo,
            final String contentTitle,
            final String did,
            final long pausedAt
    ) {
        // Only addresses ending in lowercase ".m3u" are parsed as playlists. playStream returns
        // before parsing finishes, and the listener starts playback.
        if (streamUrl.endsWith(".m3u")) {
            M3UPlaylistParser playlistParser = new M3UPlaylistParser(streamUrl);
            playlistParser.parseM3UURL(new M3UParseListener() {
                @Override
                public void onPostParse(ArrayList<String> URLList) {
                    // Only the first entry of the playlist is played.
                    if (!URLList.isEmpty()) {
                        startStream(URLList.get(0), playVideo, contentTitle, did, pausedAt);
                    }
                }
            });
        } else {
            startStream(streamUrl, playVideo, contentTitle, did, pausedAt);
        }

    }

    /**
     * Add handler to player
     * @param videoListener
     */
    public void registerPlayerLisener(ExoPlayerService.VideoListener videoListener) {
        // Registration is silently dropped while the service is unbound, so callers must register
        // again after binding.
        if (exoPlayerService != null) {
            exoPlayerService.addVideoListener(videoListener);
        }
    }

    /**
     * Add Handler to player
     * @param videoListener PlayerListener handler
     */
    public void registerVideoListener(ExoPlayerService.PlayerListener videoListener) {
        // Despite the names, this adds a PlayerListener, while registerPlayerLisener adds a
        // VideoListener.
        if (exoPlayerService != null) {
            exoPlayerService.addPlayerListener(videoListener);
        }
    }

    /**
     * Resume audio or video if its paused
     */
    public void resumeStream() {
        // if stream playback does not started -> start it now
        if (exoPlayerService != null && !exoPlayerService.isPlaying()) {
            // play is sent only when the service reports a player.
            if (exoPlayerService.getPlayer() != null) {
                exoPlayerService.play();
            }
        }
    }

    /**
     * Set player current position
     * @param millis Time in milliseconds
     */
    public void seekTo(boolean isRelative, int millis) {
        // The seek is sent only when the service reports a player.
        if (exoPlayerService != null && exoPlayerService.getPlayer() != null) {
            exoPlayerService.seekTo(isRelative, millis);
        }
    }

    /**
     * playerView is read only when a video stream starts, so setup must run before playStream for
     * video. rootView is not kept.
     */
    public void setup(Activity parentActivity, PlayerView playerView, ViewGroup rootView) {
        this.parentActivity = parentActivity;
        this.playerView = playerView;
    }

    /**
     * Stop the current stream
     */
    public void stopStream() {
        Log.i(TAG, "stopStream");
        if (exoPlayerService != null) {
            if (!isPlaying()) {
                isBuffering();
            }
            Log.i(TAG, "stopStream im if");
            // Stop is sent whenever the service is bound, whatever the playback state. Tracking
            // then gets the stop with the stored title.
            exoPlayerService.stop();
            Application.getTrackingHelper()
                    .stopMediaPlayer(currentPlayingTitle, tempStoreDid, String.valueOf(exoPlayerService.getStreamId()));
        }
    }


    /**
     * Unregister VideoListener callback
     */
    public void unregisterPlayerLisener(ExoPlayerService.VideoListener videoListener) {
        if (exoPlayerService != null) {
            exoPlayerService.removeVideoListener(videoListener);
        }
    }

    /**
     * Unregister PlayerListener callback
     */
    public void unregisterVideoListener(ExoPlayerService.PlayerListener videoListener) {
        if (exoPlayerService != null) {
            exoPlayerService.removePlayerListener(videoListener);
        }
    }

    private class ConfigDataListener {
        public void onDataRefresh(String key, SyncHolder<ConfigDataObject> data) {
            switch (data.getStatus()) {
                case NEW:
                    break;
            }
        }

    }
}
