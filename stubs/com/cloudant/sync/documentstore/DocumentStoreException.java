// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentStoreException.
package com.cloudant.sync.documentstore;

/**
 * Checked error of the document store stand-in.
 */
public class DocumentStoreException extends Exception {

    /**
     * @param message what went wrong
     */
    public DocumentStoreException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the cause
     */
    public DocumentStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
