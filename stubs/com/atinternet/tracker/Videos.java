// Stand-in for com.atinternet.tracker.Videos of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

/**
 * Makes {@link Video} objects of one {@link MediaPlayer}.
 */
public class Videos {

    private final MediaPlayer player;

    Videos(MediaPlayer player) {
        this.player = player;
    }

    /**
     * Makes a video; nothing is sent until {@link Video#sendPlay()} or {@link Video#sendStop()}.
     *
     * @param name     the video name
     * @param duration the video duration in seconds
     * @return the new video
     */
    public Video add(String name, int duration) {
        return new Video(player, name, duration);
    }
}
