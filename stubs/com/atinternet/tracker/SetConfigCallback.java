// Stand-in for com.atinternet.tracker.SetConfigCallback of the AT Internet SmartTag Android SDK (not served by any registry).
package com.atinternet.tracker;

/**
 * Told when {@link Tracker#setConfig} has taken the new configuration.
 */
public interface SetConfigCallback {

    /**
     * Called once the configuration is in place.
     */
    void setConfigEnd();
}
