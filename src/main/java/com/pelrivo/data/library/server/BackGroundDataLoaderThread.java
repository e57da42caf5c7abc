/*
 * Polls the server in the background. Each round asks DataLoader for the server's version list,
 * runs an update for every entry, then sleeps refreshInterval milliseconds. The thread runs at
 * minimum priority, and an error in a round is logged while the loop goes on.
 */
package com.pelrivo.data.library.server;

import com.pelrivo.data.library.utils.LibLog;

import java.util.List;

class BackGroundDataLoaderThread extends Thread {
    private static final String TAG = BackGroundDataLoaderThread.class.getSimpleName();
    private int refreshInterval = 60 * 1000;
    /**
     * Marked volatile so that a terminate call from another thread is seen by the loop. The thread
     * still finishes its current sleep before it exits.
     */
    private volatile boolean doUpdates = true;

    BackGroundDataLoaderThread(int refreshInterval) {
        this.refreshInterval = refreshInterval;
        setName(TAG);
        setPriority(Thread.MIN_PRIORITY);
    }

    @Override
    public void run() {
        super.run();
        while (doUpdates) {
            try {
                List<VersionData> latestVersions = DataLoader.getInstance().getCurrentServerVersion();

                for (VersionData version : latestVersions) {
                    DataLoader.getInstance().updateKonsoleData(version);
                }
            } catch (Exception e) {
                LibLog.e(TAG, "Error:" + e.getMessage());
            } finally {
                try {
                    Thread.sleep(refreshInterval);
                } catch (InterruptedException e) {
                    LibLog.e(TAG, "Error:" + e.getMessage());
                }
            }
        }
    }

    void terminate() {
        doUpdates = false;
    }
}
