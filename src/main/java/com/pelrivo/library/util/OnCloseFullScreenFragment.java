package com.pelrivo.library.util;

/**
 * Implemented by a screen that opens a full-screen form and wants to know when that form has
 * closed again, e.g. to reload what the form may have changed.
 */
public interface OnCloseFullScreenFragment {

    /**
     * Called after the full-screen form opened from this screen has been closed.
     */
    void onCloseFullScreenFragment();
}
