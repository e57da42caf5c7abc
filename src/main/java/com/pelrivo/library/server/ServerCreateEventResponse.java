package com.pelrivo.library.server;

/**
 * Reply of creating or changing an event. Invites refer to the event by idEvent, or by code when
 * no id is given.
 */
public class ServerCreateEventResponse {
    public int error;       // Error code, 0 on success
    public String errDescr; // Error description
    public String idEvent;  // Id of the saved event
    public String code;     // Code of the saved event
}
