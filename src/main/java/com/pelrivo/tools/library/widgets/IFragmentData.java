package com.pelrivo.tools.library.widgets;

/**
 * A fragment that takes data from the one that opens it: {@link DynamicTabManager} hands it the
 * objects given to {@code show(...).setData(...)} before the fragment is shown.
 */
public interface IFragmentData {

    /**
     * Receives the objects the opener passed, in the order given.
     *
     * @param data the transferred objects
     */
    void onSetData(Object... data);
}
