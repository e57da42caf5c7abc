package com.pelrivo.library.server;

/**
 * The events the user hosts or is invited to.
 */
public class GetEventsResponse {
    public int error;               // Error code, 0 on success
    public CookingEventLight[] data;
}
