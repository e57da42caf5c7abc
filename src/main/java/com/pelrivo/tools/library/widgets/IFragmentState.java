package com.pelrivo.tools.library.widgets;

/**
 * A fragment that wants to know when {@link DynamicTabManager} shows or hides it.
 */
public interface IFragmentState {

    /**
     * Called with true when the fragment becomes the visible one, with false when another
     * fragment replaces it.
     *
     * @param visible whether the fragment is now visible
     */
    void onVisibilityChange(boolean visible);
}
