package com.pelrivo.android.library.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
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

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The playback job of the bound ExoPlayerService that Player drives: load, play, pause, stop. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ExoPlayerServiceTest {

    private HttpServer server;
    private String clipUrl;
    private ServiceController<ExoPlayerService> controller;
    private ExoPlayerService service;
    private final List<String> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        final byte[] clip = wav(8000, 60);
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
    public void loadedStreamIsPreparedPlayedPausedResumedAndStopped() {
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setAutoPlay(false).build());
        assertEquals(1, service.getStreamId());
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());

        service.play();
        assertTrue("player prepares the stream", waitFor(() -> service.isBuffering() || service.isPlaying()));
        assertTrue("stream starts playing", waitFor(() -> events.contains("start")));
        assertFalse(events.contains("error"));

        service.pause();
        assertFalse(service.isPlaying());
        assertTrue(events.contains("pause"));

        // Robolectric's AudioTrack consumes the clip at once, so the stream may have ended by now:
        // either way play starts it again.
        service.play();
        assertTrue("plays again", waitFor(() -> events.stream().filter("start"::equals).count() == 2));

        service.stop();
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());
        assertEquals(0L, service.getCurrentPosition());
        assertTrue(events.contains("stop"));
    }

    @Test
    public void videoIsShownInItsViewAndStartsAtTheGivenPosition() {
        PlayerView playerView = new PlayerView(RuntimeEnvironment.getApplication());
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl).setVideo(true).setPlayerView(playerView)
                .setStartPosition(1500).setAutoPlay(true).build());

        assertSame(service.getPlayer(), playerView.getPlayer());
        assertTrue(service.getCurrentPosition() >= 1500);
        assertTrue(waitFor(() -> events.contains("start")));
    }

    @Test
    public void unreachableStreamIsRetriedTenTimesThenReportedAsError() {
        service.load(new ExoPlayerService.StreamConfig.Builder(clipUrl.replace("/clip.wav", "/none.wav"))
                .setAutoPlay(true).build());
        // Open errors are retried 10 times 5 s apart, each retry reported as buffering; only the
        // eleventh failure reaches the listeners as an error.
        assertTrue(waitFor(500, () -> events.contains("error")));
        assertEquals(1, events.stream().filter("error"::equals).count());
        assertTrue(events.stream().filter("buffering"::equals).count() >= 10);
        assertFalse(events.contains("start"));
        assertFalse(service.isPlaying());
    }

    private boolean waitFor(BooleanSupplier condition) {
        return waitFor(20, condition);
    }

    /** Runs the main looper, moving the clock on by stepMillis each round, until condition holds. */
    private boolean waitFor(long stepMillis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMillis));
            if (condition.getAsBoolean()) {
                return true;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return condition.getAsBoolean();
    }

    /** A PCM WAV clip of silence, 16 bit mono. */
    private static byte[] wav(int sampleRate, int seconds) {
        int dataLength = sampleRate * 2 * seconds;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        writeAscii(out, "RIFF");
        writeInt(out, 36 + dataLength);
        writeAscii(out, "WAVE");
        writeAscii(out, "fmt ");
        writeInt(out, 16);
        writeShort(out, 1);
        writeShort(out, 1);
        writeInt(out, sampleRate);
        writeInt(out, sampleRate * 2);
        writeShort(out, 2);
        writeShort(out, 16);
        writeAscii(out, "data");
        writeInt(out, dataLength);
        out.write(new byte[dataLength], 0, dataLength);
        return out.toByteArray();
    }

    private static void writeAscii(ByteArrayOutputStream out, String s) {
        for (char c : s.toCharArray()) {
            out.write(c);
        }
    }

    private static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
        out.write(v >> 16);
        out.write(v >> 24);
    }

    private static void writeShort(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }
}
