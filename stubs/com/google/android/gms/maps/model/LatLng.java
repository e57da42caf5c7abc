// Stand-in for Google Maps' com.google.android.gms.maps.model.LatLng (Google Maps needs Google Play services on a device).
package com.google.android.gms.maps.model;

/**
 * A geographic point in degrees. Latitude is clamped to [-90, 90], longitude wrapped to [-180, 180).
 */
public final class LatLng {
    /** Latitude in degrees. */
    public final double latitude;
    /** Longitude in degrees. */
    public final double longitude;

    /**
     * Creates a point; the latitude is clamped and the longitude wrapped into range.
     */
    public LatLng(double latitude, double longitude) {
        this.latitude = Math.max(-90.0, Math.min(90.0, latitude));
        if (-180.0 <= longitude && longitude < 180.0) {
            this.longitude = longitude;
        } else {
            this.longitude = ((longitude - 180.0) % 360.0 + 360.0) % 360.0 - 180.0;
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof LatLng)) {
            return false;
        }
        LatLng other = (LatLng) o;
        return Double.doubleToLongBits(latitude) == Double.doubleToLongBits(other.latitude)
                && Double.doubleToLongBits(longitude) == Double.doubleToLongBits(other.longitude);
    }

    @Override
    public int hashCode() {
        long bits = Double.doubleToLongBits(latitude) * 31 + Double.doubleToLongBits(longitude);
        return (int) (bits ^ (bits >>> 32));
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
