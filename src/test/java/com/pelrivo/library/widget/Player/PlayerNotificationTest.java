/*
 * Plays a long silent WAV clip from a local HTTP server through the Player singleton, backed by an
 * ExoPlayerService that Robolectric creates. bindService for that service is routed to the test's
 * own instance, so Player drives the same service that the test then inspects. The test waits for
 * the media notification and checks its title and first action. It then sends the stop intent
 * straight to MediaActionReceiver and checks that playback is idle and the notification removed.
 * tearDown unbinds Player, then destroys the service, then stops the server.
 */
package com.pelrivo.library.widget.Player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.google.android.exoplayer2.ExoPlayer;
import com.pelrivo.android.library.service.ExoPlayerService;
import com.pelrivo.android.library.service.ExoPlayerServiceTest;
import com.pelrivo.library.fragment.AppStart;
import com.pelrivo.library.widget.Player.notification.receiver.MediaActionReceiver;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.OutputStream;
import java.net.InetSocketAddress;

/**
 * J15 media notification: an audio stream plays through Player with the media notification, whose
 * Stop action (MediaActionReceiver) ends playback and removes the notification.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayerNotificationTest {

    /**
     * Created per test in setUp and stopped in tearDown.
     */
    private HttpServer server;
    /**
     * Built from the server's chosen port, so it is valid only while that server runs.
     */
    private String streamUrl;
    /**
     * Only create() is called; the test gets the binder itself from onBind and destroys the
     * service in tearDown.
     */
    private ServiceController<ExoPlayerService> serviceController;

    @Before
    public void setUp() throws Exception {
        // Ten minutes of 8 kHz 16 bit mono silence as a WAV stream.
        final byte[] clip = ExoPlayerServiceTest.wav(600);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The audio/wav content type is sent with the clip.
        server.createContext("/radio.wav", exchange -> {
            exchange.getResponseHeaders().add("Content-Type", "audio/wav");
            // The full clip length is declared up front.
            exchange.sendResponseHeaders(200, clip.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(clip);
            } catch (java.io.IOException ignored) {
                // the player closed the connection
            }
        });
        server.start();
        streamUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio.wav";
        serviceController = Robolectric.buildService(ExoPlayerService.class).create();
    }

    @After
    public void tearDown() {
        // Player is unbound before the service is destroyed, so it does not keep hold of a dead
        // service.
        Player.getInstance().onActivityStop();
        serviceController.destroy();
        server.stop(0);
    }

    @Test
    public void audioStreamShowsTheMediaNotificationAndItsStopEndsPlayback() throws InterruptedException {
        Application app = RuntimeEnvironment.getApplication();
        ExoPlayerService service = serviceController.get();
        // Robolectric hands this binder to any bindService aimed at ExoPlayerService, so Player's
        // binding reaches the service under test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, ExoPlayerService.class), service.onBind(new Intent()));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NotificationManager notificationManager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        Player player = Player.getInstance();
        // Player is a singleton: it starts unbound, whatever an earlier test left.
        player.onActivityStop();
        player.setup(activity, null, null);
        // setup() runs first, then onActivityStart(), and only then is a stream requested.
        player.onActivityStart(activity);
        player.playStream(streamUrl, false, "Radio Buffet", "5", 0);

        // Waits until exactly one notification is posted, because playback starts asynchronously.
        AppStart.waitFor(() -> shadowOf(notificationManager).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notificationManager).getAllNotifications().get(0);
        assertEquals("Radio Buffet", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Stop", notification.actions[0].title.toString());
        // Either state is accepted, because the stream may still be loading at this point.
        assertTrue(player.isPlaying() || player.isBuffering());

        // onReceive is called directly on the test thread, so the checks below run without any
        // wait.
        new MediaActionReceiver().onReceive(app, new Intent("mediaplayer.stop_cast"));

        assertEquals(ExoPlayer.STATE_IDLE, service.getPlaybackState());
        assertEquals(0, shadowOf(notificationManager).getAllNotifications().size());
    }

}
