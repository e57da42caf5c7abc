package com.pelrivo.android.library.data;

public class SyncHolder<T extends DataNode> {
    private final T data;
    private final SyncHolder.SyncStatus status;

    /**
     * Holds a data node together with the state of its last sync.
     */
    public SyncHolder(T data, SyncHolder.SyncStatus status) {
        this.data = data;
        this.status = status;
    }

    /**
     * Returns the held data node.
     */
    public T getData() {
        return data;
    }

    /**
     * Returns the state of the held data's last sync.
     */
    public SyncHolder.SyncStatus getStatus() {
        return status;
    }

    public static enum SyncStatus {
        NEW,
        UPTODATE,
        ERROR,
        MISSING
    }
}
