/*
 * Runs ExoPlayerService under Robolectric against a local HTTP server that serves a generated
 * silent WAV clip, and checks its behavior through the events a VideoListener records. setUp
 * starts the server on a free port, creates the service and reaches it through its LocalBinder;
 * tearDown destroys the service and stops the server. The tests cover loading, play/pause/stop,
 * video output and start position, retries of an unreachable stream, audio focus loss and gain,
 * ducking, and cleanup on destroy. Waiting is done with AppStart.waitFor or by advancing the main
 * looper clock, because the player works on its own threads.
 */
package com.pelrivo.android.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelrivo.library.fragment.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

/** The playback job of the bound ExoPlayerService that Player drives: load, play, pause, stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExoPlayerServiceTest {

    private HttpServer server;
    private String clipUrl;
    private ServiceController<ExoPlayerService> controller;
    private ExoPlayerService service;
    /**
     * Every listener callback appends its name here in call order; tests count entries such as
     * start or buffering to tell how often a callback ran.
     */
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        final byte[] clip = wav(60);
        // Port 0 lets the system pick a free port, which is read back into clipUrl below.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/clip.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            }
        });
        server.start();
        clipUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/clip.wav";

        controller = Robolectric.buildService(ExoPlayerService.class).create();
        // onBind is called directly on the created service instead of binding through a context;
        // the cast expects it to return the service's LocalBinder.
        service = ((ExoPlayerService.LocalBinder) controller.get().onBind(new Intent())).getService();
        service.addVideoListener(new ExoPlayerService.VideoListener() {
            @Override public void onStreamError(Exception e) { events.add("error"); }
            @Override public void onStreamBuffering() { events.add("buffering"); }
            @Override public void onStreamStart() { events.add("start"); }
            @Override public void onStreamStop() { events.add("stop"); }
            @Override public void onStreamComplete() { events.add("complete"); }
            @Override public void onStreamPause() { events.add("pause"); }
        });
    }

    @After
    public void tearDown() {
        controller.destroy();
        server.stop(0);
    }

    @Test
    public void loadedStreamIsPreparedPlayedPausedResumedAndStopped() throws InterruptedException {
        // With autoplay off, load only sets up the stream: the test expects stream id 1 for the
        // first load and the idle playback state until play is called.
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setAutoPlay(false).build());
        assertEquals(1, service.getStreamId());
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());

        service.play();
        // The player prepares on its own threads, so the test first waits for buffering or playing
        // and then for the start event.
        AppStart.waitFor(() -> service.isBuffering() || service.isPlaying());
        AppStart.waitFor(() -> events.contains("start"));
        assertFalse(events.contains("error"));

        // pause is expected to take effect at once: both the playing flag and the pause event are
        // checked without any wait.
        service.pause();
        assertFalse(service.isPlaying());
        assertTrue(events.contains("pause"));

        // Robolectric's AudioTrack consumes the clip at once, so the stream may have ended by now:
        // either way play starts it again.
        service.play();
        // Waiting for a second start event confirms that the second play really started the stream
        // again.
        AppStart.waitFor(() -> events.stream().filter("start"::equals).count() == 2);

        service.stop();
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());
        assertEquals(0L, service.getCurrentPosition());
        assertTrue(events.contains("stop"));
    }

    @Test
    public void videoIsShownInItsViewAndStartsAtTheGivenPosition() throws InterruptedException {
        PlayerView playerView = new PlayerView(RuntimeEnvironment.getApplication());
        // The 1500 ms start position is checked right after load, before any wait, so load must
        // apply the seek before it returns.
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setVideo(true).setPlayerView(playerView)
                .setStartPosition(1500).setAutoPlay(true).build());

        assertSame(service.getPlayer(), playerView.getPlayer());
        assertTrue(service.getCurrentPosition() >= 1500);
        AppStart.waitFor(() -> events.contains("start"));
    }

    @Test
    public void unreachableStreamIsRetriedTenTimesThenReportedAsError() throws InterruptedException {
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl.replace("/clip.wav", "/none.wav"))
                .setAutoPlay(true).build());
        // Open errors are retried 10 times 5 s apart, each retry reported as buffering; only the
        // eleventh failure reaches the listeners as an error. The clock moves on in larger steps.
        long end = System.currentTimeMillis() + 20000;
        // The loop ends when the error arrives or after 20 s of wall time. Each pass moves the
        // looper clock 500 ms, so 10 retries 5 s apart need about 100 passes.
        while (!events.contains("error") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            Thread.sleep(20);
        }
        // Exactly one error must arrive. The buffering count is only a lower bound, because
        // prepare and autoplay also report buffering.
        assertEquals(1, events.stream().filter("error"::equals).count());
        assertTrue(events.stream().filter("buffering"::equals).count() >= 10);
        assertFalse(events.contains("start"));
        assertFalse(service.isPlaying());
    }

    @Test
    public void focusGainResumesAfterATransientLossButNotOnceTheUserStoppedOrPaused() throws InterruptedException {
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setAutoPlay(true).build());
        AppStart.waitFor(() -> events.contains("start"));
        // A transient loss must keep the focus request: no listener has been abandoned yet, so the
        // following gain can resume playback.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertNull(shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        AppStart.waitFor(() -> events.stream().filter("start"::equals).count() == 2);

        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        // A stop after a transient loss gives up the focus, and the later gain must leave the
        // player idle instead of restarting it.
        service.stop();
        assertSame(service, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());

        // Seekable media is paused by the loss, and then by the user.
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setVideo(true).setAutoPlay(true).build());
        AppStart.waitFor(() -> events.stream().filter("start"::equals).count() == 3);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.pause();
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        // Playback stays off, so a pause by the user during a transient loss wins over the later
        // gain.
        assertFalse(service.isPlaying());
    }

    @Test
    public void duckedVolumeIsRaisedAgainWhenAPermanentLossOrATransientLossAndGainFollow() throws InterruptedException {
        // The volume starts at 5 so the duck shows as a drop to 4, and raising it again shows as a
        // return to 5.
        audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setAutoPlay(true).build());
        AppStart.waitFor(() -> events.contains("start"));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertEquals(4, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(5, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));

        service.play();
        AppStart.waitFor(() -> events.stream().filter("start"::equals).count() == 2);
        // In the second case the duck is followed by a transient loss and then a gain; the volume
        // must end at the level it had before the duck.
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        service.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(5, audioManager().getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void destroyWhileBufferingGivesUpFocus() {
        // Right after an autoplay load the service is still buffering; destroying it then must
        // still abandon audio focus, with the service itself as the focus listener.
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setAutoPlay(true).build());
        assertTrue(service.isBuffering());
        controller.destroy();
        assertSame(service, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void destroyWhileAReconnectIsPendingCancelsIt() throws InterruptedException {
        // After the first retry is scheduled, the service is destroyed and the clock runs past the
        // 5 s retry delay; the pending reconnect must not create a player again.
        loadAndWaitForTheFirstRetry(clipUrl.replace("/clip.wav", "/none.wav"));
        controller.destroy();
        idle(6000);
        assertNull(service.getPlayer());
        assertSame(service, shadowOf(audioManager()).getLastAbandonedAudioFocusListener());
    }

    @Test
    public void pauseCancelsAPendingReconnectAndPlayStartsTheStreamAgain() throws InterruptedException {
        final byte[] clip = wav(60);
        final AtomicBoolean up = new AtomicBoolean();
        // This handler answers 404 until up is set, which lets the test make the stream reachable
        // while a reconnect is pending.
        server.createContext("/late.wav", exchange -> {
            boolean served = up.get();
            // A length of -1 makes HttpServer send no body, which matches the empty write in the
            // 404 case.
            exchange.sendResponseHeaders(served ? 200 : 404, served ? clip.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(served ? clip : new byte[0]);
            }
        });
        loadAndWaitForTheFirstRetry(clipUrl.replace("/clip.wav", "/late.wav"));
        // The server comes up only after pause. If pause left the reconnect scheduled, the 6 s of
        // clock would let it succeed and emit start.
        service.pause();
        up.set(true);
        idle(6000);
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());
        assertFalse(events.contains("start"));

        service.play();
        AppStart.waitFor(() -> events.contains("start"));
    }

    /** Loads url with autoplay and waits until its first failure has scheduled a reconnect. */
    private void loadAndWaitForTheFirstRetry(String url) throws InterruptedException {
        service.load(new ExoPlayerService.StreamConfig.Builder(url).setAutoPlay(true).build());
        // Prepare and autoplay report buffering once each; the third buffering is the reconnect.
        long end = System.currentTimeMillis() + 20000;
        // Stops at the third buffering event or after 20 s of wall time; the idle state check then
        // confirms the stream has not opened.
        while (events.stream().filter("buffering"::equals).count() < 3 && System.currentTimeMillis() < end) {
            idle(100);
        }
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());
    }

    /** Moves the main looper clock on in steps of 100 ms, giving the player's threads time to answer. */
    private static void idle(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    private static AudioManager audioManager() {
        return (AudioManager) RuntimeEnvironment.getApplication().getSystemService(Context.AUDIO_SERVICE);
    }

    /** A PCM WAV clip of silence, 8 kHz 16 bit mono (also the stream of the player screen tests). */
    public static byte[] wav(int seconds) {
        // Two bytes per sample at 8000 samples a second: 60 s gives 960000 data bytes after the
        // 44-byte header.
        int dataLength = 8000 * 2 * seconds;
        ByteBuffer b = ByteBuffer.allocate(44 + dataLength).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size field counts the file length minus its first 8 bytes, hence 36 plus the
        // data length.
        b.put("RIFF".getBytes()).putInt(36 + dataLength).put("WAVE".getBytes());
        b.put("fmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1);
        b.putInt(8000).putInt(16000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes()).putInt(dataLength);
        return b.array();
    }
}
