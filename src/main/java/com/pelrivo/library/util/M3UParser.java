package com.pelrivo.library.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * Reads M3U playlists: a playlist address is loaded and turned into the stream addresses it
 * lists, in playlist order.
 */
public final class M3UParser {

    private static final String TAG = M3UParser.class.getSimpleName();

    private static final int TIMEOUT_MILLIS = 15000;

    private M3UParser() {
    }

    /**
     * Told the stream addresses of a parsed playlist, on the main thread.
     */
    public interface M3UParseListener {

        /**
         * Called once the playlist was loaded and held at least one stream address.
         *
         * @param URLList the stream addresses in playlist order
         */
        void onPostParse(ArrayList<String> URLList);
    }

    /**
     * Parses the text of an M3U playlist. Blank lines and lines starting with "#" (the
     * "#EXTM3U" header, "#EXTINF" titles, comments) are skipped; every other line is one stream
     * address. Addresses without a scheme are resolved against the playlist's own address.
     *
     * @param playlist    the playlist text
     * @param playlistUrl the address the playlist came from, for relative entries; may be null
     * @return the stream addresses in playlist order, empty when there are none
     */
    public static ArrayList<String> parse(String playlist, String playlistUrl) {
        ArrayList<String> urls = new ArrayList<>();
        if (playlist == null) {
            return urls;
        }
        for (String line : playlist.split("\r\n|\r|\n")) {
            String entry = line.replace("\uFEFF", "").trim();
            if (entry.isEmpty() || entry.startsWith("#")) {
                continue;
            }
            urls.add(resolve(playlistUrl, entry));
        }
        return urls;
    }

    private static String resolve(String playlistUrl, String entry) {
        if (playlistUrl == null || entry.matches("^[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return entry;
        }
        try {
            return new URL(new URL(playlistUrl), entry).toString();
        } catch (IOException e) {
            Log.w(TAG, "can not resolve '" + entry + "' against " + playlistUrl);
            return entry;
        }
    }

    /**
     * Loads one playlist address in the background and hands its stream addresses to a
     * {@link M3UParseListener} on the main thread. A playlist that cannot be loaded or lists no
     * address is only logged; the listener is not called then.
     */
    public static class M3UPlaylistParser {

        private final String playlistUrl;

        /**
         * @param playlistUrl the address of the .m3u playlist
         */
        public M3UPlaylistParser(String playlistUrl) {
            this.playlistUrl = playlistUrl;
        }

        /**
         * Starts loading and parsing; returns at once.
         *
         * @param listener told the stream addresses when done
         */
        public void parseM3UURL(final M3UParseListener listener) {
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final ArrayList<String> urls;
                    try {
                        urls = parse(load(playlistUrl), playlistUrl);
                    } catch (IOException e) {
                        Log.e(TAG, "can not load playlist " + playlistUrl + ": " + e.getMessage());
                        return;
                    }
                    if (urls.isEmpty()) {
                        Log.e(TAG, "playlist " + playlistUrl + " lists no stream");
                        return;
                    }
                    Log.d(TAG, "playlist " + playlistUrl + " -> " + urls);
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (listener != null) {
                                listener.onPostParse(urls);
                            }
                        }
                    });
                }
            }, TAG).start();
        }

        private static String load(String address) throws IOException {
            URLConnection connection = new URL(address).openConnection();
            connection.setConnectTimeout(TIMEOUT_MILLIS);
            connection.setReadTimeout(TIMEOUT_MILLIS);
            try {
                if (connection instanceof HttpURLConnection) {
                    int code = ((HttpURLConnection) connection).getResponseCode();
                    if (code < 200 || code >= 300) {
                        throw new IOException("HTTP " + code);
                    }
                }
                StringBuilder text = new StringBuilder();
                try (InputStream in = connection.getInputStream();
                     BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                    String line;
                    while ((line = reader.readLine()) != null) {
                        text.append(line).append('\n');
                    }
                }
                return text.toString();
            } finally {
                if (connection instanceof HttpURLConnection) {
                    ((HttpURLConnection) connection).disconnect();
                }
            }
        }
    }
}
