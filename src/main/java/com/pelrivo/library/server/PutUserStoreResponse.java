package com.pelrivo.library.server;

/**
 * Reply of a user-store PUT.
 */
public class PutUserStoreResponse {
    public int error;       // Error code, 0 on success
}
