// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.InvalidDocumentException.
package com.cloudant.sync.documentstore;

/**
 * Unchecked error of the document store stand-in: a document that cannot be stored.
 */
public class InvalidDocumentException extends RuntimeException {

    /**
     * @param message what went wrong
     */
    public InvalidDocumentException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the cause
     */
    public InvalidDocumentException(String message, Throwable cause) {
        super(message, cause);
    }
}
