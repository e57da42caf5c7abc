package com.pelrivo.breakingpush;

/**
 * Thrown by {@link BreakingPush#onApplicationCreate(android.content.Context)} when push cannot be
 * set up. The library keeps what it could set up (context, app id, work queue), so tokens that
 * reach it later are still reported.
 */
public class InitializationException extends Exception {

    /**
     * Creates the exception with the reason.
     *
     * @param message what could not be set up
     */
    public InitializationException(String message) {
        super(message);
    }

    /**
     * Creates the exception with the reason and its cause.
     *
     * @param message what could not be set up
     * @param cause the underlying error
     */
    public InitializationException(String message, Throwable cause) {
        super(message, cause);
    }
}
