// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLngBounds (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

/**
 * A rectangle in geographic coordinates, given by its south-west and north-east corners.
 */
public final class LatLngBounds {
    /** South-west corner. */
    public final LatLng southwest;
    /** North-east corner. */
    public final LatLng northeast;

    /**
     * @throws IllegalArgumentException if the south latitude lies north of the north latitude
     */
    public LatLngBounds(LatLng southwest, LatLng northeast) {
        if (northeast.latitude < southwest.latitude) {
            throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
                    + southwest.latitude + " > " + northeast.latitude + ")");
        }
        this.southwest = southwest;
        this.northeast = northeast;
    }

    /**
     * Whether the point lies inside the rectangle (also across the 180th meridian).
     */
    public boolean contains(LatLng point) {
        boolean latInside = southwest.latitude <= point.latitude && point.latitude <= northeast.latitude;
        boolean lonInside = southwest.longitude <= northeast.longitude
                ? southwest.longitude <= point.longitude && point.longitude <= northeast.longitude
                : southwest.longitude <= point.longitude || point.longitude <= northeast.longitude;
        return latInside && lonInside;
    }

    /**
     * The centre of the rectangle.
     */
    public LatLng getCenter() {
        double lonSpan = northeast.longitude - southwest.longitude;
        if (lonSpan < 0) {
            lonSpan += 360.0;
        }
        return new LatLng((southwest.latitude + northeast.latitude) / 2.0, southwest.longitude + lonSpan / 2.0);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLngBounds)) {
            return false;
        }
        LatLngBounds other = (LatLngBounds) o;
        return southwest.equals(other.southwest) && northeast.equals(other.northeast);
    }

    @Override
    public int hashCode() {
        return southwest.hashCode() * 31 + northeast.hashCode();
    }

    @Override
    public String toString() {
        return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
    }
}
