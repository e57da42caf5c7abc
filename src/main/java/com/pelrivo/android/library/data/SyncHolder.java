package com.pelrivo.android.library.data;

public class SyncHolder<T extends DataNode> {
    /**
     * Every call throws NullPointerException, since throw null raises one.
     */
    public SyncHolder.SyncStatus getStatus() {
        throw null;
    }

    public static enum SyncStatus {
        NEW,
        UPTODATE,
        ERROR,
        MISSING
    }
}
