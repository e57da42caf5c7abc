// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.ConflictException.
package com.cloudant.sync.documentstore;

/**
 * Checked error of the document store stand-in.
 */
public class ConflictException extends Exception {

    /**
     * @param message what went wrong
     */
    public ConflictException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the cause
     */
    public ConflictException(String message, Throwable cause) {
        super(message, cause);
    }
}
