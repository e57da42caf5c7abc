/*
 * Plays a video in the full-screen activity under Robolectric, streaming from a real local HTTP
 * server, and checks that playback reaches the service, its PlayerView and the tracking log. It
 * then checks that leaving the screen undoes all three. One server serves a WAV clip to every test
 * of the class. The test routes Robolectric's bindService to a service it built itself, so the
 * activity's Player binds that same instance and the test can read its state and hear its events.
 * Events are recorded as strings in arrival order and waited on, because the stream starts
 * asynchronously.
 */
package com.pelrivo.library.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ui.PlayerView;
import com.pelrivo.android.library.service.ExoPlayerService;
import com.pelrivo.android.library.service.ExoPlayerServiceTest;
import com.pelrivo.library.R;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.widget.Player.Player;
import com.sun.net.httpserver.HttpServer;

import de.infonline.lib.IOLEventType;
import de.infonline.lib.IOLSession;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

/**
 * J15 video (Home, recipe, article and location-tip videos): the full-screen player binds the
 * ExoPlayerService through Player, plays the stream in its PlayerView and stops it on leaving;
 * start and stop reach tracking.
 */
@RunWith(RobolectricTestRunner.class)
public class FullscreenVideoPlayerActivityTest {

    /**
     * Shared by every test of the class: started once before them and stopped once after them.
     */
    private static HttpServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        // A recipe video as a minute of 8 kHz 16 bit mono silence (WAV).
        final byte[] clip = ExoPlayerServiceTest.wav(60);
        // Port 0 lets the system pick a free port, which is read back when the stream URL is
        // built. Backlog 0 means the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/media/clip/rezeptvideo.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The exact body size is passed, so the response goes out with a fixed Content-Length
            // instead of chunked.
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            } catch (IOException ignored) {
                // the player closed the connection
            }
        });
        server.start();
    }

    @AfterClass
    public static void stopServer() {
        // A delay of 0 stops the server at once, without waiting for open exchanges to finish.
        server.stop(0);
    }

    @Test
    public void streamPlaysFullScreenAndStopsWhenTheScreenIsLeft() throws InterruptedException {
        // Player is a singleton that can keep state between tests in the same JVM, so its stop
        // hook runs before this test starts a new playback.
        Player.getInstance().onActivityStop();
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<ExoPlayerService> serviceController = Robolectric.buildService(ExoPlayerService.class).create();
        ExoPlayerService service = serviceController.get();
        // Makes a bindService call for ExoPlayerService return this service's binder, so the
        // activity's Player talks to the instance created here instead of a second one.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(new Intent()));
        final List<String> events = new ArrayList<>();
        // The listener is added before the activity starts, so no event of the playback is missed.
        service.addVideoListener(new ExoPlayerService.VideoListener() {
            @Override public void onStreamError(Exception e) { events.add("error"); }
            @Override public void onStreamBuffering() { events.add("buffering"); }
            @Override public void onStreamStart() { events.add("start"); }
            @Override public void onStreamStop() { events.add("stop"); }
            @Override public void onStreamComplete() { events.add("complete"); }
            @Override public void onStreamPause() { events.add("pause"); }
        });
        // Built from the port the server actually got.
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/media/clip/rezeptvideo.wav";
        Intent intent = new Intent(app, FullscreenVideoPlayerActivity.class)
                .putExtra("streamURL", url)
                .putExtra("title", "Rezeptvideo")
                .putExtra("did", 7L);

        // setup() drives the activity through create, start and resume before any assertion runs.
        ActivityController<FullscreenVideoPlayerActivity> controller =
                Robolectric.buildActivity(FullscreenVideoPlayerActivity.class, intent).setup();
        PlayerView playerView = controller.get().findViewById(R.id.fullscreen_video_player_view);

        // Blocks until the service reports the stream started, because loading is asynchronous and
        // an earlier assertion would race it.
        AppStart.waitFor(() -> events.contains("start"));
        // Expects stream id 1 for the first stream this freshly built service plays.
        assertEquals(1, service.getStreamId());
        // The very same player object: the view renders the service's player.
        assertSame(service.getPlayer(), playerView.getPlayer());
        assertTrue(tracked(IOLEventType.VideoPlay));

        // Pause then stop is the order Android uses when a screen is left. Nothing waits after
        // this, so the release must have happened inside those callbacks.
        controller.pause().stop();
        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());
        assertTrue(events.contains("stop"));
        // The view has dropped its player, so it keeps no reference to the service's player after
        // the screen is gone.
        assertNull(playerView.getPlayer());
        assertTrue(tracked(IOLEventType.VideoStop));
    }

    /**
     * Searches every event the tracking session has logged so far for one of the given type, so
     * earlier events in the same session count too.
     */
    private static boolean tracked(IOLEventType type) {
        return IOLSession.getLoggedEvents().stream().anyMatch(event -> event.type == type);
    }
}
