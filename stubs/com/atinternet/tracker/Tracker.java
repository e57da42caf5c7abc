// Stand-in for com.atinternet.tracker.Tracker of the AT Internet SmartTag Android SDK (not served by any registry).
// Hits are not sent over the network: each one is kept in a process-wide list (getSentHits) and logged.
package com.atinternet.tracker;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The tracker: holds the configuration (collection domain "log"/"logSSL", "secure", "site"),
 * the pending custom variables, and makes screens and players. Every hit it sends carries the
 * site id, the hit type (parameter "type"), the hit's own parameters and all pending custom
 * variables.
 */
public class Tracker {

    private static final String TAG = Tracker.class.getSimpleName();

    private static final List<Map<String, String>> SENT_HITS = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    private final HashMap<String, Object> config = new HashMap<>();
    private final CustomVars customVars = new CustomVars();
    private final Screens screens = new Screens(this);
    private final Players players = new Players(this);

    /**
     * Creates a tracker with an empty configuration.
     *
     * @param context the app's context (the stand-in needs none of it)
     */
    public Tracker(Context context) {
        Log.d(TAG, "tracker created for " + (context == null ? null : context.getPackageName()));
    }

    /**
     * Takes a new configuration and tells the callback when it is in place.
     *
     * @param conf     the values to set
     * @param override true to drop the earlier configuration first, false to merge into it
     * @param callback told when done; may be null
     */
    public void setConfig(HashMap<String, Object> conf, boolean override, SetConfigCallback callback) {
        synchronized (config) {
            if (override) {
                config.clear();
            }
            config.putAll(conf);
        }
        if (callback != null) {
            callback.setConfigEnd();
        }
    }

    /**
     * Returns a copy of the configuration.
     */
    public HashMap<String, Object> getConfig() {
        synchronized (config) {
            return new HashMap<>(config);
        }
    }

    /**
     * Returns the custom variables waiting for the next hit.
     */
    public CustomVars CustomVars() {
        return customVars;
    }

    /**
     * Returns the screen maker.
     */
    public Screens Screens() {
        return screens;
    }

    /**
     * Returns the player list.
     */
    public Players Players() {
        return players;
    }

    /**
     * Records one hit with the site id, the type, the given parameters and the pending custom
     * variables, which are used up by it.
     */
    void send(String type, Map<String, String> parameters) {
        Map<String, String> hit = new LinkedHashMap<>();
        Object site = getConfig().get("site");
        hit.put("s", site == null ? "" : String.valueOf(site));
        hit.put("type", type);
        hit.putAll(parameters);
        hit.putAll(customVars.takeAll());
        SENT_HITS.add(Collections.unmodifiableMap(hit));
        Log.d(TAG, "hit: " + hit);
    }

    /**
     * Returns a copy of every hit sent by any tracker in this process, oldest first.
     */
    public static List<Map<String, String>> getSentHits() {
        synchronized (SENT_HITS) {
            return new ArrayList<>(SENT_HITS);
        }
    }

    /**
     * Forgets the recorded hits.
     */
    public static void clearSentHits() {
        SENT_HITS.clear();
    }
}
