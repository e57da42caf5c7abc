package com.pelrivo.tools.library.widgets;

/**
 * Hears tab changes of {@link DynamicTabManager} and {@link TabManager}.
 */
public interface OnTabChangeListener {

    /**
     * Called after a tab was selected. {@link DynamicTabManager} passes the tag of the tab now
     * current first and the tag of the tab current before second.
     *
     * @param newTabTag the tag of the tab now current ("" if none)
     * @param oldTabTag the tag of the tab current before
     */
    void OnTabChanged(String newTabTag, String oldTabTag);
}
