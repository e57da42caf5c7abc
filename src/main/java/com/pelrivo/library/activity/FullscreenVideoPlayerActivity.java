package com.pelrivo.library.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.exoplayer2.ui.PlayerView;
import com.pelrivo.library.R;
import com.pelrivo.library.widget.Player.Player;

import org.apache.commons.lang3.StringUtils;

/**
 * Plays one video stream full screen. Started with the extras "streamURL" (the stream, an .m3u
 * playlist is resolved to its first entry), "title" and "did" (the content id for tracking). The
 * stream runs through Player, which reports start and stop to tracking; it starts when the screen
 * becomes visible, continues at the reached position after the screen was hidden, and stops when
 * the screen is left.
 */
public class FullscreenVideoPlayerActivity extends AppCompatActivity {

    private static final String TAG = FullscreenVideoPlayerActivity.class.getSimpleName();

    public static final String EXTRA_STREAM_URL = "streamURL";
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_DID = "did";

    private static final String STATE_PAUSED_AT = "pausedAt";

    private PlayerView playerView;
    private String streamUrl;
    private String title;
    private String did;
    /**
     * Position in milliseconds the stream continues at when the screen becomes visible again.
     */
    private long pausedAt = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fullscreen_video_player);
        playerView = findViewById(R.id.fullscreen_video_player_view);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            streamUrl = extras.getString(EXTRA_STREAM_URL);
            title = extras.getString(EXTRA_TITLE);
            // Callers put the id as a number or a string.
            Object didExtra = extras.get(EXTRA_DID);
            did = (didExtra == null) ? null : String.valueOf(didExtra);
        }
        if (savedInstanceState != null) {
            pausedAt = savedInstanceState.getLong(STATE_PAUSED_AT, 0);
        }
        if (StringUtils.isEmpty(streamUrl)) {
            Log.w(TAG, "no stream url in extra '" + EXTRA_STREAM_URL + "'");
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (StringUtils.isEmpty(streamUrl)) {
            return;
        }
        Log.d(TAG, "play video: " + streamUrl);
        Player player = Player.getInstance();
        player.setup(this, playerView, (ViewGroup) findViewById(android.R.id.content));
        player.onActivityStart(this);
        player.playStream(streamUrl, true, title, did, pausedAt);
    }

    @Override
    protected void onStop() {
        if (StringUtils.isNotEmpty(streamUrl)) {
            Player player = Player.getInstance();
            long position = player.getCurrentPosition();
            if (position > 0) {
                pausedAt = position;
            }
            player.stopStream();
            player.onActivityStop();
            // The player lives in the service; the view of this screen lets go of it.
            playerView.setPlayer(null);
        }
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        long position = Player.getInstance().getCurrentPosition();
        outState.putLong(STATE_PAUSED_AT, position > 0 ? position : pausedAt);
    }
}
