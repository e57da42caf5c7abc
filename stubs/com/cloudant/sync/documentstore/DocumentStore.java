// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentStore (the real core needs
// sqlite4java natives, which are missing on Arm): a local store of JSON documents in a directory.
package com.cloudant.sync.documentstore;

import com.cloudant.sync.query.Query;

import java.io.File;
import java.io.IOException;

/**
 * A document store in a directory: its documents ({@link #database()}) and queries over them
 * ({@link #query()}).
 */
public class DocumentStore {

    private final Database database;
    private final Query query;

    private DocumentStore(Database database) {
        this.database = database;
        this.query = new Query(database);
    }

    /**
     * Opens (and creates if needed) the store in a directory.
     *
     * @param location the store's directory
     * @return the store
     * @throws DocumentStoreNotOpenedException when the directory or its file cannot be used
     */
    public static DocumentStore getInstance(File location) throws DocumentStoreNotOpenedException {
        if (!location.isDirectory() && !location.mkdirs()) {
            throw new DocumentStoreNotOpenedException("Cannot create directory " + location);
        }
        try {
            return new DocumentStore(new Database(location));
        } catch (IOException e) {
            throw new DocumentStoreNotOpenedException("Cannot open document store in " + location, e);
        }
    }

    /**
     * @return the documents
     */
    public Database database() {
        return database;
    }

    /**
     * @return queries over the documents
     */
    public Query query() {
        return query;
    }

    /**
     * Closes the store; every change is already on disk.
     */
    public void close() {
    }
}
