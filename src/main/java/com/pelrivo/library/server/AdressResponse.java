package com.pelrivo.library.server;

/**
 * Reply of reverse geocoding: the places found for a coordinate, nearest first, each split into
 * address components (the locality name first for result_type "locality").
 */
public class AdressResponse {
    public Result[] results;

    /**
     * One place found.
     */
    public static class Result {
        public AddressComponents[] address_components;
    }

    /**
     * One part of an address, e.g. the locality.
     */
    public static class AddressComponents {
        public String long_name;
    }
}
