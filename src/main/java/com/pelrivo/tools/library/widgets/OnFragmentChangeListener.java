package com.pelrivo.tools.library.widgets;

import androidx.fragment.app.Fragment;

/**
 * Hears the fragment switches of {@link DynamicTabManager} and {@link TabManager}.
 */
public interface OnFragmentChangeListener {

    /**
     * Called when a fragment is switched to.
     *
     * @param newFragmentClass the class of the fragment switched to
     * @param currentFragmentClass the class the manager reports as current at the call
     */
    void OnFragmentChanged(Class<? extends Fragment> newFragmentClass, Class<? extends Fragment> currentFragmentClass);
}
