/*
 * Serves a small playlist from a local JDK HttpServer and checks that M3UPlaylistParser turns it
 * into stream addresses. The listener is expected to receive them on the main looper's thread. A
 * second test points the parser at a port with nothing listening and checks that the listener is
 * never called. The server lives only inside the first test and is stopped in a finally block.
 */
package com.pelrivo.library.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.pelrivo.library.fragment.AppStart;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

/** The playlist job of Player: an .m3u address becomes the stream addresses it lists. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class M3UParserTest {

    /**
     * Only two lines are expected to come out: the absolute address, and backup/live.aac resolved
     * against the playlist's folder, which gives /radio/backup/live.aac on the test port. The
     * header, the EXTINF line, the blank line and the "#" comment are all expected to be dropped.
     */
    private static final String PLAYLIST = "#EXTM3U\r\n"
            + "#EXTINF:-1,Live\r\n"
            + "http://stream.example/live.mp3\r\n"
            + "\r\n"
            + "# a comment\r\n"
            + "backup/live.aac\r\n";

    @Test
    public void loadsPlaylistOverHttpAndHandsStreamsToListenerOnMainThread() throws Exception {
        // Port 0 lets the system choose a free port, which the test reads back with
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/radio/list.m3u", exchange -> {
            byte[] body = PLAYLIST.getBytes(StandardCharsets.UTF_8);
            // The exact body length is sent, so the response is not chunked.
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/radio/list.m3u";
            final AtomicReference<ArrayList<String>> result = new AtomicReference<>();
            final AtomicReference<Thread> deliveredOn = new AtomicReference<>();

            new M3UParser.M3UPlaylistParser(url).parseM3UURL(urls -> {
                result.set(urls);
                deliveredOn.set(Thread.currentThread());
            });

            // Waits until the listener has stored a list, because the download and the delivery
            // happen asynchronously.
            AppStart.waitFor(() -> result.get() != null);
            assertEquals(Arrays.asList("http://stream.example/live.mp3",
                    "http://127.0.0.1:" + server.getAddress().getPort() + "/radio/backup/live.aac"), result.get());
            // Checks that the listener ran on the main looper's thread.
            assertEquals(Looper.getMainLooper().getThread(), deliveredOn.get());
        } finally {
            // Stops the server even when an assertion fails, so its port is not held.
            server.stop(0);
        }
    }

    @Test
    public void unreachablePlaylistNeverCallsListener() throws Exception {
        final AtomicReference<ArrayList<String>> result = new AtomicReference<>();
        // Nothing is expected to listen on port 1 of the loopback address, so the connection
        // fails.
        new M3UParser.M3UPlaylistParser("http://127.0.0.1:1/none.m3u").parseM3UURL(result::set);
        // The 500 ms sleep gives the failed attempt time to finish, and idling then runs anything
        // posted to the main looper before result is checked.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, result.get());
    }
}
