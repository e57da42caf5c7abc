// Stand-in for com.atinternet.tracker.MediaPlayer of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

/**
 * One media player of a {@link Tracker}; its videos are reported with its player id.
 */
public class MediaPlayer {

    private final Tracker tracker;
    private final int playerId;
    private final Videos videos;

    MediaPlayer(Tracker tracker, int playerId) {
        this.tracker = tracker;
        this.playerId = playerId;
        this.videos = new Videos(this);
    }

    /**
     * Returns the player id.
     */
    public int getPlayerId() {
        return playerId;
    }

    /**
     * Returns the videos of this player.
     */
    public Videos Videos() {
        return videos;
    }

    Tracker getTracker() {
        return tracker;
    }
}
