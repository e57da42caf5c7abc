// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentStoreNotOpenedException.
package com.cloudant.sync.documentstore;

/**
 * Checked error of the document store stand-in.
 */
public class DocumentStoreNotOpenedException extends Exception {

    /**
     * @param message what went wrong
     */
    public DocumentStoreNotOpenedException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the cause
     */
    public DocumentStoreNotOpenedException(String message, Throwable cause) {
        super(message, cause);
    }
}
