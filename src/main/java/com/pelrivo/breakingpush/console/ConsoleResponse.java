package com.pelrivo.breakingpush.console;

/**
 * Reply of the push console (JSON): {@code error} is 0 or more on success, negative on failure;
 * {@code message} may explain a failure.
 */
public class ConsoleResponse {

    /**
     * 0 or more on success, negative on failure.
     */
    public int error;

    /**
     * Optional text of the console, e.g. the reason of a failure.
     */
    public String message;

    @Override
    public String toString() {
        return "ConsoleResponse{error=" + error + ", message=" + message + "}";
    }
}
