/*
 * Runs once at maximum priority. It fetches the server's version list and runs DataLoader's update
 * only for the entry whose type and subtype match its DataKey. Errors are logged and the thread
 * ends without retrying.
 */
package com.pelrivo.data.library.server;

import com.pelrivo.data.library.utils.DataKey;
import com.pelrivo.data.library.utils.LibLog;

import java.util.List;

class PriorityDataLoaderThread extends Thread {
    private static final String TAG = PriorityDataLoaderThread.class.getSimpleName();
    private DataKey dataKey;

    PriorityDataLoaderThread(DataKey dataKey) {
        this.dataKey = dataKey;
        setName(TAG + " - " + dataKey);
        setPriority(Thread.MAX_PRIORITY);
    }

    @Override
    public void run() {
        super.run();
        try {
            LibLog.v(TAG, "PriorityDataLoaderThread - DataKey:" + dataKey);
            List<VersionData> latestVersions = DataLoader.getInstance().getCurrentServerVersion();

            for (VersionData version : latestVersions) {
                // Builds a key from the version's type and subtype so it can be compared with the
                // requested key.
                DataKey realDataKey = new DataKey(version.getTyp(), version.getSubtyp());
                if (dataKey.equals(realDataKey)) {
                    DataLoader.getInstance().updateKonsoleData(version);
                }
            }
        } catch (Exception e) {
            LibLog.e(TAG, "Error:" + e.getMessage());
        }
    }
}
