package com.pelrivo.tools.library.widgets;

/**
 * A fragment that handles the back key itself before the tab manager goes back in its history.
 */
public interface OnBackPressedListener {

    /**
     * Called when the user presses back while this fragment is shown.
     *
     * @return true if the fragment handled the key, false to let the tab manager go back
     */
    boolean onBackPressed();
}
