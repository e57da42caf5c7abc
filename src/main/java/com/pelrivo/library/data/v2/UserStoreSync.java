package com.pelrivo.library.data.v2;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One change of the user's store (recipe book entry or note) waiting to be sent to the server;
 * MainActivityBase sends the oldest first and deletes the row once the server took it.
 */
public class UserStoreSync extends RealmObject {

    /**
     * Last id handed out. Ids grow with the clock, so rows added after a restart never reuse one.
     */
    private static long lastId;

    @PrimaryKey
    private long id;
    private long timestamp;
    private String typ;
    private String did;
    private String action;
    private String data;

    public UserStoreSync() {
    }

    /**
     * A new row, stamped with the current time.
     *
     * @param typ    sync type ("recipe", "notes")
     * @param did    id of the document in the user's store
     * @param action I (insert/update) or D (delete)
     * @param data   data to send
     */
    public UserStoreSync(String typ, String did, String action, String data) {
        this.id = nextId();
        this.timestamp = System.currentTimeMillis();
        this.typ = typ;
        this.did = did;
        this.action = action;
        this.data = data;
    }

    private static synchronized long nextId() {
        lastId = Math.max(lastId + 1, System.currentTimeMillis());
        return lastId;
    }

    public long getId() {
        return id;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getTyp() {
        return typ;
    }

    public String getDid() {
        return did;
    }

    public String getAction() {
        return action;
    }

    public String getData() {
        return data;
    }
}
