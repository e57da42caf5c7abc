// Stand-in for de.infonline.lib.IOLEventType of the INFOnline SZM library 1.x (not served by any registry).
package de.infonline.lib;

/**
 * The kinds of measurement events the app logs, each with the event's identifier and state as
 * the INFOnline library names them.
 */
public enum IOLEventType {
    ViewAppeared("view", "appeared"),
    VideoPlay("video", "play"),
    VideoStop("video", "stop");

    private final String identifier;
    private final String state;

    IOLEventType(String identifier, String state) {
        this.identifier = identifier;
        this.state = state;
    }

    /**
     * Returns the event identifier, e.g. "view".
     */
    public String getIdentifier() {
        return identifier;
    }

    /**
     * Returns the event state, e.g. "appeared".
     */
    public String getState() {
        return state;
    }
}
