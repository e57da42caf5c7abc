// Stand-in for com.atinternet.tracker.Video of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One video of a {@link MediaPlayer}; play and stop are sent as "richmedia" hits with the action
 * "play" or "stop".
 */
public class Video {

    private final MediaPlayer player;
    private final String name;
    private int duration;
    private int level2 = -1;

    Video(MediaPlayer player, String name, int duration) {
        this.player = player;
        this.name = name;
        this.duration = duration;
    }

    /**
     * Sets the level 2 id; negative values are not sent.
     */
    public Video setLevel2(int level2) {
        this.level2 = level2;
        return this;
    }

    /**
     * Sets the duration in seconds.
     */
    public Video setDuration(int duration) {
        this.duration = duration;
        return this;
    }

    /**
     * Sends a "play" action.
     */
    public void sendPlay() {
        send("play");
    }

    /**
     * Sends a "stop" action.
     */
    public void sendStop() {
        send("stop");
    }

    private void send(String action) {
        Map<String, String> parameters = new LinkedHashMap<>();
        parameters.put("type", "video");
        parameters.put("p", name);
        parameters.put("a", action);
        parameters.put("m1", String.valueOf(duration));
        parameters.put("plyr", String.valueOf(player.getPlayerId()));
        if (level2 >= 0) {
            parameters.put("s2", String.valueOf(level2));
        }
        player.getTracker().send("richmedia", parameters);
    }
}
