package com.pelrivo.library.server;

/**
 * Posts on an event's wall.
 */
public class GetEventWallResponse {
    public int error;       // Error code, 0 on success
    public WallPost[] data;
}
