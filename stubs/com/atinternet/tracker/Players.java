// Stand-in for com.atinternet.tracker.Players of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

import java.util.ArrayList;
import java.util.List;

/**
 * The media players of one {@link Tracker}; each gets its own player id, counted from 1.
 */
public class Players {

    private final Tracker tracker;
    private final List<MediaPlayer> players = new ArrayList<>();

    Players(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Adds a new player with the next free id.
     *
     * @return the new player
     */
    public MediaPlayer add() {
        synchronized (players) {
            MediaPlayer player = new MediaPlayer(tracker, players.size() + 1);
            players.add(player);
            return player;
        }
    }
}
