package com.pelrivo.library.server;

/**
 * Reply of the login call. authkey identifies the session in every later call. Error -105 means
 * wrong email or password, -106 an account that is not confirmed yet.
 */
public class ServerLoginResponse {
    public int error;       // Error code, 0 on success
    public String errDescr; // Error description
    public String authkey;  // Session key of the logged-in user
}
