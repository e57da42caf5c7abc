package com.pelrivo.android.library.data;

public class Updater {
    /**
     * Every call throws NullPointerException, since throw null raises one.
     */
    public void update() {
        throw null;
    }
}
