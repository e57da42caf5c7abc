// Stand-in for Cloudant Sync's com.cloudant.sync.documentstore.AttachmentException.
package com.cloudant.sync.documentstore;

/**
 * Checked error of the document store stand-in.
 */
public class AttachmentException extends Exception {

    /**
     * @param message what went wrong
     */
    public AttachmentException(String message) {
        super(message);
    }

    /**
     * @param message what went wrong
     * @param cause   the cause
     */
    public AttachmentException(String message, Throwable cause) {
        super(message, cause);
    }
}
