// Stand-in for Realm Java's io.realm.exceptions.RealmException.
package io.realm.exceptions;

/**
 * Error raised by the Realm stand-in while reading, writing or copying objects.
 */
public class RealmException extends RuntimeException {

    /**
     * @param detailMessage what went wrong
     */
    public RealmException(String detailMessage) {
        super(detailMessage);
    }

    /**
     * @param detailMessage what went wrong
     * @param exception     the cause
     */
    public RealmException(String detailMessage, Throwable exception) {
        super(detailMessage, exception);
    }
}
