package com.pelrivo.library.server;

/**
 * Plain reply of the user API: error 0 means success, any other value is an error code with a
 * description in errDescr.
 */
public class ServerResponse {
    public int error;       // Error code, 0 on success
    public String errDescr; // Error description
}
