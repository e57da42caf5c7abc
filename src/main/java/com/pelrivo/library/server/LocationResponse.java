package com.pelrivo.library.server;

import java.util.List;

/**
 * Location tips, or groups of them, for the map and the list.
 */
public class LocationResponse {
    public int error;       // Error code, 0 on success
    public String errDescr; // Error description
    public List<Location> data;
}
