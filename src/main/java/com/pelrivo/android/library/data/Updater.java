package com.pelrivo.android.library.data;

public class Updater {
    private static final String TAG = Updater.class.getSimpleName();
    private final Runnable refresh;

    /**
     * Creates an updater that runs the given data refresh on each update.
     */
    public Updater(Runnable refresh) {
        this.refresh = refresh;
    }

    /**
     * Runs the data refresh once.
     */
    public void update() {
        com.pelrivo.android.library.util.Logger.d(TAG, "update");
        refresh.run();
    }
}
