// Stand-in for the app's servers: the content server (versioned data feeds), the user API that
// com.pelrivo.library.server.ServerInterface declares, the upload endpoint ("uploadUrl"), the push
// console, reverse geocoding, and the images and media files its data names. Own code, localhost only.
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Small HTTP server on 127.0.0.1 that answers every server call the app makes, from the JSON data
 * files under stubs/server/data and from what it is sent (accounts, events, walls, user store,
 * uploads, console reports), kept in memory while it runs.
 *
 * <p>Start: {@code java -cp target/classes:$(cat target/cp.txt) server.StubServer [port]}, or from a
 * test with {@link #start(int)} / {@link #stop()}. The port is the first argument, else the system
 * property {@code stubserver.port}, else 8089 (the port res/values/server.xml points at). The data
 * folder is the system property {@code stubserver.data}, else stubs/server/data found from the
 * working directory.
 */
public final class StubServer {

    private static final String TAG = "StubServer";
    private static final Logger LOG = Logger.getLogger(TAG);

    /** Port the app's server settings point at. */
    public static final int DEFAULT_PORT = 8089;

    private static StubServer running;

    private final HttpServer http;
    private final ExecutorService executor;
    private final String baseUrl;
    private final ContentFeeds feeds;
    private final UserApi userApi;
    private final Uploads uploads;
    private final Extras extras;

    private StubServer(int port, File dataDir) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        baseUrl = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        DataFiles data = new DataFiles(dataDir, baseUrl);
        feeds = new ContentFeeds(data, baseUrl);
        userApi = new UserApi(data, baseUrl);
        uploads = new Uploads(baseUrl, userApi);
        extras = new Extras(data, baseUrl);
        executor = Executors.newFixedThreadPool(8);
        http.setExecutor(executor);
        http.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                route(exchange);
            }
        });
    }

    /**
     * Starts the server on the port (0 picks a free one) unless one already runs; returns it.
     */
    public static synchronized StubServer start(int port) throws IOException {
        if (running == null) {
            running = new StubServer(port, findDataDir());
            running.http.start();
            LOG.info("listening on " + running.baseUrl + " with data from " + findDataDir());
        }
        return running;
    }

    /** Stops the running server, if any, and forgets everything it was sent. */
    public static synchronized void stop() {
        if (running != null) {
            running.http.stop(0);
            running.executor.shutdownNow();
            running = null;
        }
    }

    /** The base URL, e.g. "http://127.0.0.1:8089/". */
    public String getBaseUrl() {
        return baseUrl;
    }

    /** The port it listens on. */
    public int getPort() {
        return http.getAddress().getPort();
    }

    /**
     * Runs the server until the process ends.
     *
     * @param args optional port
     */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
        StubServer server = start(port);
        System.out.println("Stub server on " + server.getBaseUrl() + " (Ctrl+C stops it)");
    }

    private void route(HttpExchange exchange) throws IOException {
        Http req;
        try {
            req = new Http(exchange);
        } catch (IOException e) {
            exchange.close();
            return;
        }
        try {
            String p = req.path;
            LOG.fine(req.method + " " + p + " " + req.params.keySet());
            if (feeds.accepts(p)) {
                feeds.handle(req);
            } else if (p.startsWith("/api/")) {
                userApi.handle(req);
            } else if (p.equals("/upload") || p.startsWith("/upload/")) {
                uploads.handle(req);
            } else if (!extras.handle(req)) {
                req.notFound();
            }
        } catch (RuntimeException e) {
            LOG.log(Level.WARNING, "failed: " + req.path, e);
            req.send(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    /**
     * The data folder: property stubserver.data, else stubs/server/data under the working
     * directory or one of its parents.
     */
    static File findDataDir() {
        String prop = System.getProperty("stubserver.data");
        if (prop != null && !prop.isEmpty()) {
            return new File(prop);
        }
        File dir = new File("").getAbsoluteFile();
        while (dir != null) {
            File candidate = new File(dir, "stubs/server/data");
            if (candidate.isDirectory()) {
                return candidate;
            }
            dir = dir.getParentFile();
        }
        return new File("stubs/server/data");
    }
}
