package com.pelrivo.library.server;

import java.util.List;

/**
 * Location tips, or groups of them, for the map and the list.
 */
public class LocationResponse {
    public List<Location> data;
}
