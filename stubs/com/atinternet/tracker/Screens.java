// Stand-in for com.atinternet.tracker.Screens of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

/**
 * Makes {@link Screen} objects of one {@link Tracker}.
 */
public class Screens {

    private final Tracker tracker;

    Screens(Tracker tracker) {
        this.tracker = tracker;
    }

    /**
     * Makes a screen with the given name; nothing is sent until {@link Screen#sendView()}.
     *
     * @param name the screen (page) name
     * @return the new screen
     */
    public Screen add(String name) {
        return new Screen(tracker, name);
    }
}
