// Stand-in for Google Maps' com.google.android.gms.maps.model.VisibleRegion (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

/**
 * The part of the earth the map view shows; without tilt or bearing it is the rectangle latLngBounds.
 */
public final class VisibleRegion {
    /** Smallest rectangle holding the visible area. */
    public final LatLngBounds latLngBounds;

    /**
     * @param latLngBounds the visible rectangle
     */
    public VisibleRegion(LatLngBounds latLngBounds) {
        this.latLngBounds = latLngBounds;
    }

    @Override
    public String toString() {
        return "VisibleRegion{latLngBounds=" + latLngBounds + "}";
    }
}
