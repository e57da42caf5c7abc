// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.DocumentNotFoundException.
package com.cloudant.sync.documentstore;

/**
 * Checked error of the document store stand-in.
 */
public class DocumentNotFoundException extends Exception {

    /**
     * @param message what went wrong
     */
    public DocumentNotFoundException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the cause
     */
    public DocumentNotFoundException(String message, Throwable cause) {
        super(message, cause);
    }
}
